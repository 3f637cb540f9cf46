package com.alreza.xiaojian.ui.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.controller.SystemController
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.xiaojian.R
import kotlinx.android.synthetic.main.xj_activity_select_map.*
import sun.mappal.HybridMapFactory

class SelectMapActivity : BaseMeActivity() {
    private lateinit var mSystemController: SystemController
    private var mapType = 0

    override fun onFunctionClick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated into the base container first, because the synthetic view references used in
        // setup resolve against this layout.
        LayoutInflater.from(this).inflate(R.layout.xj_activity_select_map, container, true)
        initProgressDialog()
    }

    private fun initProgressDialog() {
        mSystemController = SystemController.getInstance(this)

        tvTitle.text = getString(R.string.ctrl_change_map)
        mapType = HybridMapFactory.getMapType()
        updateSelection(mapType)
        // 1 = AMap, 2 = Google
        rl_amap.setOnClickListener { setMapType(1) }
        rl_google.setOnClickListener { setMapType(2) }
    }

    private fun updateSelection(mapType: Int) {
        // Any value other than 1, including an unknown type, marks Google as selected.
        if(mapType ==  1) {
            iv_amap_sel.visibility = View.VISIBLE
            iv_google_sel.visibility = View.GONE
        } else {
            iv_amap_sel.visibility = View.GONE
            iv_google_sel.visibility = View.VISIBLE
        }
    }

    private fun setMapType(type: Int) {
        if(type == 2){
            // If Google Maps is unsupported, only a toast appears; stored settings and checkmarks
            // stay unchanged.
            if(!AppUtils.isGoogleMapSupported()){
                ToastUtils.show(this,R.string.tip_route_navi_google_not_sup)
                return
            }
            HybridMapFactory.setMapType(2)
            mSystemController.setMapType(2)
        }else{
            HybridMapFactory.setMapType(1)
            mSystemController.setMapType(1)
        }
        // Checkmarks change only after both stores hold the new type.
        updateSelection(type)
    }

    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, SelectMapActivity::class.java))
        }
    }
}
