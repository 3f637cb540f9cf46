/*
 * Edits one do-not-disturb entry inside a list of clock strings passed in by Intent, then submits
 * the whole list for one device id and hands it back to the caller. Each entry is a dash-separated
 * string of start time, end time, a third field and a seven-digit week pattern, e.g.
 * "00:00-08:00-0-0111110". onCreate parses the chosen entry (or a default when position is -1)
 * into two time labels and two radio buttons, and buildClockString reassembles them. Saving or
 * deleting changes clocks in place, then uploadClocks sends every entry joined by commas and rolls
 * clocks back from originalClocks on failure. The custom-week row passes a copy to AddFreqActivity
 * and forwards its result.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.async.future.SimpleFuture
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseActivity
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.datePicker.CustomDatePicker
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import org.json.JSONObject

/**
 * 内容：添加免扰
 */
class AddSilenceActivity : BaseActivity() {


    //与界面有关
    private var titleView: TextView? = null
    private var functionView: TextView? = null

    //模式数据
    private var clocks: ArrayList<CharSequence>? = null

    /**
     * Device id; onCreate finishes at once when it is null or empty, so later code can rely on it
     * being set.
     */
    private var id: String? = null

    /**
     * Index into clocks of the entry being edited, or -1 when adding; it picks the title, the
     * starting entry, whether the delete row shows and whether saving replaces or appends.
     */
    private var position: Int = 0

    //用于判断是否需要提交请求
    private val originalClocks: ArrayList<CharSequence> = ArrayList()

    //默认时间模式
    private var weekPattern = "0111110"

    /**
     * Compares the labels as HHMM integers, e.g. "08:30" becomes 830 and "22:00" becomes 2200. The
     * range counts as valid only when the end is strictly later on the same day, so equal times or
     * a range crossing midnight fail. A label not made of digits and one colon would throw
     * NumberFormatException.
     */
    private val isTimeRangeValid: Boolean
        get() {
            val startTime = findViewById<TextView>(R.id.tv_start_time).text.toString().replace(":", "").toInt()

            val endTime = findViewById<TextView>(R.id.tv_end_time).text.toString().replace(":", "").toInt()

            return endTime > startTime
        }

    /**
     * Rebuilds the entry from the screen. For a new entry the third field is "1"; when editing, it
     * is copied from the existing entry, falling back to "1" if that entry has fewer than three
     * fields. The pattern comes from whichever radio button is checked, otherwise weekPattern,
     * e.g. "09:00-12:00-0-1111111".
     */
    private fun buildClockString(): String {
        val builder = StringBuffer()
        builder.append(findViewById<TextView>(R.id.tv_start_time).text.toString())
        builder.append("-")
        builder.append(findViewById<TextView>(R.id.tv_end_time).text.toString())
        builder.append("-")
        if (position == -1) {
            builder.append("1")
        } else {
            try {
                val free = clocks!![position].toString().split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                builder.append(free[2])
            } catch (e: Exception) {
                builder.append("1")
            }

        }

        if (findViewById<RadioButton>(R.id.rb_e).isChecked) {
            builder.append("-1111111")
        } else if (findViewById<RadioButton>(R.id.rb_1_5).isChecked) {
            builder.append("-0111110")
        } else {
            builder.append("-").append(weekPattern)
        }
        return builder.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_add_silence)
        titleView = findViewById(R.id.tv_title_center)
        functionView = findViewById(R.id.tv_function)

