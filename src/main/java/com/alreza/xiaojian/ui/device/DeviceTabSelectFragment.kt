/*
 * Lists devices in a RecyclerView and reports the chosen one to a listener. The host pushes a list
 * through setDevices, which picks a device by uid (falling back to the first) and notifies the
 * listener. Tapping a row also stores its uid in DevicesInfoSP. setDevices must be called only
 * after onViewCreated, because the adapter is initialised there.
 */
package com.alreza.xiaojian.ui.device

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alreza.common.base.BaseFragment
import com.alreza.common.db.model.MemberModel
import com.alreza.common.device.DeviceAdder
import com.alreza.common.prefs.DevicesInfoSP
import com.alreza.common.group.ImageController
import com.alreza.common.widget.CircleImageView
import com.alreza.common.widget.MarqueeTextView
import com.alreza.main.ui.menu.add.ChooseAddTypeActivity
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main

class DeviceTabSelectFragment : BaseFragment<Main>() {

    private val deviceList = ArrayList<MemberModel>()
    private lateinit var adapter: DeviceAdapter
    private var onSelectListener: OnDeviceSelectListener? = null
    private lateinit var imageController: ImageController
    /**
     * Last chosen uid; it starts empty and is only written.
     */
    private var selectedUid: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xj_tab_device_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Fetched before the adapter exists, since binding rows needs it for loading images.
        imageController = ImageController.getInstance(activity)
        adapter = DeviceAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerview).apply {
            layoutManager = LinearLayoutManager(this@DeviceTabSelectFragment.activity)
            adapter = this@DeviceTabSelectFragment.adapter
        }
        view!!.findViewById<TextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ChooseAddTypeActivity.launch(this@DeviceTabSelectFragment.activity, "GZXJ", 0)
            }
        })
        view!!.findViewById<TextView>(R.id.tv_help).setOnClickListener(HelpClickListener)
    }

    /**
     * An empty list clears the rows and returns without notifying the listener, so the listener
     * keeps its previous device.
     */
    fun setDevices(list: ArrayList<MemberModel>, showUid: String) {
        deviceList.clear()
        deviceList.addAll(list)
        adapter.notifyDataSetChanged()
        if (deviceList.size == 0) {
            return
        }
        selectDevice(showUid)
    }

    fun selectDevice(uid: String) {
        // A missing or empty uid falls back to the first device. For list [A, B] and uid "C", A is
        // selected. The list must be non-empty, or deviceList[0] throws.
        var index = indexOfUid(uid)
        if (index == -1) {
            index = 0
        }
        // Unlike a row tap, this path does not save the uid to DevicesInfoSP.
        selectedUid = deviceList[index].uid
        onSelectListener?.onSelect(deviceList[index])
    }

    private fun indexOfUid(uid: String): Int {
        if (TextUtils.isEmpty(uid)) {
            return -1
        }
        val size = deviceList.size
        for (i in 0 until size) {
            val deviceModel = deviceList[i]
            // With duplicate uids, the first match wins.
            if (deviceModel.uid == uid) {
                return i
            }
        }
        return -1
    }

    fun setOnSelectListener(onSelectListener: OnDeviceSelectListener) {
        this.onSelectListener = onSelectListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The holder keeps no view references, so bind looks up the views each time.
     */
    private class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class DeviceAdapter : RecyclerView.Adapter<DeviceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.xj_item_tab_device, parent, false)
            return DeviceViewHolder(view)
        }

        override fun getItemCount(): Int {
            return deviceList.size
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val deviceModel = deviceList[position]
            imageController.loadImage(deviceModel.ImgID, holder.itemView.findViewById<CircleImageView>(R.id.iv_head))
            val tvName = holder.itemView.findViewById<MarqueeTextView>(R.id.tv_name)
            tvName.setText(deviceModel.name)
            // The click listener is reset on every bind and captures that row's model, so recycled
            // rows act on the device currently bound.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_item).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectedUid = deviceModel.uid
                    DevicesInfoSP.getInstance(activity).saveSelectedUid(selectedUid)
                    onSelectListener?.onSelect(deviceModel)
                }
            })
        }
    }

    /**
     * A stateless singleton, shared by every fragment instance.
     */
    private object HelpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            DeviceAdder.showHelp()
        }
    }

    interface OnDeviceSelectListener {
        fun onSelect(deviceModel: MemberModel)
    }
}
