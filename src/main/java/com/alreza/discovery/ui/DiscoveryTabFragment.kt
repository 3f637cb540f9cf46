package com.alreza.discovery.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseFragment
import com.alreza.discovery.R
import com.alreza.discovery.ui.findlost.FindLostListActivity
import com.alreza.xiaojian.ui.Main

/** Main's discovery tab: the discovery screens of the tree that start on their own (the lost-person notices). */
@Route(path = "/discovery/fragment")
class DiscoveryTabFragment : BaseFragment<Main>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xj_tab_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.rl_find_lost).setOnClickListener {
            startActivity(Intent(requireActivity(), FindLostListActivity::class.java))
        }
    }
}
