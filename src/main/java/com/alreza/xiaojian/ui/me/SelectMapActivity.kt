/*
 * Screen for choosing between the AMap and Google map engines, with a check mark on the active
 * one. On creation it reads the current type from HybridMapFactory and wires both rows to
 * setMapType, which saves the choice to HybridMapFactory and the SystemController, then moves the
 * check mark.
 */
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
import sun.mappal.Config
import sun.mappal.HybridMapFactory

class SelectMapActivity : BaseMeActivity() {
    private lateinit var mSystemController: SystemController
    /**
     * Set only once in initViews, so it keeps the type shown at start even after the user picks
     * another.
     */
    private var mapType = 0

    override fun onFunctionClick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be attached to container before initViews, which uses its synthetic view
        // ids.
        LayoutInflater.from(this).inflate(R.layout.xj_activity_select_map, container, true)
        initViews()
    }

    private fun initViews() {
        mSystemController = SystemController.getInstance(this)

        tvTitle.text = getString(R.string.ctrl_change_map)
        mapType = HybridMapFactory.getMapType()
        updateSelection(mapType)
        // 1 = AMap, 2 = Google
        rl_amap.setOnClickListener { setMapType(Config.MODE_AMAP) }
        rl_google.setOnClickListener { setMapType(Config.MODE_GOOGLE) }
    }

    /**
     * Any value other than MODE_AMAP shows the Google mark.
     */
    private fun updateSelection(mapType: Int) {
        if(mapType ==  Config.MODE_AMAP) {
            iv_amap_sel.visibility = View.VISIBLE
            iv_google_sel.visibility = View.GONE
        } else {
            iv_amap_sel.visibility = View.GONE
            iv_google_sel.visibility = View.VISIBLE
        }
    }

    private fun setMapType(type: Int) {
        if(type == Config.MODE_GOOGLE){
            // If Google maps are unsupported, a toast is shown and nothing is saved, so the marks
            // stay as they were.
            if(!AppUtils.isGoogleMapSupported()){
                ToastUtils.show(this,R.string.tip_route_navi_google_not_sup)
                return
            }
            HybridMapFactory.setMapType(Config.MODE_GOOGLE)
            mSystemController.setMapType(Config.MODE_GOOGLE)
        }else{
            HybridMapFactory.setMapType(Config.MODE_AMAP)
            mSystemController.setMapType(Config.MODE_AMAP)
        }
        updateSelection(type)
    }

    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, SelectMapActivity::class.java))
        }
    }
}
