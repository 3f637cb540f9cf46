/*
 * Shows one Bluetooth lost-tracker device passed in the "bleLost" extra, with a circle and a
 * percent label sized from the model's rate, and a switch for lost or find notification. The model
 * drives setRate, which rescales the circle and picks the switch's meaning. EventBus events then
 * update the rate on the main thread: a BleLostModel with the same mac, or a MacSetEvent whose
 * list lacks that mac. Adding saves the model through BleLostDao and posts BleLostEvent code 1.
 * The settings screen is opened with request code 10, and a RESULT_OK from it closes this screen.
 * Subscription starts in initViews and ends in onDestroy.
 */
package com.alreza.main.ui.function.blelost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.bus.event.BleLostEvent
import com.alreza.common.bus.event.MacSetEvent
import com.alreza.common.db.dao.BleLostDao
import com.alreza.common.db.model.BleLostModel
import com.alreza.main.R

import com.alreza.common.utils.AppUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BleLostInfoActivity : BaseMeActivity() {

  private lateinit var bleLostDao: BleLostDao
  private var bleLostModel: BleLostModel? = null
  /**
   * True when the device is already stored or was just added; it shows the notify row and settings
   * button and makes onResume reread the name.
   */
  private var saveMode = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    layoutInflater.inflate(R.layout.activity_main_fun_blelost_info, container)
    initViews()
  }

  private fun initViews() {
    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_DEVICE_INFO")
    bleLostDao = BleLostDao.getInstance()
    // The cast is non-null, so callers must always supply the model; later !! uses depend on it.
    bleLostModel = intent.getSerializableExtra("bleLost") as BleLostModel
    saveMode = intent.getBooleanExtra("isSave", false)

    if (saveMode) {
      functionView.setText(R.string.ctrl_setting)
      functionView.visibility = View.VISIBLE
    }
    titleView.text = bleLostModel?.name

    if (saveMode) {
      findViewById<View>(R.id.rl_notify).visibility = View.VISIBLE
      findViewById<View>(R.id.tv_add).visibility = View.GONE
      // Sets the switch from isLost first; refreshNotifyLabel may then replace it with isFind when
      // the rate is zero.
      findViewById<CheckBox>(R.id.sv_notify).isChecked = bleLostModel!!.isLost
      refreshNotifyLabel()
    } else {
      findViewById<View>(R.id.rl_notify).visibility = View.GONE
      findViewById<View>(R.id.tv_add).visibility = View.VISIBLE
    }

    EventBus.getDefault().register(this)
    // The stored rate is a whole percent and setRate takes a fraction, for example 45 becomes 0.45
    // and is written back as 45.
    setRate(bleLostModel!!.rate / 100f)

    findViewById<TextView>(R.id.tv_add).setOnClickListener {
      // Marks the device as stored so onResume reloads its name from the DAO.
      saveMode = true
      bleLostModel?.let {
        it.user = mUserPreference.userId()
      }
      bleLostDao.save(bleLostModel)
      findViewById<View>(R.id.rl_notify).visibility = View.VISIBLE
      findViewById<View>(R.id.tv_add).visibility = View.GONE
      functionView.setText(R.string.ctrl_setting)
      functionView.visibility = View.VISIBLE
      // Event code 1 announces the newly added device.
      EventBus.getDefault().post(BleLostEvent(1, bleLostModel))
    }

    findViewById<CheckBox>(R.id.sv_notify).setOnCheckedChangeListener { _, isChecked ->
      if (bleLostModel!!.rate > 0) {
        bleLostModel!!.isLost = isChecked
        bleLostDao.updateLost(isChecked, bleLostModel!!.mac)
      } else {
        bleLostModel!!.isFind = isChecked
        bleLostDao.updateFind(isChecked, bleLostModel!!.mac)
      }
    }
  }

  override fun onResume() {
    super.onResume()
    if (saveMode) {
      // The settings screen can rename the device in the DAO, so the title is read back from
      // storage.
      val model = bleLostDao.getByMac(bleLostModel?.mac)
      titleView.text = model?.name
    }
  }

  private fun refreshNotifyLabel() {
    var switchTag = findViewById<CheckBox>(R.id.sv_notify).tag

    // Skip the refresh only when the switch carries a positive tag and the rate is non-zero
    if (switchTag == null || !(switchTag as Int > 0 && bleLostModel!!.rate != 0)) {
      updateNotifyLabel()
    }
  }

  private fun updateNotifyLabel() {
    if (bleLostModel!!.rate > 0) {
      findViewById<TextView>(R.id.tv_notify_label).text = getString(R.string.main_txt_ble_lost_label_notify)
      findViewById<CheckBox>(R.id.sv_notify).isChecked = bleLostModel!!.isLost
    } else {
      findViewById<TextView>(R.id.tv_notify_label).text = getString(R.string.main_txt_ble_find_label_notify)
      findViewById<CheckBox>(R.id.sv_notify).isChecked = bleLostModel!!.isFind
    }
  }

  private fun setRate(rate: Float) {
    // Truncates to a whole percent, for example 0.456 gives 45.
    bleLostModel!!.rate = (100 * rate).toInt()
    val percent = bleLostModel!!.rate
    refreshNotifyLabel()

    // The diameter grows linearly to 300dp at rate 1, so 0.5 gives 150dp in pixels; width copies
    // height to keep the view square.
    var r = AppUtils.dp2px(this, 300f) * rate
    val params = findViewById<View>(R.id.view_radius).layoutParams as FrameLayout.LayoutParams
    params.height = r.toInt()
    params.width = params.height
    findViewById<View>(R.id.view_radius).layoutParams = params
    findViewById<View>(R.id.view_radius).requestLayout()
    findViewById<TextView>(R.id.tv_rate).text = percent.toString() + "%"
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun rssiReceive(bleLost: BleLostModel) {
    // Ignores rate updates for other devices.
    if (bleLost.mac == bleLostModel?.mac) {
      setRate(bleLost.rate / 100f)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun bTHasMac(macEvent: MacSetEvent) {
    // A missing mac drops the rate to zero, which shrinks the circle away and switches the label
    // to find mode.
    if (!macEvent.macs.contains(bleLostModel?.mac)) {
      setRate(0f)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override fun onFunctionClick() {
    // Request code 10 is matched in onActivityResult below.
    BleLostSettingActivity.start(this, bleLostModel!!, 10)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
      // Settings returns RESULT_OK only after removing the device, so this screen closes with it.
      finish()
    }
  }

  companion object {
    fun start(act: Activity, bleLost: BleLostModel, isSave: Boolean) {
      act.startActivity(Intent(act, BleLostInfoActivity::class.java).putExtra("bleLost", bleLost).putExtra("isSave", isSave))
    }
  }
}
