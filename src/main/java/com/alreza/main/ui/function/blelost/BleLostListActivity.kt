/*
 * Shows saved Bluetooth loss-alert devices and, while the scan-all switch is on, nearby unsaved
 * devices found by scanning. Saved entries are read from BleLostDao, and live changes arrive
 * through EventBus: BleLostModel readings update signal rates, BleMacEvent prunes devices no
 * longer reported, and BleStatusEvent applies saves, removals, renames and scan toggles. A Handler
 * starts the spinner and runs each rescan on the main thread. The two adapters hold the activity's
 * own saveList and scanList, so every in-place change must be followed by the matching notify
 * call. The switch dialog stores the chosen scan type and posts it as a BleStatusEvent, which this
 * activity also receives and applies.
 */
package com.alreza.main.ui.function.blelost

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.inuker.bluetooth.library.BluetoothClient
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseActivity
import com.alreza.common.base.BaseApplication
import com.alreza.common.bus.event.BleMacEvent
import com.alreza.common.bus.event.BleStatusEvent
import com.alreza.common.task.SyncManager
import com.alreza.common.db.DbCallback
import com.alreza.common.db.dao.BleLostDao
import com.alreza.common.db.model.BleLostModel
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.sp.UserSettingSP
import com.alreza.common.group.BleLostController
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R

import kotlinx.android.synthetic.main.activity_main_fun_blelost_list.*
import kotlinx.android.synthetic.main.item_main_fun_blelost.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import sun.blepal.exception.BlePalException

@Route(path = "/main/fun/bleLost")
class BleLostListActivity : BaseActivity() {

    private lateinit var bleLostDao: BleLostDao
    private lateinit var btScanBackTask: SyncManager
    private lateinit var userSettingSp: UserSettingSP

    /**
     * Each list is passed by reference to its adapter, so the lists are only ever mutated in place
     * and never reassigned.
     */
    private val saveList = ArrayList<BleLostModel>()
    private val scanList = ArrayList<BleLostModel>()

    private lateinit var saveAdapter: DeviceListAdapter
    private lateinit var scanAdapter: DeviceListAdapter
    private lateinit var mClient: BluetoothClient
    private var loadAnimator: ObjectAnimator? = null
    /**
     * Set when Bluetooth is already on at startup or after openBluetooth succeeds; decides whether
     * initViews loads devices right away.
     */
    private var isBleOpen: Boolean = false

