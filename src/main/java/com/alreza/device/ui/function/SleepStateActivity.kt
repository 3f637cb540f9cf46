/*
 * Shows one day's light sleep, deep sleep, total sleep and a quality label for the device named by
 * the "deviceId" intent extra. onCreate inflates the layout, initViews reads the id and sets up
 * the controller, the calendar and the previous/next day buttons, and requestSleepData then
 * fetches the records once. showSelectedDay renders the day that calendar points at by matching
 * its yyyyMMdd string against each record's Day field. Switching days only looks up the cached
 * sleepInfoList and never fetches again.
 */
package com.alreza.device.ui.function

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.TimeUtil
import com.alreza.common.utils.ToastUtils
import com.alreza.device.R
import com.alreza.device.controller.DeviceController
import com.alreza.device.model.SleepInfo2
import com.alreza.device.model.SleepInfo2List
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

@Route(path = "/device/sleepState")
class SleepStateActivity : BaseMeActivity() {
    private lateinit var deviceController: DeviceController
    /**
     * Holds the selected day; each button click replaces it with the result from TimeUtil and
     * re-renders.
     */
    private lateinit var calendar: Calendar
    /**
     * Cache of the last successful response, filled in onSuccess and read by showSelectedDay.
     */
    private val sleepInfoList: ArrayList<SleepInfo2> = ArrayList()
    private var deviceId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_device_sleep_state, container)
        initViews()
        // Without a device id the activity is already finishing
        if (isFinishing) return
        requestSleepData()
    }

    private fun initViews() {
        deviceId = intent.getStringExtra("deviceId")
        if (TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        deviceController = DeviceController.getInstance(this)
        calendar = Calendar.getInstance()
        titleView.text = getString(R.string.ctrl_device_sleep_state)
        findViewById<TextView>(R.id.tv_before).setOnClickListener {
            calendar = TimeUtil.previousCalendar(calendar)
            showSelectedDay()
        }
        findViewById<TextView>(R.id.tv_after).setOnClickListener {
            calendar = TimeUtil.nextCalendar(calendar)
            showSelectedDay()
        }
    }


    private fun showSelectedDay() {
        // Formatting both dates as yyyyMMdd compares calendar days regardless of time of day, and
        // gives the same key format that is matched against Day below.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        val dateStr = simpleDateFormat.format(calendar.time)
        val now = Calendar.getInstance()
        val nowStr = simpleDateFormat.format(now.time)
        if (dateStr == nowStr) {
            findViewById<TextView>(R.id.tv_day).text = "今天"
            // On today the next-day button stops taking clicks, so the user cannot step past
            // today; any other day turns clicks back on.
            findViewById<TextView>(R.id.tv_after).isClickable = false
        } else {
            val displayDateFormat = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tv_day).text = displayDateFormat.format(calendar.time)
            findViewById<TextView>(R.id.tv_after).isClickable = true
        }
        // A day without a record falls back to zero minutes, so the fields show "00:00小时" and the
        // label is "无".
        val sleepInfo = sleepInfoList.find { it.Day == dateStr } ?: SleepInfo2().apply {
            DS = 0
            LS = 0
        }
        findViewById<TextView>(R.id.tv_light).text = formatMinutes(sleepInfo.LS)
        findViewById<TextView>(R.id.tv_deep).text = formatMinutes(sleepInfo.DS)
        findViewById<TextView>(R.id.tv_q).text = evaluateSleepQuality(sleepInfo.DS, sleepInfo.LS)
        findViewById<TextView>(R.id.tv_time).text = formatMinutes(sleepInfo.LS + sleepInfo.DS)
    }

    private fun requestSleepData() {
        showProgress(true)
        deviceController.getSleepInfo(deviceId, "", object : ResponseCallback<SleepInfo2List>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, requestCode: Int, data: SleepInfo2List?, url: String?, method: String?) {
                showProgress(false)
                // Clearing before adding means a response with null data leaves the list empty,
                // and every day then shows zeros.
                sleepInfoList.clear()
                if (data?.data != null) {
                    sleepInfoList.addAll(data.data!!)
                }
                showSelectedDay()
            }

            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, requestCode: Int, errorMessage: String?, url: String?, method: String?) {
                showProgress(false)
                // The list and the labels are left unchanged here, and showSelectedDay is not
                // called.
                ToastUtils.showToast(this@SleepStateActivity, errorMessage)
            }
        })
    }


    /**
     * Splits minutes into zero-padded hours and minutes, for example 485 becomes 8 and 5, which
     * gives "08:05小时".
     */
    private fun formatMinutes(totalMinutes: Int): String {
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        val hoursStr = if (hours < 10) {
            "0$hours"
        } else {
            hours.toString()
        }
        val minutesStr = if (minutes < 10) {
            "0$minutes"
        } else {
            minutes.toString()
        }
        return "$hoursStr:${minutesStr}小时"
    }

    /**
     * 根据睡眠时长评估睡眠质量
     * @param deepSleep 深睡时长，单位为分钟
     * @param sleep 浅睡时长，单位为分钟
     * @return 返回睡眠质量描述：极好、好、一般、无、差
     */
    private fun evaluateSleepQuality(deepSleep: Int, sleep: Int): String {
        // Total minutes are divided by an 8-hour (480-minute) target: 420 gives 0.875 ("极好"), 300
        // gives 0.625 ("好"), 200 gives about 0.417 ("差"). Any positive total under 216 minutes
        // falls below 0.45 and gets "差", so "无" is returned only for exactly zero.
        val ratio = (deepSleep + sleep) / 60.0f / 8.0f
        // 条件1: 时长 > 8小时的85%
        if (ratio > 0.85f) return "极好"

        val ratioDouble = ratio.toDouble()
        // 条件2: 时长 >= 8小时的60%
        if (ratioDouble >= 0.6) return "好"

        // 条件3: 时长 >= 8小时的45%
        if (ratioDouble >= 0.45) return "一般"

        // 条件4: 无睡眠
        if (ratio == 0.0f) return "无"

        // 默认情况
        return "差"
    }

    override fun onFunctionClick() {}

    companion object
}