        //取数据：设备ID，模式实体列表，模式位置
        if (intent != null) {
            clocks = intent.getCharSequenceArrayListExtra("ST2")
            if (clocks != null) {
                // The snapshot is taken before any edit, so handleExit can spot an unchanged entry
                // and onFailure can restore the list.
                originalClocks.addAll(clocks!!)
            }
            id = intent.getStringExtra("id")
            // A missing position defaults to -1, which means add mode.
            position = intent.getIntExtra("position", -1)
        }
        //数据校验
        if (!TextUtils.isEmpty(id)) {
            // An edit request against an empty list has nothing to edit, so the screen closes.
            if (clocks!!.size == 0 && position > -1) {
                finish()
                return
            }
        } else {
            finish()
            return
        }
        //标题栏设置
        val clock: String
        if (position == -1) {
            titleView!!.text = getString(R.string.ctrl_add)
            // Default shown for a new entry. Its third field is not displayed or reused;
            // buildClockString writes "1" in its place.
            clock = "00:00-08:00-0-0111110"
            findViewById<RelativeLayout>(R.id.rl_del).visibility = View.GONE
        } else {
            titleView!!.text = getString(R.string.ctrl_modify)
            clock = clocks!![position].toString()
            findViewById<RelativeLayout>(R.id.rl_del).visibility = View.VISIBLE
        }
        functionView!!.text = getString(R.string.ctrl_complete)
        functionView!!.visibility = View.VISIBLE
        // Splitting on dashes gives start, end, third field and pattern; applyTimeRange reads
        // indexes 0 and 1 and applyWeekPattern index 3, so every parsed entry needs at least four
        // fields.
        val res = clock.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        //时间模式应用
        applyTimeRange(res)
        //时间频率模式应用
        applyWeekPattern(res)
        //响应
        findViewById<View>(R.id.ib_back).setOnClickListener { handleExit() }
        functionView?.setOnClickListener { saveClock() }
        // The two rows act as a manual radio group: selecting one clears the other.
        findViewById<LinearLayout>(R.id.ll_e).setOnClickListener {
            if (findViewById<RadioButton>(R.id.rb_1_5).isChecked) {
                findViewById<RadioButton>(R.id.rb_1_5).isChecked = false
            }
            findViewById<RadioButton>(R.id.rb_e).isChecked = true
        }
        findViewById<LinearLayout>(R.id.ll_1_5).setOnClickListener {
            if (findViewById<RadioButton>(R.id.rb_e).isChecked) {
                findViewById<RadioButton>(R.id.rb_e).isChecked = false
            }
            findViewById<RadioButton>(R.id.rb_1_5).isChecked = true
        }
        // Validates the range, then gives AddFreqActivity a copy of clocks with the current times
        // applied, leaving clocks itself untouched.
        findViewById<LinearLayout>(R.id.ll_diy).setOnClickListener {
            if (!isTimeRangeValid) {
                ToastUtils.showToast(this, R.string.tip_device_disturb_err)
                return@setOnClickListener
            }
            val list = ArrayList<CharSequence>()
            for (charSequence in clocks!!) {
                list.add(charSequence)
            }
            var i: Int
            if (position != -1) {
                i = position
                val statusStr = list[i].toString()
                // substring(11) drops the leading "HH:MM-HH:MM" (eleven characters) and keeps the
                // rest, so only the times change: "07:00-09:00-0-1111111" with 22:00 and 23:30
                // chosen becomes "22:00-23:30-0-1111111".
                val str = statusStr.substring(11)
                list.add(
                        i, findViewById<TextView>(R.id.tv_start_time).text.toString() + "-" + findViewById<TextView>(R.id.tv_end_time).text.toString() + str
                )
                // Adding at i pushed the old entry to i + 1, so removing it there completes an
                // in-place replacement.
                list.removeAt(i + 1)
            } else {
                // A new entry is appended with third field 1 and pattern 0111110, and i becomes
                // its index so AddFreqActivity edits that entry.
                list.add(
                        findViewById<TextView>(R.id.tv_start_time).text.toString() + "-" + findViewById<TextView>(R.id.tv_end_time).text.toString() + "-1-0111110"
                )
                i = list.size - 1
            }
            val intent2 = Intent(this@AddSilenceActivity, AddFreqActivity::class.java)
            intent2.putCharSequenceArrayListExtra("ST2", list)
            intent2.putExtra("position", i)
            intent2.putExtra("id", id)
            // Request code 100 is what onActivityResult checks for.
            startActivityForResult(intent2, 100)
        }
        findViewById<TextView>(R.id.tv_del).setOnClickListener { showConfirmDialog(true) }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener { showStartTimePicker() }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener { showEndTimePicker() }
    }

    private fun handleExit() {
        // Leaves without asking only when editing and the rebuilt string equals the original
        // entry; any change, and every exit in add mode, shows the discard dialog.
        if (position != -1 && originalClocks[position] == buildClockString()) {
            val intent = Intent()
            intent.putCharSequenceArrayListExtra("ST2", clocks)
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        } else {
            showConfirmDialog(false)
        }
    }

    /**
     * Shared by delete and discard. For delete, cancel only closes the dialog; for discard, cancel
     * leaves without saving and OK saves through saveClock.
     */
    private fun showConfirmDialog(isDelete: Boolean) {
        val dialogBuilder = DialogBuilder(this)
        dialogBuilder.setTitle(getString(R.string.tips))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok)).setCancelable(false)
                .setMessage(getString(if (isDelete) R.string.tip_del else R.string.tip_device_silence_cancle))
                .setOnDialogClickListener(object : DialogBuilder.DialogClickListener {
                    override fun onNegativeClick(dialog: DialogBuilder) {
                        dialog.dismiss()
                        if (!isDelete) {
                            val intent = Intent()
                            intent.putCharSequenceArrayListExtra("ST2", clocks)
                            setResult(Activity.RESULT_CANCELED, intent)
                            finish()
                        }
                    }

                    override fun onPositiveClick(dialog: DialogBuilder) {
                        dialog.dismiss()
                        if (isDelete) {
                            // The entry is removed before uploading; onFailure puts it back by
                            // restoring originalClocks.
                            clocks!!.removeAt(position)
                            uploadClocks()
                        } else {
                            saveClock()
                        }
                    }
                })
        dialogBuilder.create().show()
    }

    /**
     * 保存数据
     */
    private fun saveClock() {
        // An invalid range stops here with a toast, before clocks is touched, so nothing is
        // uploaded.
        if (!isTimeRangeValid) {
            ToastUtils.showToast(this, R.string.tip_device_disturb_err)
            return
        }
        val string = buildClockString()
        if (position == -1) {
            clocks!!.add(string)
        } else {
            // Removing then inserting at the same index keeps the entry's place in the list.
            clocks!!.removeAt(position)
            clocks!!.add(position, string)
        }
        uploadClocks()
    }

    private fun uploadClocks() {
        updateProgress(false, true, "")
        val builder = StringBuffer()
        // Entries are joined with commas and the trailing comma trimmed, e.g. two entries give
        // "00:00-08:00-1-0111110,12:00-13:00-0-1111111"; an empty list sends an empty string.
        for (os in clocks!!) {
            builder.append(os.toString()).append(",")
        }
        var str = builder.toString()
        if (!TextUtils.isEmpty(str) && str.endsWith(",")) {
            str = str.substring(0, str.length - 1)
        }
        val future: SimpleFuture<*> = DeviceApi.getInstance(this).submitClocks(id, str,
                object : ResponseCallback<JSONObject>() {
                    override fun onSuccess(e: Exception?, asyncHttpResponse: AsyncHttpResponse?, code: Int, jsonObject: JSONObject?, apiController: String, apiAction: String) {
                        showProgress(false)
                        // Only code 0 closes the screen; any other code just hides progress and
                        // leaves clocks as modified.
                        if (code == 0) {
                            ToastUtils.showToast(this@AddSilenceActivity, getString(R.string.tip_submit_ok))
                            val intent = Intent()
                            intent.putCharSequenceArrayListExtra("ST2", clocks)
                            setResult(Activity.RESULT_CANCELED, intent)
                            finish()
                        }
                    }

                    override fun onFailure(e: Exception?, asyncHttpResponse: AsyncHttpResponse?, code: Int, err: String, apiController: String, apiAction: String) {
                        showProgress(false)
                        // Restoring from the snapshot makes the local list match the one the
                        // screen was opened with, so a later retry starts from it.
                        clocks!!.clear()
                        clocks!!.addAll(originalClocks)
                        ToastUtils.showToast(this@AddSilenceActivity, err)
                    }
                })
        pendingRequests.add(future)
    }

    private fun applyTimeRange(res: Array<String>) {
        findViewById<TextView>(R.id.tv_start_time).text = res[0]
        findViewById<TextView>(R.id.tv_end_time).text = res[1]
    }

    /**
     * A recognised pattern checks its radio button; any other pattern is stored in weekPattern so
     * buildClockString writes it back unchanged when neither button is checked.
     */
    private fun applyWeekPattern(res: Array<String>) {
        val frequenceNum = res[3]
        if ("1111111" == frequenceNum) {
            findViewById<RadioButton>(R.id.rb_e).isChecked = true
        } else if ("0111110" == frequenceNum) {
            findViewById<RadioButton>(R.id.rb_1_5).isChecked = true
        } else {
            weekPattern = frequenceNum
        }
    }

    /**
     * 显示开始时间选择器
     */
    private fun showStartTimePicker() {
        // The picker works on date-time strings, so a fixed date is prefixed and the limits span
        // that one day from 00:00 to 23:59; the listener keeps only the part after the space, the
        // HH:MM time.
        val time = "1951-01-01 " + findViewById<TextView>(R.id.tv_start_time).text.toString().trim()
        val picker = CustomDatePicker(this, object : CustomDatePicker.DatePickerListener {
            override fun onTimeSelected(date: String) {
                findViewById<TextView>(R.id.tv_start_time).text = date.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59")
        picker.setTitle("")
        picker.setUnitText(getString(R.string.ctrl_time_min))
        //是否循环显示
        picker.setLoop(false)
        //是否显示精确到分钟
        picker.setShowTime(true)
        //是否允许显示时间动画
        picker.setCanShowAnim(true)
        picker.show(time)//这里显示以后直接选中时间
    }

    /**
     * 显示结束时间选择器
     */
    private fun showEndTimePicker() {
        // Mirrors the start picker, reading and writing the end label instead.
        val time = "1951-01-01 " + findViewById<TextView>(R.id.tv_end_time).text.toString().trim()
        val picker = CustomDatePicker(this, object : CustomDatePicker.DatePickerListener {
            override fun onTimeSelected(date: String) {
                findViewById<TextView>(R.id.tv_end_time).text = date.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59")
        picker.setTitle("")
        picker.setUnitText(getString(R.string.ctrl_time_min))
        //是否循环显示
        picker.setLoop(false)
        //是否显示精确到分钟
        picker.setShowTime(true)
        //是否允许显示时间动画
        picker.setCanShowAnim(true)
        picker.show(time)//这里显示以后直接选中时间
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful AddFreqActivity result with data is forwarded: its list becomes this
        // screen's result and the screen closes; otherwise editing continues.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val intent = Intent()
            intent.putCharSequenceArrayListExtra("ST2", data.getCharSequenceArrayListExtra("ST2"))
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    companion object {
        /**
         * Opens the screen with request code 0; pass -1 as position to add an entry. The caller
         * receives the updated list under "ST2".
         */
        fun launch(activity: Activity, clocks: java.util.ArrayList<CharSequence>, position: Int, id: String) {
            val intent = Intent(activity, AddSilenceActivity::class.java)
            intent.putCharSequenceArrayListExtra("ST2", clocks)
            intent.putExtra("position", position)
            intent.putExtra("id", id)
            activity.startActivityForResult(intent, 0)
        }
    }
}
