/*
 * Shows a group's WiFi fences as a list and opens FenceWifiSettingActivity to add or edit one. The
 * group id and create flag come in as intent extras. They are read once in initViews and passed on
 * unchanged to every setting screen this list opens. Each time the screen resumes, loadFences asks
 * FenceController for the list, refills wifiList in place, and redraws the adapter and the empty
 * or list panel, so changes made on the setting screen appear on return. Adding a fence needs
 * location turned on and a current WiFi connection; otherwise a dialog names which one is missing.
 */
package com.alreza.main.ui.function.fencewifi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.WIFIFenceModel
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.group.FenceController
import com.alreza.common.model.Fence.FenceWifiListModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R
import kotlinx.android.synthetic.main.activity_main_fun_fence_wifi.*
import kotlinx.android.synthetic.main.item_main_fun_fence_wifi.view.*

@Route(path = "/main/wifiFanceManage")
class FenceWifiListActivity : BaseMeActivity() {

    // Shared by the activity and the inner adapter; it is cleared and refilled, never reassigned,
    // so the adapter always reads this same list.
    private var wifiList: ArrayList<WIFIFenceModel> = ArrayList()
    private lateinit var adapter: FenceWifiAdapter

    private var isCreate: Boolean = false
    // Overwritten in initViews with the "GID" extra and then only forwarded, to loadFenceList and
    // to the setting screen.
    private var gid: String? = ""
    private lateinit var fenceController: FenceController

    companion object {
        @JvmStatic
        fun start(act: Activity, gid: String, isCreate: Boolean) {
            // These extra keys must match the ones read in initViews and in
            // FenceWifiSettingActivity, which receives the same "isCreate" and "GID" values.
            act.startActivity(Intent(act, FenceWifiListActivity::class.java).apply {
                putExtra("isCreate", isCreate)
                putExtra("GID", gid)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_main_fun_fence_wifi, container)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refetches the list after the setting screen
        // finishes from an add, edit or delete.
        loadFences()
    }

    override fun onFunctionClick() {

    }

    private fun initViews() {
        fenceController = FenceController.getInstance(this@FenceWifiListActivity)
        isCreate = intent.getBooleanExtra("isCreate", false)
        gid = intent.getStringExtra("GID")

        tvTitle.text = getString(R.string.ctrl_fence_wifi_manage)

        adapter = FenceWifiAdapter()
        rv_wifi.layoutManager = LinearLayoutManager(this@FenceWifiListActivity)
        rv_wifi.adapter = adapter

        // wifiList is still empty at this point, so the empty panel shows, and the empty-page
        // event is logged, until the first load answers.
        updateEmptyState()

        tv_add.setOnClickListener {
            MobclickAgent.onEvent(this, "V6_ACTION_WIFI_FENCE_PAGE_ADD_CLICK")
            // Location is checked first, so with both location and WiFi off the user sees the
            // location dialog.
            if (!AppUtils.isLocationEnabled(this@FenceWifiListActivity)) {
                showDisabledDialog(false)
                return@setOnClickListener
            }

            if (AppUtils.getWifiInfo(this@FenceWifiListActivity) != null) {
                // Passing a null model makes the setting screen create a new fence instead of
                // editing one.
                FenceWifiSettingActivity.start(this@FenceWifiListActivity, null, gid!!, isCreate)
            } else {
                showDisabledDialog(true)
            }
        }
    }

    private fun updateEmptyState() {
        // Both branches log an analytics event, so every call, including the one after each load,
        // counts as a page view.
        if (wifiList.size == 0) {
            ll_data.visibility = View.GONE
            rl_empty.visibility = View.VISIBLE
            MobclickAgent.onEvent(this@FenceWifiListActivity, "V6_ACTION_WIFI_FENCE_EMPTY_PAGE")
        } else {
            rl_empty.visibility = View.GONE
            ll_data.visibility = View.VISIBLE
            MobclickAgent.onEvent(this@FenceWifiListActivity, "V6_ACTION_WIFI_FENCE_LIST_PAGE")
        }
    }

    // wifi picks the WiFi or the location texts; only the WiFi variant's positive button opens the
    // system WiFi settings, and the location variant just closes.
    private fun showDisabledDialog(wifi: Boolean) {
        val builder = DialogBuilder(this@FenceWifiListActivity)
                .setTitle(getString(if (wifi) R.string.ctrl_fence_wifi_discontent else R.string.ctrl_fence_location_discontent))
                .setMessage(getString(if (wifi) R.string.ctrl_fence_wifi_discontent_tip else R.string.ctrl_fence_location_discontent_tip))
                .setListener(object : DialogBuilder.DialogClickListener {
                    override fun onPositiveClick(dialog: DialogBuilder?) {
                        if (wifi) {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        }
                        dialog?.dismiss()
                    }

                    override fun onNegativeClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                    }
                })
        val dialog = builder.create()
        builder.prepare()
        dialog.show()
    }

    private fun loadFences() {
        fenceController.loadFenceList(gid, object : ResponseCallback<FenceWifiListModel>() {
            override fun onSuccess(error: Exception?, response: AsyncHttpResponse?, code: Int, model: FenceWifiListModel?, message: String?, extra: String?) {
                // A null model or null data leaves the list empty, which then switches to the
                // empty panel.
                wifiList.clear()
                model?.data?.let { wifiList.addAll(it) }
                adapter.notifyDataSetChanged()
                updateEmptyState()
            }

            // On failure the current list and panels stay as they were; only the server message is
            // shown.
            override fun onFailure(error: Exception?, response: AsyncHttpResponse?, code: Int, message: String?, extra: String?, extra_extra: String?) {
                ToastUtils.showToast(this@FenceWifiListActivity, message)
            }
        })
    }

    inner class FenceWifiAdapter : RecyclerView.Adapter<FenceWifiViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FenceWifiViewHolder {
            val itemView = LayoutInflater.from(this@FenceWifiListActivity).inflate(R.layout.item_main_fun_fence_wifi, parent, false)
            return FenceWifiViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: FenceWifiViewHolder, position: Int) {
            val model = wifiList[position]

            holder.itemView.tv_name.text = model.name
            holder.itemView.tv_wifi.text = model.wifi
            // The gap view is hidden only under the last row; with 3 fences, rows 0 and 1 show it
            // and row 2 does not.
            if (wifiList.size - 1 == position) {
                holder.itemView.view_gap.visibility = View.GONE
            } else {
                holder.itemView.view_gap.visibility = View.VISIBLE
            }

            // The listener is set again on every bind, so a recycled row opens the fence now at
            // its position.
            holder.itemView.setOnClickListener {
                FenceWifiSettingActivity.start(this@FenceWifiListActivity, model, gid!!, isCreate)
            }
        }

        override fun getItemCount(): Int {
            return wifiList.size
        }
    }

    // Holds no view fields; rows reach their child views through synthetic properties on itemView.
    class FenceWifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
