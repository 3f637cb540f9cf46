/*
 * Shows a one-time guide screen, opened through its router path, whose layout is inflated into the
 * inherited container and then wired by initViews. Tapping the "not remind" row flips its
 * checkbox. The confirm button always calls DeviceAdder.onBleLostGuideConfirmed, stores guide
 * state 1 only when the box is checked, and then closes the activity.
 */
package com.alreza.main.ui.function.blelost

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.device.DeviceAdder
import com.alreza.common.sp.UserGuideSp
import com.alreza.main.R

@Route(path = "/main/fun/bleLostGuide")
class BleLostGuideActivity : BaseMeActivity() {

    override fun onFunctionClick() {

    }

    // ========================= 生命周期及重写 =========================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes into the base activity's container, so initViews must run after this
        // line because it looks up views from this layout.
        layoutInflater.inflate(R.layout.activity_blelost_guide, container)

        initViews()
    }

    // ============================= 初始化 =============================
    private fun initViews() {
        titleView.text = getString(R.string.main_txt_ble_lost)

        findViewById<LinearLayout>(R.id.ll_not_remind).setOnClickListener {
            // The whole row toggles the checkbox, so taps beside the box also flip it.
            findViewById<CheckBox>(R.id.cb_not_remind).isChecked = !findViewById<CheckBox>(R.id.cb_not_remind).isChecked
        }

        findViewById<View>(R.id.tv_know).setOnClickListener {
            // Runs on every confirm, whether the box is checked or not, before finish().
            DeviceAdder.onBleLostGuideConfirmed()

            if (findViewById<CheckBox>(R.id.cb_not_remind).isChecked) {
                // Written only when checked; an unchecked box writes nothing, so any earlier
                // stored state stays.
                UserGuideSp.getInstance().setBleLostGuideState(1)
            }
            finish()
        }
    }

}
