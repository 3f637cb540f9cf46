/*
 * Lets the user edit one reporting interval for a device and send it to the server. The launcher
 * passes the current interval, the device id and a type as intent extras, and initViews reads them
 * and fills the input. A tap on the title function button or on tv_del goes through submit, which
 * checks the range and picks one of four DeviceApi setters by type. All four setters share one
 * callback, which hides the progress and then either closes the screen on success or shows the
 * server message and stays open.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import org.json.JSONObject

class TempRateSettingActivity : BaseMeActivity() {
    /**
     * Shared by every send method. On success the screen closes only after the server has accepted
     * the value. On failure the activity stays open with the input kept, so the user can try
     * again.
     */
    private val callback = object : ResponseCallback<JSONObject>() {
        override fun onSuccess(
            exception: Exception?,
            response: AsyncHttpResponse?,
            code: Int,
            data: JSONObject?,
            message: String?,
            paging: String?
        ) {
            showProgress(false)
            ToastUtils.show(this@TempRateSettingActivity, R.string.tip_ctrl_ok)
            finish()
        }

        override fun onFailure(
            exception: Exception?,
            response: AsyncHttpResponse?,
            code: Int,
            message: String?,
            error: String?,
            extra: String?
        ) {
            showProgress(false)
            ToastUtils.show(this@TempRateSettingActivity, message)
        }
    }
    private var time = 0
    /**
     * Chooses the DeviceApi setter in submit: 0 is temperature, 1 blood pressure, 2 pulse, 3 blood
     * oxygen. It is 0 when the screen is started through launch, which puts no Type extra.
     */
    private var type = 0
    private var deviceId: String? = ""
    private lateinit var deviceApi: DeviceApi
    private fun initViews() {

        time = intent.getIntExtra("time", 0)
        deviceId = intent.getStringExtra("deviceId")

        type = intent.getIntExtra("Type", 0)

        // Must be set before any submit, since every send method uses this lateinit field.
        deviceApi = DeviceApi.getInstance(this)

        titleView.text = getString(R.string.device_ctrl_rate_setting)
        val et_pl = findViewById<EditText>(R.id.et_pl)
        et_pl.setText(time.toString())

        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            submit(false)
        }
        // The description text is shown only for the temperature type.
        if (type == 0) {
            val tv_desc = findViewById<TextView>(R.id.tv_desc)
            tv_desc.visibility = View.VISIBLE
        }
    }

    override fun onFunctionClick() {
        submit(false)

    }

    // isDeft 为 true 时提交 0，否则提交输入框中的值
    private fun submit(isDeft: Boolean) {
        if (isDeft) {
            time = 0
        } else {
            val input = findViewById<EditText>(R.id.et_pl)
            val rate = input.text.toString()
            // An empty or non-numeric entry throws here and is ignored. Then time keeps its
            // earlier value, which on a first try is the one from the intent, and that value still
            // faces the range check below.
            try {
                time = rate.toInt()
            } catch (e: Exception) {
            }
            // The bounds are inclusive: 299 is refused with a toast and no request is sent, while
            // 300 and 65535 are both sent.
            if (time !in 300..65535) {
                ToastUtils.show(this, R.string.device_tip_input_right_time)
                return
            }
        }

        // A type outside 0..3 matches no branch, so nothing is sent and no progress is shown.
        when (type) {
            0 -> sendTempRate(time)
            1 -> sendBloodPressureRate(time)
            2 -> sendPulseRate(time)
            3 -> sendSpo2Rate(time)
        }
    }

    private fun sendTempRate(time: Int) {
        // The progress stays visible until the callback hides it in onSuccess or onFailure.
        showProgress(true)
        deviceApi.setTempRate(deviceId, time, callback)
    }

    private fun sendSpo2Rate(time: Int) {
        showProgress(true)
        deviceApi.setSpo2Rate(deviceId, time, callback)
    }

    private fun sendPulseRate(time: Int) {
        showProgress(true)
        deviceApi.setPulseRate(deviceId, time, callback)
    }

    private fun sendBloodPressureRate(time: Int) {
        showProgress(true)
        deviceApi.setBloodPressureRate(deviceId, time, callback)
    }


    /**
     * Extra keys must match the ones read in initViews, including the capital "Type".
     */
    companion object {
        @JvmStatic
        fun launch(act: Activity, deviceId: String, rate: Int) {
            val intent = Intent(act, TempRateSettingActivity::class.java)
            intent.putExtra("time", rate)
            intent.putExtra("deviceId", deviceId)
            act.startActivity(intent)
        }

        @JvmStatic
        fun launchWithType(act: Activity, deviceId: String, rate: Int, type: Int) {
            val intent = Intent(act, TempRateSettingActivity::class.java)
            intent.putExtra("time", rate)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra("Type", type)
            act.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(
            R.layout.device_activity_temp_rate_setting,
            container,
            true
        )
        initViews()
    }
}
