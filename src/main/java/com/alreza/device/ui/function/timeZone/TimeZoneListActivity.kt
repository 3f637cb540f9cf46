/*
 * Shows a list of time zones read from the bundled countryTimeZone.json asset and returns the one
 * the user taps. onCreate first attaches the adapter to the RecyclerView, then loadTimeZones fills
 * the shared timeZoneList and notifies the adapter, which reads that list for its item count and
 * for binding. Tapping a row sets RESULT_OK with the row's data under "time" and finishes, and
 * TimeZoneActivity reads that in onActivityResult.
 */
package com.alreza.device.ui.function.timeZone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.utils.FileUtils
import com.alreza.device.R
import com.alreza.device.model.TimeZoneModel

class TimeZoneListActivity : BaseMeActivity() {
    /**
     * The list that the inner adapter reads directly, filled by loadTimeZones.
     */
    private val timeZoneList = ArrayList<TimeZoneModel>()
    private lateinit var adapter: TimeZoneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(this).inflate(R.layout.activity_device_time_zone_list, container)
        titleView.setText(R.string.common_txt_time_zone_list)
        adapter = TimeZoneAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        loadTimeZones()
    }

    private fun loadTimeZones() {
        val json = FileUtils.readAsset(this, "countryTimeZone.json")
        if (TextUtils.isEmpty(json)) {
            finish()
        }
        // This local shadows the field, so the field is reached through this in the lines below.
        val timeZoneList = JSON.parseArray(json, TimeZoneModel::class.java)
        // Clearing before adding replaces the list's contents instead of appending to them.
        this.timeZoneList.clear()
        this.timeZoneList.addAll(timeZoneList)
        adapter.notifyDataSetChanged()
    }

    override fun onFunctionClick() {

    }

    /**
     * Caches no views, so bindItem looks up each child by id on every bind.
     */
    class TimeZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Inner, so it can read timeZoneList and finish the activity when a row is tapped.
     */
    inner class TimeZoneAdapter : RecyclerView.Adapter<TimeZoneViewHolder>() {
        override fun onBindViewHolder(holder: TimeZoneViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeZoneViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        private fun createItemViewHolder(parent: ViewGroup, viewType: Int): TimeZoneViewHolder {
            val view = LayoutInflater.from(this@TimeZoneListActivity).inflate(R.layout.item_device_time_zone, parent, false)
            return TimeZoneViewHolder(view)
        }

        override fun getItemCount(): Int {
            return timeZoneList.size
        }

        private fun bindItem(holder: TimeZoneViewHolder, i: Int) {
            val model = timeZoneList[i]
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = model.name
            // Uses the same sign rule as the detail screen: "3" shows as "+3". The data must parse
            // as an integer.
            holder.itemView.findViewById<TextView>(R.id.tv_zone).text = if (Integer.parseInt(model.data) > 0) "+" + model.data else model.data
            // The divider is hidden on the last row only. With 5 items, position 4 hides it.
            holder.itemView.findViewById<View>(R.id.view_gap).visibility = if (i != timeZoneList.size - 1) View.VISIBLE else View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
                val intent = Intent()
                // The "time" key must match the key TimeZoneActivity reads from the result.
                intent.putExtra("time", model.data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
