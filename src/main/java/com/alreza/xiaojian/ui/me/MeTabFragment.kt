package com.alreza.xiaojian.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseFragment
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main

/** Main's me tab: the user's settings screens (the map to use). */
@Route(path = "/xj/me")
class MeTabFragment : BaseFragment<Main>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xj_tab_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.rl_map).setOnClickListener { SelectMapActivity.start(requireActivity()) }
    }
}
