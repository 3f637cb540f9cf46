/*
 * Lets the user view and change a device's time zone offset. It starts from a device id and offset
 * passed as extras, lets the user pick another offset in TimeZoneListActivity, and sends the
 * current choice to DeviceApi.setTimeZone on save. The offset is kept in timeZone: it starts as
 * the launch extra, each picker result replaces it, and saveTimeZone sends it.
 */
package com.alreza.device.ui.function.timeZone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import org.json.JSONObject

@Route(path = "/device/timeZone")
class TimeZoneActivity : BaseMeActivity() {
    private var deviceId: String? = null
    /**
     * The current offset as a string, shown by showZone and sent when saving.
     */
    private var timeZone: String? = null

    companion object {
        @JvmStatic
        fun launch(deviceId: String?, time: String?, activity: Activity) {
            val intent = Intent(activity, TimeZoneActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra("time", time)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_device_time_zone, container)
        titleView.setText(R.string.common_txt_time_zone_setting)
        timeZone = intent.getStringExtra("time")
        deviceId = intent.getStringExtra("deviceId")
        // Returning here skips wiring the click listeners, so nothing can be saved with a missing
        // id or offset.
        if (deviceId.isNullOrEmpty() || timeZone.isNullOrEmpty()) {
            finish()
            return
        }
        showZone(timeZone!!)
        findViewById<LinearLayout>(R.id.ll_time_zone).setOnClickListener {
            openTimeZoneList()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            saveTimeZone()
        }
    }

    private fun openTimeZoneList() {
        // Request code 10 must match the check in onActivityResult.
        startActivityForResult(Intent(this, TimeZoneListActivity::class.java), 10)
    }

    private fun showZone(zone: String) {
        // Positive offsets get a plus sign, so "8" shows as "+8", while "-5" and "0" show as
        // given. The string must parse as an integer.
        findViewById<TextView>(R.id.tv_zone).text = if (Integer.parseInt(zone) > 0) "+$zone" else zone
    }

    override fun onFunctionClick() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or unrelated result leaves the current offset unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            timeZone = data!!.getStringExtra("time")
            showZone(timeZone!!)
        }
    }

    private fun saveTimeZone() {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(timeZone)) {
            showProgress(true)
            // Progress is shown before the call and hidden in both callbacks. Only success closes
            // the screen; failure keeps it open and shows the server message, so the user can try
            // again.
            DeviceApi.getInstance(this).setTimeZone(deviceId, timeZone, object : ResponseCallback<JSONObject>() {
                override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, code: Int, result: JSONObject?, extra: String?, body: String?) {
                    showProgress(false)
                    ToastUtils.show(this@TimeZoneActivity, R.string.tip_setting_success)
                    finish()
                }

                override fun onFailure(e: Exception?, response: AsyncHttpResponse?, code: Int, msg: String?, extra: String?, body: String?) {
                    showProgress(false)
                    ToastUtils.show(this@TimeZoneActivity, msg)
                }
            })
        }
    }
}
