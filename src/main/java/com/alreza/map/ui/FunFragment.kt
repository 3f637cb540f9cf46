package com.alreza.map.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alreza.common.db.model.MemberModel
import com.alreza.common.group.ImageController
import com.alreza.map.R

/** A member's function page in FunActivity: who it is (avatar, name, tag); it fades in unless the screen slides in. */
class FunFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fun, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val member = requireArguments().getSerializable("member") as MemberModel
        view.findViewById<TextView>(R.id.tv_fun_name).text = member.name
        view.findViewById<TextView>(R.id.tv_fun_tag).text = member.tag
        ImageController.getInstance(requireContext()).loadImage(member.imgID, view.findViewById<ImageView>(R.id.iv_fun_head))
        if (requireArguments().getBoolean("anim")) {
            view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(requireContext(), R.anim.activity_fun_open))
        }
    }

    companion object {
        fun newInstance(member: MemberModel, anim: Boolean): FunFragment {
            return FunFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("member", member)
                    putBoolean("anim", anim)
                }
            }
        }
    }
}
