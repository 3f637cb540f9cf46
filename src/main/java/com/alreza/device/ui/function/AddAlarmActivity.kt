/*
 * Edits one entry of a device's alarm list, or appends a new one, and uploads the whole list. Each
 * entry is a dash-separated string of time, enabled flag, repeat type and, for type 3, a
 * seven-character day mask. onCreate parses the chosen entry (or a default) into the time picker
 * and frequency list; saveAlarm rebuilds the entry from those widgets, splices it into clocks, and
 * uploadClocks sends the comma-joined list through DeviceApi. On exit, the rebuilt string is
 * compared with the untouched copy in originalClocks, and a failed upload restores clocks from
 * that copy.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseActivity
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.datePicker.CustomDatePickerView
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import com.alreza.device.ui.adapter.AlarmFrequencyAdapter
import java.text.SimpleDateFormat
import java.util.Locale

class AddAlarmActivity : BaseActivity() {
    /**
     * Shared list that save and delete edit in place before uploading; it is also handed back to
     * the caller in the result intent.
     */
    private var clocks: ArrayList<CharSequence>? = null
    private var alarmId: String? = null
    /**
     * Index of the entry being edited; -1 means a new alarm is being added, which hides the delete
     * row and forces enabled flag "1".
     */
    private var position: Int = 0
    private var frequencyAdapter: AlarmFrequencyAdapter? = null
    private var titleView: TextView? = null
    private var functionView: TextView? = null
    private val originalClocks = ArrayList<CharSequence>() //新加入数据都不做更改

    /**
     * Filled once by initTimeOptions with zero-padded values "00" to "23".
     */
    private val hourOptions = ArrayList<String>()

    private val minuteOptions = ArrayList<String>()

    /**
     * Order matters: the selected index is mapped to repeat codes in buildClockString and
     * saveAlarm, and back again in setupFrequency.
     */
    private var frequencyOptions = ArrayList<String>()

    companion object {
        // Opens the editor with request code 0; pass position -1 to add an entry instead of
        // editing clocks[position].
        fun start(activity: Activity, clocks: ArrayList<CharSequence>, position: Int, id: String) {
            val intent = Intent(activity, AddAlarmActivity::class.java)
            intent.putCharSequenceArrayListExtra("clocks", clocks)
            intent.putExtra("position", position)
            intent.putExtra("id", id)
            activity.startActivityForResult(intent, 0)
        }
    }

    /**
     * Formats the picker's time as 24-hour text, e.g. 7:05 becomes "07:05", which is the first
     * field of every entry.
     */
    public fun getPickedTime():String {
        val format: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
        return format.format(findViewById<CustomDatePickerView>(R.id.date_picker).time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alarm)

        // 初始化频率选项
        frequencyOptions.add(getString(R.string.ctrl_one_time))
        frequencyOptions.add(getString(R.string.ctrl_every_day))
        frequencyOptions.add(getString(R.string.ctrl_mon_fri))
        frequencyOptions.add(getString(R.string.ctrl_weekend))

        // 获取UI组件引用
        titleView = findViewById<TextView>(R.id.tv_title_center)
        functionView = findViewById<TextView>(R.id.tv_function)

        // 从Intent获取闹钟数据

        intent?.let {
            clocks = it.getCharSequenceArrayListExtra("clocks")
            clocks?.let { originalClocks.addAll(it) }
            alarmId = it.getStringExtra("id")
            position = it.getIntExtra("position", -1)
        }

        // 页面数据无效，关闭
        if (TextUtils.isEmpty(alarmId) || (clocks!!.size == 0 && position > -1)) {
            finish()
            return
        }

        // 设置页面标题
        val clock: String
        if (position == -1) {
            titleView?.text = getString(R.string.ctrl_device_alarm_add)
            findViewById<RelativeLayout>(R.id.rl_del).visibility = View.GONE // 删除按钮
            // Default for a new alarm: 08:00, enabled, repeat type 1 (one time).
            clock = "08:00-1-1"
        } else {
            titleView?.text = getString(R.string.ctrl_modify)
            clock = clocks!![position].toString()
        }

        functionView?.text = getString(R.string.ctrl_complete)
        functionView?.visibility = View.VISIBLE

        // 初始化时间选项
        initTimeOptions()

        // 解析闹钟数据
        val clockParts = clock.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        setupTimePicker(clockParts)  // 设置时间选择器
        setupFrequency(clockParts)   // 设置频率选择器

        // 设置点击事件监听器
        findViewById<View>(R.id.ib_back).setOnClickListener(View.OnClickListener { v: View? -> this.exitWithCheck() })
        functionView?.setOnClickListener { v: View? -> this.saveAlarm() }
        findViewById<View>(R.id.tv_del).setOnClickListener { v: View? -> this.showConfirmDialog(true) }
    }


    override fun onBackPressed() {
        exitWithCheck()
    }

    private fun exitWithCheck() {
        // 未修改则直接返回，否则询问是否放弃修改
        if (position != -1 && originalClocks[position] == buildClockString()) {
            val resultIntent = Intent()
            resultIntent.putCharSequenceArrayListExtra("clock", clocks)
            setResult(RESULT_CANCELED, resultIntent)

            finish()
        } else {
            showConfirmDialog(false)
        }
    }


    /**
     * On delete, OK removes the entry and uploads, while Cancel only dismisses. On the discard
     * prompt, OK saves the changes and Cancel leaves without saving.
     */
    private fun showConfirmDialog(isDelete: Boolean) {
        val builder = DialogBuilder(this)
        builder.setTitle(getString(R.string.tips))
            .setNegativeText(getString(R.string.ctrl_cancel))
            .setPositiveText(getString(R.string.ctrl_ok))
            .setCancelable(false)
            .setMessage(if (isDelete) getString(R.string.tip_device_alarm_del_tip) else getString(R.string.tip_device_alarm_cancle))
            .setOnDialogClickListener(object : DialogBuilder.DialogClickListener {
                override fun onPositiveClick(dialog: DialogBuilder) {
                    dialog.dismiss()

                    if (isDelete) {
                        clocks!!.removeAt(position)
                        uploadClocks()
                    } else {
                        saveAlarm()
                    }
                }

                override fun onNegativeClick(dialog: DialogBuilder) {
                    dialog.dismiss()

                    if (!isDelete) {
                        val resultIntent = Intent()
                        resultIntent.putCharSequenceArrayListExtra("clock", clocks)
                        setResult(RESULT_CANCELED, resultIntent)

                        finish()
                    }
                }
            })
        builder.create().show()
    }

    /**
     * Builds the entry from the widgets without changing clocks, so exitWithCheck can compare it.
     * The enabled flag is copied from the existing entry, falling back to "1" if it cannot be
     * read. E.g. picked 06:45, existing "07:00-0-2", weekend selected gives "06:45-0-3-1000001".
     */
    private fun buildClockString():String {
        val entry = StringBuffer()
        entry.append(getPickedTime())

        entry.append("-")
        if (position == -1) {
            entry.append("1")
        } else {
            try {
                val clockStr = clocks!![position].toString()

                val strs: Array<String?>? =
                    clockStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                entry.append(strs?.get(1)) // 闹钟是否开启
            } catch (e: Exception) {
                entry.append("1")
            }
        }

        val index = frequencyAdapter!!.getSelectedIndex()

        // Index 0 (or no selection) maps to type 1, index 1 to type 2, and indices 2 and 3 to type
        // 3 with a mask whose middle five or outer two positions are set.
        when (index) {
            0, -1 -> {
                entry.append("-1")
            }

            1 -> {
                entry.append("-2") // 重复周期
            }

            2 -> {
                entry.append("-3-0111110")
            }

            3 -> {
                entry.append("-3-1000001") // 周末
            }
        }
        return entry.toString();
    }


    /**
     * Produces the same string as buildClockString, but without the fallback for an unreadable
     * flag. It then replaces clocks[position], or appends in add mode, and uploads the full list.
     */
    private fun saveAlarm() {
        val entry = StringBuffer()
        entry.append(getPickedTime())

        entry.append("-")
        if (position == -1) {
            entry.append("1")
        } else {
            val clockStr = clocks!![position].toString()

            val strs: Array<String?>? =
                clockStr.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            entry.append(strs?.get(1)) // 闹钟是否开启
        }
        val index = frequencyAdapter!!.getSelectedIndex()

        when (index) {
            0, -1 -> {
                entry.append("-1")
            }

            1 -> {
                entry.append("-2") // 重复周期
            }

            2 -> {
                entry.append("-3-0111110")
            }

            3 -> {
                entry.append("-3-1000001") // 周末
            }
        }

        // Replacing by removeAt/add keeps the edited entry at its original index, so list order is
        // preserved.
        if (position == -1) {
            clocks!!.add(entry.toString())
        } else {
            clocks!!.removeAt(position)
            clocks!!.add(position, entry.toString())
        }

        this.uploadClocks()
    }

    /**
     * Sends every entry at once, since the API takes the whole list rather than a single alarm.
     */
    private fun uploadClocks() {
        updateProgress(false,true,"")

        // 拼接所有闹钟，以逗号分隔
        val stringBuilder = StringBuffer()
        for (s in clocks!!) {
            stringBuilder.append(s.toString()).append(",")
        }
        var clockStr = stringBuilder.toString()

        // Strips the comma appended after the final entry.
        if (!TextUtils.isEmpty(clockStr) && clockStr.endsWith(",")) {
            clockStr = clockStr.substring(0, clockStr.length - 1)
        }

        // 执行API调用
         val apiCall = DeviceApi.getInstance(this)
             .updateAlarm(alarmId, clockStr, object : ResponseCallback<String>() {
                 override fun onSuccess(
                     e: Exception?,
                     response: AsyncHttpResponse?,
                     statusCode: Int,
                     data: String,
                     apiController: String,
                     apiAction: String
                 ) {
                     showProgress(false)
                     // Only status 0 closes the screen. Any other code just hides the progress and
                     // keeps the edited list on screen.
                     if (statusCode == 0) {
                         ToastUtils.showToast(
                             this@AddAlarmActivity,
                             getString(R.string.tip_submit_ok)
                         )

                         val resultIntent = Intent()
                         resultIntent.putCharSequenceArrayListExtra("clock", clocks)
                         // The updated list is returned with RESULT_CANCELED, the same code used
                         // when nothing changed, so the caller must read the "clock" extra.
                         setResult(RESULT_CANCELED, resultIntent)

                         finish()
                     }
                 }

                 override fun onFailure(
                     e: Exception?,
                     response: AsyncHttpResponse?,
                     errCode: Int,
                     err: String,
                     apiController: String,
                     apiAction: String
                 ) {
                     showProgress(false)
                     // Restores the list as received at start so a retry or a later compare does
                     // not build on the failed change.
                     clocks!!.clear()
                     clocks!!.addAll(originalClocks)
                     ToastUtils.showToast(
                         this@AddAlarmActivity,
                         err
                     )
                 }
             })

        // 添加到请求集合
        pendingRequests.add(apiCall)
    }

    /**
     * The picker works on date-time strings, so a fixed date is prepended and the range spans one
     * full day. The date part is then hidden, leaving hours and minutes that loop around.
     */
    private fun setupTimePicker(clockParts: Array<String>) {
        val time = "1951-01-01 " + clockParts[0]

        val start = "1951-01-01 00:00"
        val end = "1951-01-01 23:59"
        findViewById<CustomDatePickerView>(R.id.date_picker).setTimeRange(start, end) // 设置时间范围
        findViewById<CustomDatePickerView>(R.id.date_picker).separatorView.text = ":"
        findViewById<CustomDatePickerView>(R.id.date_picker).setShowDate(false)
        findViewById<CustomDatePickerView>(R.id.date_picker).setShowTime(true)

        findViewById<CustomDatePickerView>(R.id.date_picker).setIsLoop(true)


        findViewById<CustomDatePickerView>(R.id.date_picker).dateLayout.visibility = View.GONE

        findViewById<CustomDatePickerView>(R.id.date_picker).setSelectedTime(time)
    }

    /**
     * Maps the stored type, and for type 3 its mask, back to a list index. An unrecognised type or
     * mask leaves the adapter's own default selection.
     */
    private fun setupFrequency(clockParts: Array<String>) {
        frequencyAdapter = AlarmFrequencyAdapter(this, frequencyOptions)
        if (clockParts[2] == "1") {
            frequencyAdapter!!.setSelectedIndex(0)
        } else if (clockParts[2] == "2") {
            frequencyAdapter!!.setSelectedIndex(1)
        } else if (clockParts[2] == "3") {
            if (clockParts[3] == "0111110") {
                frequencyAdapter!!.setSelectedIndex(2)
            } else if (clockParts[3] == "1000001") {
                frequencyAdapter!!.setSelectedIndex(3)
            }
        }
        frequencyAdapter!!.setEditable(false)

        findViewById<ListView>(R.id.lv_alarm_frequency).adapter = frequencyAdapter
        // Tapping a row changes the selected index that the save and compare code reads, and
        // redraws the list.
        findViewById<ListView>(R.id.lv_alarm_frequency).onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                frequencyAdapter!!.setSelectedIndex(position)
                frequencyAdapter!!.notifyDataSetChanged()
            }
    }

    private fun initTimeOptions() {
        // Skips refilling when both lists are already populated.
        if (hourOptions.size > 0 && minuteOptions.size > 0) {
            return
        }

        hourOptions.clear()
        minuteOptions.clear()

        // One loop zero-pads 0 to 59, e.g. 7 becomes "07". Only values below 24 are also added as
        // hours.
        for (i in 0..59) {
            val hour = if (i < 10) "0$i" else i.toString()

            if (i < 24) {
                hourOptions.add(hour)
            }
            minuteOptions.add(hour)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
