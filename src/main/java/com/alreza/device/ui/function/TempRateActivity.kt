/*
 * Shows one device's temperature records for a chosen day. The user can step between days, ask for
 * a one-off measurement, or turn periodic measuring on and off. Every day change goes through
 * changeDate, which checks the day and sets the label, and then through loadTempData, which
 * fetches records and refills heartList for the inner adapter. measureTemperature sends an
 * interval to the device, and some results post a delayed message so refreshHandler reloads today.
 * Loads set intervalSeconds and changeDate sets selectedDate, which the click handlers read, and
 * every request is added to pendingRequests.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.TimeUtil
import com.alreza.common.utils.ToastUtils
import com.alreza.common.utils.LogUtils
import com.alreza.device.R
import com.alreza.device.controller.DeviceController
import com.alreza.device.model.HeartModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.device_activity_temp_rate.*

import org.json.JSONObject

class TempRateActivity : BaseMeActivity() {

    private var deviceId: String? = ""
    /**
     * Holds the shown day as "yyyy-MM-dd". loadTempData strips the dashes from it and compares it
     * with the day it is fetching.
     */
    private var selectedDay: String? = ""
    /**
     * Comes from the response's "WD" field. After any successful load it is positive, because a
     * non-positive value is replaced by 7200 seconds, so the switch can turn measuring back on
     * with that default.
     */
    private var intervalSeconds = 0
    private lateinit var deviceController: DeviceController
    private val heartList = ArrayList<HeartModel>()
    private lateinit var adapter: TempRateAdapter
    /**
     * The wait in milliseconds (50 s) between asking for a measurement and reloading today's
     * records.
     */
    private val refreshDelay: Long = 50000
    /**
     * Stays null until changeDate accepts a day. The previous and next buttons step from this
     * value.
     */
    private var selectedDate: Calendar? = null
    private val refreshHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Message 0 reloads today with updateTemp true but forceLoad false. The header
                // temperature is refreshed, but the list is replaced only if today is still the
                // selected day.
                0 -> loadTempData(formatDate(Calendar.getInstance()).replace("-".toRegex(), ""), true, false)
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.device_activity_temp_rate, container)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen always jumps back to today, reloads
        // the list and refreshes the header temperature.
        changeDate(Calendar.getInstance(), true, true)
    }


    override fun onDestroy() {
        // Drops a pending delayed reload so it cannot run after the activity is gone.
        refreshHandler.removeMessages(0)
        super.onDestroy()
    }

    private fun initViews() {

        titleView.setText(R.string.ctrl_device_temp)
        deviceId = intent.getStringExtra("deviceID")
        if (TextUtils.isEmpty(deviceId)) {
            finish()
            return
        }
        deviceController = DeviceController.getInstance(this)
        adapter = TempRateAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter

        tv_pro.setOnClickListener {
            // Day stepping passes updateTemp false, so the header keeps the value loaded for today
            // rather than showing a past day's reading.
            val calendar = TimeUtil.previousCalendar(selectedDate)
            changeDate(calendar, updateTemp = false, forceLoad = true)
        }

        tv_next.setOnClickListener {
            val calendar = TimeUtil.nextCalendar(selectedDate)
            changeDate(calendar, updateTemp = false, forceLoad = true)
        }

        tv_measure.setOnClickListener {
            // Sending 1 second with isBoot false is the one-off measurement. If the reply has no
            // body, a toast is shown and a reload is scheduled refreshDelay later.
            measureTemperature(1, false, false)
        }

        // On sends the last loaded interval and off sends 0. switcherValue is true here, so a
        // failed request flips the switch back.
        sv_heart_switch.setOnCheckedChangeWidgetListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                measureTemperature(intervalSeconds, false, true)
            } else {
                measureTemperature(0, false, true)
            }
        })

        rl_num.setOnClickListener {
            // Until the first load returns, intervalSeconds is still 0, so the settings screen
            // does not open.
            if (intervalSeconds <= 0)
                return@setOnClickListener
            TempRateSettingActivity.launch(this, deviceId!!, intervalSeconds)
        }

    }

    private fun showTemperature(temp: Float) {
        // Above 40, and only when the app code is "YDL", a fixed text is shown in red instead of
        // the number.
        if (temp > 40 && "YDL" == AppRecord.appCode) {
            tv_temp_value.text = "异常"
            tv_temp_value.setTextColor(resources.getColor(R.color.red))
            return
        }
        tv_temp_value.text = temp.toString()
        // Only 35 to 37 inclusive is green. For example, 37.0 is green, while 37.1 and 34.9 are
        // red.
        if (temp > 37f || temp < 35) {
            tv_temp_value.setTextColor(resources.getColor(R.color.red))
        } else {
            tv_temp_value.setTextColor(resources.getColor(R.color.green2))
        }
    }

    private fun changeDate(calendar: Calendar, updateTemp: Boolean, forceLoad: Boolean) {
        selectedDay = formatDate(calendar)
        // Tomorrow is refused with a toast, and nothing else changes.
        val finalDay = formatDate(TimeUtil.nextCalendar(Calendar.getInstance()))
        if (selectedDay == finalDay) {
            ToastUtils.showToast(this, getString(R.string.track_data_next_day_not_come))
            return
        }

        // only the last week of data can be shown
        if (parseDateMillis(formatDate(Calendar.getInstance())) - parseDateMillis(selectedDay!!) >= 7 * 24 * 60 * 60 * 1000L) {
            ToastUtils.showToast(this, getString(R.string.tip_band_show_week_data))
            return
        }
        // Set only after both checks pass, so a refused step leaves the previous day and label in
        // place.
        selectedDate = calendar
        if (selectedDay == formatDate(TimeUtil.previousCalendar(Calendar.getInstance()))) {
            tv_time.setText(R.string.ctrl_yesterday)
            // The tag is true only when today is shown.
            tv_time.tag = false
        } else if (selectedDay == formatDate(Calendar.getInstance())) {
            tv_time.setText(R.string.ctrl_today)
            tv_time.tag = true
        } else {
            tv_time.text = selectedDay
            tv_time.tag = false
        }

        // Removes the dashes, so "yyyy-MM-dd" becomes eight digits for the request.
        loadTempData(selectedDay!!.replace("-".toRegex(), ""), updateTemp, forceLoad)
    }

    private fun loadTempData(date: String, updateTemp: Boolean, forceLoad: Boolean) {
        // The list is replaced when loading is forced or the fetched day equals the selected day.
        // This keeps a timed reload of today from overwriting a past day the user is viewing.
        var load = forceLoad
        if (!load) {
            load = date == selectedDay!!.replace("-".toRegex(), "")
        }
        showProgress(true)
        val request = deviceController.getTempRecords(deviceId, date,
            object : ResponseCallback<JSONObject>() {
                override fun onSuccess(
                    e: Exception?,
                    source: AsyncHttpResponse?,
                    result: Int,
                    resultObj: JSONObject?,
                    msg: String?,
                    msgDebug: String?
                ) {
                    showProgress(false)
                    // Only result 0 with a body counts as success.
                    if (result == 0 && resultObj != null) {
                        LogUtils.d("WDD",resultObj.toString())
                        val jsonArray = resultObj.optJSONArray("WDInfo")
                        intervalSeconds = resultObj.optInt("WD")
                        if (intervalSeconds > 0) {
                            sv_heart_switch.isChecked = true
                            rl_num.isClickable = true
                        } else {
                            // measuring is off: fall back to a two hour interval
                            intervalSeconds = 2 * 60 * 60
                            sv_heart_switch.isChecked = false
                            rl_num.isClickable = false
                        }
                        // Shows the interval in seconds followed by the unit string.
                        tv_pl.text = intervalSeconds.toString() + getString(R.string.ctrl_time_s)
                        if (load) {
                            // The list is rebuilt from scratch. An entry that throws while being
                            // read is skipped, and the rest are still added.
                            heartList.clear()
                            for (i in 0 until (jsonArray?.length() ?: 0)) {
                                try {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    heartList.add(HeartModel(jsonObject.optDouble("W").toFloat(), jsonObject.getString("T")))
                                } catch (e: Exception) {
                                }

                            }
                            adapter.notifyDataSetChanged()
                        }
                        if (updateTemp && jsonArray != null && jsonArray.length() > 0) {
                            // The first element of "WDInfo" is taken as the current reading.
                            val jsonObject = jsonArray.getJSONObject(0)
                            val temp = jsonObject.optDouble("W").toFloat()
                            showTemperature(temp)
                        }

                    } else {
                        // A non-zero result or a missing body closes the screen after the toast.
                        ToastUtils.showToast(this@TempRateActivity, getString(R.string.tip_connect_failuer_toast))
                        finish()
                    }
                }

                override fun onFailure(e: Exception?, source: AsyncHttpResponse?, result: Int, msg: String?, msgDebug: String?, responseString: String?) {
                    showProgress(false)
                    // Unlike a non-zero result, a transport failure only shows the message and
                    // keeps the screen open.
                    ToastUtils.showToast(this@TempRateActivity, msg)
                }
            })

        pendingRequests.add(request)
    }

    private fun measureTemperature(seconds: Int, isBoot: Boolean, switcherValue: Boolean) {
        if (!isBoot) {
            // Skipped when isBoot is true, so that path shows no progress first.
            updateProgress(false, true, "")
        }
        val request = deviceController.setTempInterval(deviceId, seconds,
            object : ResponseCallback<JSONObject>() {
                override fun onSuccess(
                    e: Exception?,
                    source: AsyncHttpResponse?,
                    result: Int,
                    resultObj: JSONObject?,
                    msg: String?,
                    msgDebug: String?
                ) {
                    showProgress(false)
                    // Interval settings stay reachable only while a non-zero interval was just
                    // sent.
                    rl_num.isClickable = seconds != 0
                    // A reply without a body counts as a sent command. A reply with a body carries
                    // a reading in "W", which is shown directly.
                    if (resultObj == null) {
                        if (1 == seconds && !isBoot) {
                            ToastUtils.showToast(this@TempRateActivity, R.string.tip_device_has_send_measure_temp)
                            refreshHandler.sendEmptyMessageDelayed(0, refreshDelay)
                        }
                    } else {
                        val temp = resultObj.optDouble("W").toFloat()
                        showTemperature(temp)
                    }
                }

                override fun onFailure(e: Exception?, source: AsyncHttpResponse?, result: Int, msg: String?, msgDebug: String?, response: String?) {
                    showProgress(false)
                    // Switch-driven requests undo the toggle. Other requests either report the
                    // error (isBoot) or still schedule the delayed reload.
                    if (switcherValue) {
                        sv_heart_switch.isChecked = !sv_heart_switch.isChecked
                        ToastUtils.showToast(this@TempRateActivity, msg)
                    } else {
                        if (isBoot) {
                            ToastUtils.showToast(this@TempRateActivity, msg)
                        } else {
                            refreshHandler.sendEmptyMessageDelayed(0, refreshDelay)
                        }
                    }
                }
            })

        pendingRequests.add(request)
    }


    /**
     * Reads heartList directly, so callers must call notifyDataSetChanged after changing it, as
     * loadTempData does.
     */
    inner class TempRateAdapter : RecyclerView.Adapter<TempRateViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempRateViewHolder {
            return TempRateViewHolder(LayoutInflater.from(this@TempRateActivity).inflate(R.layout.device_item_temp_list, parent, false))
        }

        override fun getItemCount(): Int {
            return heartList.size
        }


        override fun onBindViewHolder(holder: TempRateViewHolder, position: Int) {
            val heartModel = heartList[position]
            // The time text comes straight from the record's T value with no formatting.
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = heartModel.T
            holder.itemView.findViewById<TextView>(R.id.tv_value).text = heartModel.viewH.toString()
        }

    }

    class TempRateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A new formatter is made on each call, using the device's default time zone and locale.
     */
    private fun formatDate(calendar: Calendar): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = calendar.time
        return dateFormat.format(date)
    }

    /**
     * Returns 0 when the text cannot be parsed, instead of throwing.
     */
    private fun parseDateMillis(date: String): Long {
        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            return dateFormat.parse(date).time
        } catch (e: Exception) {
        }

        return 0
    }

    override fun onFunctionClick() {

    }

    companion object {

        @JvmStatic
        fun start(act: Activity, deviceId: String?) {
            val intent = Intent(act, TempRateActivity::class.java)
            // initViews finishes the activity when this extra is missing or empty.
            intent.putExtra("deviceID", deviceId)
            act.startActivity(intent)
        }
    }
}
