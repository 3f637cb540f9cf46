/*
 * Shows a help screen with a fixed list of question titles in a list that does not scroll by
 * itself. Tapping a title opens a dialog with its answer, and the share button hands off to
 * ShareHelper. onCreate inflates the layout into the inherited container. initViews then logs an
 * analytics event, fills helps and attaches an adapter that reads helps by position. The inner
 * HelpAdapter and its row listeners reach the activity's helps and showDialog through the
 * inner-class link.
 */
package com.alreza.main.ui.function.blelost

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.utils.`fun`.ShareHelper
import com.alreza.main.R

class BleLostHelpActivity : BaseMeActivity() {
    /**
     * Filled once in initViews before the adapter is attached; the item count and every bound row
     * come straight from this list.
     */
    private val helps = ArrayList<HelpItem>()
    /**
     * Created on the first share tap and reused for later taps.
     */
    private var shareHelper: ShareHelper? = null
    override fun onFunctionClick() {

    }

    // ========================= 生命周期及重写 =========================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_main_fun_blelost_help, container)

        initViews()
    }

    // ============================= 初始化 =============================
    private fun initViews() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_HELP")

        titleView.text = getString(R.string.common_txt_help)

        populateHelps()

        // Vertical scrolling is switched off here and nested scrolling below, so the list does not
        // scroll by itself.
        findViewById<RecyclerView>(R.id.rv_help).layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_help).adapter = HelpAdapter()
        findViewById<RecyclerView>(R.id.rv_help).isNestedScrollingEnabled = false

        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            shareApp()
        }
    }

    private fun shareApp() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_FUN_BLE_HELP_SHARE")

        // Builds the helper only once; every share tap after the first reuses it.
        if (shareHelper == null) {
            shareHelper = ShareHelper()
        }
        shareHelper!!.share(this)
    }

    private fun showDialog(item: HelpItem) {
        val builder = DialogBuilder(this).setTitle(item.title)
                .setMessage(item.desc).setPositiveText("好").setListener(DialogCallback())
        val dialog = builder.create()
        // setupViews runs after create() and before show(), so the views are set up before the
        // dialog appears.
        builder.setupViews()
        dialog.show()
    }

    private fun populateHelps() {
        // Appends five fixed title and answer pairs; calling populateHelps again would add
        // duplicate rows.
        helps.add(HelpItem("它是如何工作的？", "根据手机和蓝牙设备是否连接，智能地判断是否可能会脱离你的安全范围，或者找到此蓝牙设备。\n当您将蓝牙设备放到孩子身上，则此设备同时具备了帮助您寻找孩子的能力。"))
        helps.add(HelpItem("如何找到一个AirPod？", "如果您正在寻找单个AirPod,请将另一个放入AirPod机箱并关闭它。然后在5秒后重启此应用程序。\n如果您正在寻找两个AirPods,请忽略此说明。"))
        helps.add(HelpItem("为什么我看不到我的设备？", "有时并非所有蓝牙设备都在APP中可见，因为它们没开机，距离太远或者没有发送信号。"))
        helps.add(HelpItem("为什么数字不稳定？", "由于您和您的设备之间的连接距离和可能的障碍，显示的信号强度不稳定。"))
        helps.add(HelpItem("为什么我能看到未知设备？", "APP无法区分属于您或邻居的附近设备。这就是为什么你可能会看到未知设备的原因。"))
    }

    inner class HelpAdapter : RecyclerView.Adapter<HelpViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
            return inflateHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun getItemCount(): Int {
            return helps.size
        }

        private fun inflateHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed so the row gets fitting layout params.
            return HelpViewHolder(LayoutInflater.from(this@BleLostHelpActivity).inflate(R.layout.item_main_fun_blelost_help, parent, false))
        }

        private fun bindHolder(holder: HelpViewHolder, position: Int) {
            val help = helps[position]
            holder.itemView.findViewById<TextView>(R.id.tv_item).text = help.title

            // Hides the gap only under the last row. With five items, position 4 gets GONE and
            // positions 0–3 get VISIBLE. Both branches are set because recycled holders keep their
            // earlier visibility.
            if (position == helps.size - 1) {
                holder.itemView.findViewById<View>(R.id.view_gap).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.view_gap).visibility = View.VISIBLE
            }

            // The listener captures this position's item, so the dialog shows the title and answer
            // bound here.
            holder.itemView.setOnClickListener {
                showDialog(help)
            }
        }
    }

    class HelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Equality and hashCode both use title and desc, so two items with the same text compare
     * equal.
     */
    private class HelpItem(val title: String, val desc: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HelpItem) return false

            if (title != other.title) return false
            if (desc != other.desc) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            // Combines the two field hashes with the usual 31 multiplier, so swapping title and
            // desc gives a different hash.
            result = 31 * result + desc.hashCode()
            return result
        }

        override fun toString(): String {
            return "BleLostHelpModel(title=$title, desc=$desc)"
        }
    }

    /**
     * Negative clicks do nothing. Positive clicks dismiss the dialog, and a null dialog is skipped
     * by the safe call.
     */
    private class DialogCallback : DialogBuilder.DialogClickListener {

        override fun onNegativeClick(dialog: DialogBuilder?) {

        }

        override fun onPositiveClick(dialog: DialogBuilder?) {
            dialog?.dismiss()
        }
    }

}
