/*
 * Shows one device's call account: a header with avatar, name, id and balance, and two tabs that
 * list call records or recharge records fetched page by page through DeviceApi. Choosing a tab
 * sets listType, empties the shared items list, cancels both pending requests and asks for the
 * first page with cursor 0. Pulling up from the end asks for the next page, using the last item's
 * time as the cursor. Each reply appends to items, turns pulling on or off by page size, then
 * toggleFooter refreshes ListAdapter2, which picks its row type from the first element of items.
 */
package com.alreza.device.ui.im.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshRecyclerView
import com.koushikdutta.async.future.SimpleFuture
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.device.DeviceAdder
import com.alreza.common.group.ImageController
import com.alreza.common.model.device.DeviceModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.DateUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CircleImageView
import com.alreza.common.widget.MarqueeTextView
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import com.alreza.device.model.vedio.PayList
import com.alreza.device.model.vedio.PayModel
import com.alreza.device.model.vedio.RecordModel
import com.alreza.device.model.vedio.Records

class CallAccountActivity : BaseMeActivity() {


    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    companion object {
        private val TYPE_EMPTY = 0
        private val TYPE_RECORD = 1
        private val TYPE_PAY = 2

        /**
         * The model goes under the "MODEL" key that onCreate reads back. onCreate finishes at once
         * if the model is missing or its deviceID is empty, so callers must pass a model with a
         * deviceID.
         */
        fun launch(act: Activity, model: DeviceModel) {
            val intent = Intent(act, CallAccountActivity::class.java)
            intent.putExtra("MODEL", model)
            act.startActivity(intent)
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: ListAdapter2? = null
    private var deviceModel: DeviceModel? = null
    private var deviceApi: DeviceApi? = null
    /**
     * Both request handles are kept so that a tab switch or onDestroy can cancel a reply that is
     * still pending.
     */
    private var recordRequest: SimpleFuture<*>? = null
    private var payRequest: SimpleFuture<*>? = null
    /**
     * Shared by both loaders, the adapter and the pull-up cursor. It holds RecordModel rows,
     * PayModel rows or footerMarker.
     */
    private val items = ArrayList<Any>()
    /**
     * Set only by the two tab selectors. Pull-up reads it to choose which loader to call.
     */
    private var listType: Type = Type.RECORDLIST

    private enum class Type {
        RECORDLIST, PAYLIST
    }

    override fun onFunctionClick() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_call_account, container, true)
        deviceModel = intent.getParcelableExtra("MODEL")
        // Every later step uses deviceModel!! and its deviceID, so the screen closes here rather
        // than running without them.
        if (deviceModel == null || TextUtils.isEmpty(deviceModel!!.deviceID)) {
            finish()
            return
        }
        initViews()
        // The screen opens on the call-record tab, which also sends the first request.
        selectRecordTab()
    }

