/*
 * Settings screen for one stored device, which lets the user rename it or remove it. Each change
 * is written to BleLostDao by mac and announced with a BleLostEvent: code 2 for removal and code 3
 * for a rename. Removal also returns RESULT_OK so the calling info screen can close. Renaming
 * round-trips through EditInputActivity under request code 10.
 */
package com.alreza.main.ui.function.blelost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.bus.event.BleLostEvent
import com.alreza.common.db.dao.BleLostDao
import com.alreza.common.db.model.BleLostModel
import com.alreza.common.ui.EditInputActivity
import com.alreza.main.R

import org.greenrobot.eventbus.EventBus

class BleLostSettingActivity : BaseMeActivity() {

  private var bleLostModel: BleLostModel? = null
  private lateinit var bleLostDao: BleLostDao

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    layoutInflater.inflate(R.layout.activity_main_fun_blelost_setting, container)
    initViews()
  }

  private fun initViews() {
    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_SETTING")
    bleLostModel = intent.getSerializableExtra("bleLost") as BleLostModel
    bleLostDao = BleLostDao.getInstance()
    titleView.text = getString(R.string.ctrl_setting)
    findViewById<TextView>(R.id.tv_name).text = bleLostModel?.name
    // Opens the text editor prefilled with the current name; the result arrives in
    // onActivityResult with request code 10.
    findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener { EditInputActivity.start(this@BleLostSettingActivity, getString(R.string.tip_safe_region_mark_hint), getString(R.string.tip_safe_region_mark_hint), bleLostModel?.name!!, 10) }
    findViewById<TextView>(R.id.tv_remove).setOnClickListener {
      bleLostDao.remove(bleLostModel!!.mac)
      // Code 2 signals removal and carries an empty name.
      EventBus.getDefault().post(BleLostEvent(2, bleLostModel?.mac, ""))
      // Tells the calling info screen, which finishes on RESULT_OK.
      setResult(Activity.RESULT_OK)
      finish()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
      // The editor returns the text in the "value" extra; it is null when no data comes back.
      val name = data?.getStringExtra("value")
      findViewById<TextView>(R.id.tv_name).text = name
      bleLostDao.updateName(bleLostModel!!.mac, name)
      // Code 3 carries the new name so listeners can update their display.
      EventBus.getDefault().post(BleLostEvent(3, bleLostModel?.mac, name))
    }
  }

  override fun onFunctionClick() {
  }

  companion object {
    /**
     * Started for a result so the caller's onActivityResult learns about removal.
     */
    fun start(act: Activity, bleLost: BleLostModel, requestCode: Int) {
      act.startActivityForResult(Intent(act, BleLostSettingActivity::class.java).putExtra("bleLost", bleLost), requestCode)
    }
  }
}
