package com.alreza.discovery.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseFragment
import com.alreza.discovery.R
import com.alreza.xiaojian.ui.Main

/** Main's discovery tab. The discovery screens of the tree are not in the build yet, so it holds its title. */
@Route(path = "/discovery/fragment")
class DiscoveryTabFragment : BaseFragment<Main>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xj_tab_discovery, container, false)
    }
}