    // 0: start the loading animation, 1: clear the scan results and scan again
    private val messageHandler = object : Handler() {
        // Created with the no-argument constructor while the activity is built, so messages run on
        // that thread's looper, the same thread that touches the lists and views.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Starts the spinner only when the animator exists and is not already running;
                    // a null animator skips it.
                    if (loadAnimator?.isRunning?.not() == true) {
                        loadAnimator?.start()
                    }
                }
                1 -> {
                    // Old results are dropped before each scan round, so a device that is not
                    // reported again does not stay listed.
                    scanList.clear()
                    scanAdapter.notifyDataSetChanged()
                    startScan()
                }
            }
        }
    }

    /**
     * Kept as a field so the dialog's cancel path can detach and reattach this same instance.
     */
    private val checkListener = object : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            showToggleDialog(isChecked)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_main_fun_blelost_list)
        initViews()
    }

    private fun initViews() {
        bleLostDao = BleLostDao.getInstance()
        mClient = BleLostController.getInstance().client
        btScanBackTask = SyncManager.getInstance()
        userSettingSp = UserSettingSP.getInstance()
        EventBus.getDefault().register(this)

        tv_title_center.text = getString(R.string.main_txt_ble_lost)
        tv_function.text = getString(R.string.common_txt_help)

        val type = userSettingSp.getBleScanType()
        // Only scan type 5 turns the switch on. It is set before the listener is attached below,
        // so restoring the state does not open the dialog.
        sv_all.isChecked = type == 5

        ib_back.setOnClickListener { finish() }
        tv_function.setOnClickListener { openHelp() }
        sv_all.setOnCheckedChangeListener(checkListener)

        saveAdapter = DeviceListAdapter(this, saveList, true)
        scanAdapter = DeviceListAdapter(this, scanList, false)
        // Both lists refuse vertical scrolling, so the RecyclerView itself never scrolls.
        rv_my.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_my.isNestedScrollingEnabled = false
        rv_other.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_other.isNestedScrollingEnabled = false
        // Item animations are off, so the frequent per-row rate updates redraw in place.
        rv_my.itemAnimator = null
        rv_other.itemAnimator = null

        rv_my.adapter = saveAdapter
        rv_other.adapter = scanAdapter

        // With Bluetooth off, the open prompt replaces the list and an analytics event is logged;
        // loading waits for the tv_open click.
        if (!mClient.isBluetoothOpened()) {
            view_open.visibility = View.VISIBLE
            view_list.visibility = View.GONE
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_NOT_OPEN_GUIDE")
        } else {
            view_open.visibility = View.GONE
            view_list.visibility = View.VISIBLE
            isBleOpen = true

        }
        tv_open.setOnClickListener {
            // If openBluetooth throws BlePalException, the error message is shown and the screen
            // closes.
            try {
                mClient.openBluetooth()
                view_open.visibility = View.GONE
                view_list.visibility = View.VISIBLE
                // Passing true delays the first scan by 5000 ms after Bluetooth is switched on.
                loadDevices(true)
                isBleOpen = true

            } catch (e: BlePalException) {
                ToastUtils.show(this, e.message)
                finish()
            }
        }

        // One full turn per 1500 ms, repeating without end until the activity is gone; it is
        // started through handler message 0.
        loadAnimator = ObjectAnimator.ofFloat(loadView, "rotation", 360f)
        loadAnimator?.repeatCount = 2
        loadAnimator?.repeatCount = ValueAnimator.INFINITE
        loadAnimator?.interpolator = LinearInterpolator()
        loadAnimator?.duration = 1500
        if (isBleOpen) {
            loadDevices(false)
        }
    }

    /**
     * Saved devices are fetched asynchronously, and the callback hops to the UI thread before
     * touching the list. Meanwhile the spinner is started. If the switch is off, the scan section
     * is hidden and no scan runs. Otherwise a scan starts at once, or 5000 ms later when openBle
     * is true. The DAO result and the scan messages are not ordered against each other.
     */
    private fun loadDevices(openBle: Boolean) {
        bleLostDao.getAll(object : DbCallback<List<BleLostModel>> {
            override fun onResult(data: List<BleLostModel>) {
                runOnUiThread {
                    saveList.clear()
                    saveList.addAll(data)
                    // An empty result hides the saved section, and which analytics event is sent
                    // depends on whether any saved device exists.
                    if (saveList.size == 0) {
                        tv_save_label.visibility = View.GONE
                        rv_my.visibility = View.GONE
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_NO_MY_DEVICE")
                    } else {
                        tv_save_label.visibility = View.VISIBLE
                        rv_my.visibility = View.VISIBLE
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_HAS_MY_DEVICE")
                    }
                    saveAdapter.notifyDataSetChanged()
                }
            }
        })
        messageHandler.sendEmptyMessage(0)
        if (!sv_all.isChecked) {
            setScanViewsVisibility(View.GONE)
            return
        }
        if (openBle) {
            messageHandler.sendEmptyMessageDelayed(1, 5000)
            return
        }
        messageHandler.sendEmptyMessage(1)
    }

    // 1: device saved, 2: device removed, 3: device renamed, 4: scanning off, 5: scanning on
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bTStatus(status: BleStatusEvent) {
        when (status.type) {
            1 -> {
                val m = status.model
                if (m != null) {
                    // The index is taken before the add, so it is the new last position; with 3
                    // saved devices, the new row is inserted at 3.
                    val insertIndex = saveList.size
                    saveList.add(m)
                    saveAdapter.notifyItemInserted(insertIndex)
                    tv_save_label.visibility = View.VISIBLE
                    rv_my.visibility = View.VISIBLE
                    // A device that was just saved is dropped from the scan results, so it appears
                    // in only one list.
                    val index = scanList.indexOfFirst { it.mac == status.model.mac }
                    if (index > -1) {
                        scanList.removeAt(index)
                        scanAdapter.notifyItemRemoved(index)
                    }
                }
            }
            2, 3 -> {
                // Removal and rename share the lookup by MAC; an unknown MAC is ignored.
                val index = saveList.indexOfFirst { it.mac == status.mac }
                if (index > -1) {
                    if (status.type == 2) {
                        saveList.removeAt(index)
                        saveAdapter.notifyItemRemoved(index)
                        // Removing the last saved device hides the whole saved section.
                        if (saveList.size == 0) {
                            tv_save_label.visibility = View.GONE
                            rv_my.visibility = View.GONE
                        }
                    } else {
                        saveList[index].name = status.name
                        saveAdapter.notifyItemChanged(index)
                    }
                }
            }
            4 -> {
                // Turning scanning off stops the background scan, empties the scan results and
                // resets saved rates to 0. Their rows then lose the nearby text and, for saved
                // rows, the enabled dot.
                btScanBackTask.stop()
                scanList.clear()
                scanAdapter.notifyDataSetChanged()
                setScanViewsVisibility(View.GONE)
                if (saveList.size > 0) {
                    saveList.forEach {
                        it.rate = 0
                    }
                    saveAdapter.notifyDataSetChanged()
                }
            }
            5 -> {
                // Turning scanning on queues a fresh scan through message 1 and shows the scan
                // section.
                messageHandler.sendEmptyMessage(1)
                setScanViewsVisibility(View.VISIBLE)
            }
        }
    }

    private fun setScanViewsVisibility(visibility: Int) {
        ll_scan_list.visibility = visibility
        rv_other.visibility = visibility
        tv_scan_tip.visibility = visibility
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bTHasMac(event: BleMacEvent) {
        // event.macs holds the MACs still reported; any listed device whose MAC is absent counts
        // as gone.
        val macsSave = saveList.filter { !event.macs.contains(it.mac) }
        val macsScan = scanList.filter { !event.macs.contains(it.mac) }
        // Gone saved devices keep their rows, but their rate drops to 0 and status and
        // lastLostTime are reloaded from the DAO, so the row can show how long ago the signal was
        // lost.
        macsSave.forEach {
            it.rate = 0
            val model = bleLostDao.findByMac(it.mac)
            it.status = model.status
            it.lastLostTime = model.lastLostTime
        }
        saveAdapter.notifyDataSetChanged()
        // Gone scanned devices are removed outright.
        scanList.removeAll(macsScan)
        scanAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bTReceive(device: BleLostModel) {
        // Readings with rate 0 are ignored, and all readings are ignored while the switch is off.
        if (device.rate != 0 && sv_all.isChecked) {
            val mac = device.mac
            val saveIndex = saveList.indexOfFirst { it.mac == mac }
            val scanIndex = scanList.indexOfFirst { it.mac == mac }
            // A saved device only gets its rate updated, and any copy of it in the scan list is
            // removed.
            if (saveIndex > -1) {
                saveList[saveIndex].rate = device.rate
                saveAdapter.notifyItemChanged(saveIndex)
                if (scanIndex > -1) {
                    scanList.removeAt(scanIndex)
                    scanAdapter.notifyItemRemoved(scanIndex)
                }
            } else {
                // An unknown device is appended, so its position is size - 1; a known one has its
                // rate updated in place.
                if (scanIndex < 0) {
                    scanList.add(device)
                    scanAdapter.notifyItemInserted(scanList.size - 1)
                } else {
                    scanList[scanIndex].rate = device.rate
                    scanAdapter.notifyItemChanged(scanIndex)
                }
            }
        }
    }

    private fun startScan() {
        btScanBackTask.scan(8)
    }

    /**
     * By the time this runs, the switch has already flipped. Confirming stores 5 (on) or 4 (off)
     * and posts that as a BleStatusEvent, which bTStatus applies. Cancelling flips the switch
     * back.
     */
    private fun showToggleDialog(enable: Boolean) {
        val builder = DialogBuilder(this)
        if (enable) {
            builder.setTitle(getString(R.string.main_txt_ble_lost_open_ble))
            builder.setMessage(getString(R.string.main_tip_ble_lost_open_ble))
        } else {
            builder.setTitle(getString(R.string.main_txt_ble_lost_close_ble))
            builder.setMessage(getString(R.string.main_tip_ble_lost_close_ble))
        }
        builder.setListener(object : DialogBuilder.DialogClickListener {
            override fun onPositiveClick(builder: DialogBuilder?) {
                builder?.dismiss()
                val type = if (enable) 5 else 4
                userSettingSp.setBleScanType(type)
                EventBus.getDefault().post(BleStatusEvent(type))
            }

            override fun onNegativeClick(builder: DialogBuilder?) {
                builder?.dismiss()
                // restore the previous state without triggering the dialog again
                sv_all.setOnCheckedChangeListener(null)
                sv_all.isChecked = !enable
                sv_all.setOnCheckedChangeListener(checkListener)
            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending messages are removed, so a queued or 5000 ms delayed rescan cannot run after the
        // views are gone.
        messageHandler.removeMessages(0)
        messageHandler.removeMessages(1)
        BaseApplication.getInstance().initMessageSync()
        EventBus.getDefault().unregister(this)
    }

    fun openHelp() {
        startActivity(Intent(this, BleLostHelpActivity::class.java))
    }

    /**
     * isSave marks the saved-device list; it controls the dot state and is passed to
     * BleLostInfoActivity.
     */
    class DeviceListAdapter(val context: Activity,
                            val list: ArrayList<BleLostModel>,
                            val isSave: Boolean) : RecyclerView.Adapter<DeviceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val convertView = LayoutInflater.from(context).inflate(R.layout.item_main_fun_blelost, parent, false)
            return DeviceViewHolder(convertView)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val model = list[position]
            holder.itemView.tv_rate.text = "${model.rate}%"
            holder.itemView.tv_name.text = model.name
            // The dot is always enabled for scanned rows, and for saved rows only while the rate
            // is above 0.
            holder.itemView.tv_dot.isEnabled = !isSave || model.rate > 0
            // A positive rate shows the nearby text. Otherwise, status 2 with a recorded lost time
            // shows the elapsed time, and any other case hides the description.
            if (model.rate > 0) {
                holder.itemView.tv_desc.text = "现在在你身旁"
                holder.itemView.tv_desc.visibility = View.VISIBLE
            } else {
                if (model.lastLostTime > 0L && model.status == 2) {
                    holder.itemView.tv_desc.text = formatLostTime(model.lastLostTime)
                    holder.itemView.tv_desc.visibility = View.VISIBLE
                } else {
                    holder.itemView.tv_desc.visibility = View.GONE
                }
            }
            // The divider gap is hidden under the last row only.
            if (position == list.size - 1) {
                holder.itemView.view_gap.visibility = View.GONE
            } else {
                holder.itemView.view_gap.visibility = View.VISIBLE
            }
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time rather than at bind time, so the click
                // resolves the row's current item after inserts or removals.
                BleLostInfoActivity.start(context, list[holder.adapterPosition], isSave)
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Elapsed time is truncated to whole minutes. Under 60 minutes it shows minutes, at least
         * 1, so 30 s gives 1. Otherwise it shows hours under 24, so 150 min gives 2 hours. Beyond
         * that it shows days, so 3000 min is 50 h, which gives 2 days. A lost time in the future
         * gives a negative count and also shows 1 minute.
         */
        private fun formatLostTime(lastLostTime: Long): String {
            val minite = (System.currentTimeMillis() - lastLostTime) / 1000 / 60
            if (minite < 60) {
                return "${if (minite >= 1) minite else 1}分钟前丢失信号"
            }
            val hour = minite / 60
            if (hour < 24) {
                return "${hour}小时前丢失信号"
            }
            return "${hour / 24}天前丢失信号"
        }
    }

    class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