    private fun initViews() {
        deviceApi = DeviceApi.getInstance(this)
        titleView.setText(R.string.ctrl_call_account)
        findViewById<View>(R.id.ll_sign).visibility = View.VISIBLE
        ImageController.getInstance(this).loadImage(deviceModel!!.imgID, findViewById<CircleImageView>(R.id.iv_me_avatar))
        // Each header line is a grey label paragraph followed by the plain value. The balance goes
        // through formatPrice, so it is read as hundredths.
        findViewById<MarqueeTextView>(R.id.tv_me_nickname).text = Html.fromHtml("<p><font color=\"#787878\">" + getString(R.string.ctrl_user_name) + "</p>" + deviceModel!!.name)
        findViewById<TextView>(R.id.tv_me_id).text = Html.fromHtml("<p><font color=\"#787878\">" + getString(R.string.ctrl_user_id_me) + "</p>" + deviceModel!!.wid)
        findViewById<MarqueeTextView>(R.id.tv_me_sign).text = Html.fromHtml("<p><font color=\"#787878\">" + getString(R.string.ctrl_call_balance) + "</p>" + formatPrice(deviceModel!!.fee))
        recyclerView = findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).refreshableView
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.PULL_FROM_END)
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setOnRefreshListener(RefreshListener())
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.setHasFixedSize(true)
        adapter = ListAdapter2()
        recyclerView!!.adapter = adapter
        // This overrides the PULL_FROM_END set above, so pull-up stays off until a loader reply
        // holds a full page.
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.DISABLED)
        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
            sendRecharge()
        }
        findViewById<TextView>(R.id.tv_call_list).setOnClickListener {
            selectRecordTab()
        }
        findViewById<TextView>(R.id.tv_recharge_list).setOnClickListener {
            selectPayTab()
        }
    }

    /**
     * Only the pull-up callback does any work. Pull-down is empty, and the list is never put in a
     * mode that allows it.
     */
    private inner class RefreshListener : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
        override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
            // The cursor is the time of the last row. It is 0 when the list is empty or the last
            // element is footerMarker or a row of the other type, which is the same cursor as the
            // first page.
            val last = if (items.size == 0) null else items[items.size - 1]
            if (listType == Type.RECORDLIST) {
                loadRecords(if (last is RecordModel) last.time else 0)
            } else {
                loadPays(if (last is PayModel) last.time else 0)
            }

        }

        override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {

        }
    }

    /**
     * Shows progress and stores the handle in payRequest so a tab switch can cancel it. Rows are
     * appended, never replaced.
     */
    private fun loadPays(lastTime: Long) {
        showProgress(true)
        payRequest = deviceApi!!.getPayRecords(deviceModel!!.deviceID, lastTime, object : ResponseCallback<PayList>() {
            override fun onSuccess(exception: Exception?, response: AsyncHttpResponse?, code: Int, payList: PayList?, api: String, action: String) {
                showProgress(false)
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                // On a non-zero code or missing data nothing is appended, toggleFooter is not
                // called and the pull mode stays as it was.
                if (code == 0 && payList != null && payList.data != null) {
                    items.addAll(payList.data)
                    // A page of fewer than 20 rows is taken as the last one. For example, 12 rows
                    // turn pulling off, while exactly 20 turn it on for another page.
                    if (payList.data.size < 20) {
                        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.DISABLED)
                    } else {
                        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.PULL_FROM_END)
                    }
                    toggleFooter()
                }
            }

            // Besides the toast, pulling is switched off, so paging on this tab stops until a tab
            // is selected again.
            override fun onError(e: Exception?, response: AsyncHttpResponse?, errorCode: Int, err: String, api: String, action: String) {
                showProgress(false)
                ToastUtils.show(this@CallAccountActivity, err)
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.DISABLED)
            }
        })

    }

    /**
     * Does the same as loadPays, but for call records and the recordRequest handle.
     */
    private fun loadRecords(lastTime: Long) {
        showProgress(true)
        recordRequest = deviceApi!!.getCallRecords(deviceModel!!.deviceID, lastTime, object : ResponseCallback<Records>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, code: Int, records: Records?, api: String, action: String) {
                showProgress(false)
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                if (code == 0 && records != null && records.data != null) {
                    items.addAll(records.data)
                    if (records.data.size < 20) {
                        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.DISABLED)
                    } else {
                        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.PULL_FROM_END)
                    }
                    toggleFooter()
                }
            }

            override fun onError(e: Exception?, response: AsyncHttpResponse?, errorCode: Int, err: String, api: String, action: String) {
                showProgress(false)
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                ToastUtils.show(this@CallAccountActivity, err)
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setMode(PullToRefreshBase.Mode.DISABLED)
            }
        })

    }

    // Placeholder item that makes the adapter show the empty view
    private val footerMarker = Any()

    /**
     * When items is empty the marker is added, so getItemCount returns 1 and the adapter builds
     * the empty view. Otherwise the marker is removed only when it is not the first element.
     * Either way the whole adapter is redrawn.
     */
    private fun toggleFooter() {
        if (items.size == 0) {
            items.add(footerMarker)
        } else if (items[0] != footerMarker) {
            items.remove(footerMarker)
        }
        adapter!!.notifyDataSetChanged()
    }

    private fun sendRecharge() {
        // Hands the device id to DeviceAdder with the argument 1. Nothing on this screen is
        // refreshed afterwards.
        DeviceAdder.start(1, deviceModel!!.deviceID)
    }

    private fun selectRecordTab() {
        listType = Type.RECORDLIST
        findViewById<TextView>(R.id.tv_call_list).setBackgroundResource(R.color.grey)
        findViewById<TextView>(R.id.tv_recharge_list).setBackgroundResource(R.color.white)
        // The list is cleared and both requests are cancelled, so a late reply cannot append rows
        // of the other type or a second copy of the first page into this one.
        items.clear()
        adapter!!.notifyDataSetChanged()
        payRequest?.cancel()
        recordRequest?.cancel()
        loadRecords(0)
    }

    private fun selectPayTab() {
        listType = Type.PAYLIST
        findViewById<TextView>(R.id.tv_recharge_list).setBackgroundResource(R.color.grey)
        findViewById<TextView>(R.id.tv_call_list).setBackgroundResource(R.color.white)
        // Same reasoning as selectRecordTab: clear first, then cancel both requests.
        items.clear()
        adapter!!.notifyDataSetChanged()
        recordRequest?.cancel()
        payRequest?.cancel()
        loadPays(0)
    }

    inner class ListAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // The type comes from items[0] for every position, so the whole list is drawn as one
            // kind. footerMarker maps to TYPE_EMPTY. This is only called when items is non-empty,
            // because the item count equals items.size.
            return if (items[0] is RecordModel) TYPE_RECORD else if (items[0] is PayModel) TYPE_PAY else TYPE_EMPTY
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            if (type == TYPE_RECORD)
                // Record and pay rows share the item_vedio_pay layout. Their holders look up the
                // same five view ids.
                return RecordHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vedio_pay, parent, false))
            else if (type == TYPE_PAY) {
                return PayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vedio_pay, parent, false))
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_msg_empty, parent, false)
                view.findViewById<TextView>(R.id.tv_tip).setText(R.string.tip_call_no_rcord)
                val dm = DisplayMetrics()
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
                val height = view.height
                // The top padding is a quarter of the screen height minus the view's current
                // height. For example, a 1600 px screen and a 200 px view give 350 px.
                view.setPadding(0, (dm.heightPixels - height) / 4, 0, 0)
                return EmptyHolder(view)
            }
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is RecordHolder) {
                // The type check guards against a row whose class differs from the holder it was
                // given. Such a row is left with whatever text the holder already showed.
                val record = if (items[position] is RecordModel) items[position] as RecordModel else null
                if (record != null) {
                    // The stored time is multiplied by 1000 before formatting. The same scaling is
                    // used for pay rows.
                    holder.timeView!!.text = DateUtils.formatDateTime((record.time * 1000))
                    holder.nameView!!.text = record.name
                    holder.uidView!!.text = record.wid
                    holder.classView!!.text = buildCallText(record.act, record.vedio, record.min)
                    holder.priceView!!.text = formatPrice(record.waste)
                }
            } else if (holder is PayHolder) {
                val payModel = if (items[position] is PayModel) items[position] as PayModel else null
                if (payModel != null) {
                    holder.nameView!!.text = payModel.name
                    holder.uidView!!.text = payModel.wid
                    holder.timeView!!.text = DateUtils.formatDateTime(payModel.time * 1000)
                    // The amount is oFee / 1f to two decimals, with no division by 100 as in
                    // formatPrice. For example, oFee 50 shows as "50.00". The class line passes
                    // both fee and oFee to its format string.
                    holder.priceView!!.text = getString(R.string.ctrl_call_price, String.format("%.2f", payModel.oFee / 1f))
                    holder.classView!!.text = getString(R.string.ctrl_call_recharge_class, payModel.fee, payModel.oFee)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * act chooses the format string: 0 gives ctrl_call_time, and any other value gives
     * ctrl_call_rec_time. In both cases the arguments are the call kind (vedio 0 means audio,
     * otherwise video) and the formatted duration.
     */
    private fun buildCallText(act: Int, vedio: Int, min: Int): String {
        val res = if (act == 0) R.string.ctrl_call_time else R.string.ctrl_call_rec_time
        val args = if (act == 0) arrayOf(getString(if (vedio == 0) R.string.ctrl_call_type_audio else R.string.ctrl_call_type_vedio), formatDuration(min.toFloat())) else arrayOf(getString(if (vedio == 0) R.string.ctrl_call_type_audio else R.string.ctrl_call_type_vedio), formatDuration(min.toFloat()))
        return getString(res, *args)
    }

    inner class RecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: MarqueeTextView? = itemView.findViewById(R.id.tv_time)
        val nameView: MarqueeTextView? = itemView.findViewById(R.id.tv_name)
        val uidView: MarqueeTextView? = itemView.findViewById(R.id.tv_uid)
        val priceView: MarqueeTextView? = itemView.findViewById(R.id.tv_price)
        val classView: MarqueeTextView? = itemView.findViewById(R.id.tv_class)
    }

    inner class PayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: MarqueeTextView? = itemView.findViewById(R.id.tv_time)
        val nameView: MarqueeTextView? = itemView.findViewById(R.id.tv_name)
        val uidView: MarqueeTextView? = itemView.findViewById(R.id.tv_uid)
        val priceView: MarqueeTextView? = itemView.findViewById(R.id.tv_price)
        val classView: MarqueeTextView? = itemView.findViewById(R.id.tv_class)
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun formatDuration(min: Float): String {
        /**
         * Values up to and including 60 show as whole minutes, with the fraction cut off, so 59.9
         * shows as 59. Larger values split into hours and minutes, so 135 gives 2 and 15.
         */
        if (min <= 60) return min.toInt().toString() + getString(R.string.ctrl_time_m)
        else {
            var hour: Int = (min / 60).toInt()
            var minute = (min % 60).toInt()
            return String.format(getString(R.string.ctrl_time_h_m), hour, minute)
        }
    }

    private fun formatPrice(price: Int): String {
        // price is in hundredths. For example, 1234 becomes "12.34" before it goes into the
        // ctrl_call_price string.
        return getString(R.string.ctrl_call_price, String.format("%.2f", (price / 100f)))
    }

    override fun onDestroy() {
        // Both pending requests are cancelled before super.onDestroy, so no callback runs against
        // this screen once it is gone.
        payRequest?.cancel()
        recordRequest?.cancel()
        super.onDestroy()
    }

}
