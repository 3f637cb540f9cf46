/*
 * Shows goods that can be bought with coins, along with the user's coin total, and lets the user
 * exchange one item. onCreate inflates the layout into the base container. initViews then wires
 * the RecyclerView and calls loadMarketList, which asks CoinController for the list and, on
 * success, fills marketList and the coin label. Tapping an item's control opens a confirm dialog,
 * and confirming calls exchangeCoins. On success that lowers the locally kept coinCount and shows
 * a message; otherwise it shows the balance dialog. The toolbar function button opens the exchange
 * record screen.
 */
package com.alreza.main.ui.function.daytask

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.CoinController
import com.alreza.common.group.ImageController
import com.alreza.common.model.coins.DayTaskMarketList
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R
import com.alreza.main.ui.dialog.coins.CoinBalanceDialog
import com.alreza.main.ui.dialog.coins.ExchangeConfirmDialog
import com.alreza.main.ui.dialog.coins.MessageDialog
import org.json.JSONObject

class DayTaskMarketActivity : BaseMeActivity() {
    /**
     * Coin total last received from the server, lowered locally after each successful exchange so
     * the label updates without reloading the list.
     */
    private var coinCount = 0
    private lateinit var coinController: CoinController
    private lateinit var imageController: ImageController
    /**
     * Backing list the adapter reads; it is cleared and refilled in place, never reassigned, so
     * the adapter always sees the same instance.
     */
    private val marketList = ArrayList<DayTaskMarketList.DayTaskMarketPart>()
    private lateinit var marketAdapter: MarketAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.main_activity_fun_day_task_market, container)
        initViews()
    }

    private fun initViews() {
        titleView.text = "金币商城"
        functionView.text = "兑换记录"
        functionView.visibility = View.VISIBLE
        val context = this
        coinController = CoinController.getInstance(context)
        imageController = ImageController.getInstance(context)
        // The adapter must exist before loadMarketList runs, because the success callback calls
        // notifyDataSetChanged on it.
        marketAdapter = MarketAdapter()
        findViewById<RecyclerView>(R.id.rv_market).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_market).adapter = marketAdapter
        loadMarketList()
    }

    override fun onFunctionClick() {
        startActivity(Intent(this, DayTaskRecordListActivity::class.java))
    }

    private fun showMarketList(list: DayTaskMarketList?) {
        if (list != null) {
            // A null result skips this block, so the previous list and total stay on screen.
            coinCount = list.allCoins
            findViewById<TextView>(R.id.tv_coin).text = list.allCoins.toString()
            marketList.clear()
            marketList.addAll(list.data)
            marketAdapter.notifyDataSetChanged()
        }
    }

    private fun showExchangeDialog(part: DayTaskMarketList.DayTaskMarketPart) {
        // The item's price and description are passed as text, and the listener captures part so
        // the confirmed exchange is for the item that was tapped.
        ExchangeConfirmDialog(this, part.coins.toString(), part.desc, object : ExchangeConfirmDialog.OnConfirmListener {
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                exchangeCoins(part)
            }
        }).build().show()
    }

    private fun showBalanceDialog() {
        // The balance shown is whatever the coin label currently reads, which includes local
        // deductions made since the list loaded.
        CoinBalanceDialog(this, findViewById<TextView>(R.id.tv_coin).text.toString()).build().show()
    }

    private fun showMessageDialog(message: String?) {
        MessageDialog(this, message).build().show()
    }

    private fun loadMarketList() {
        showProgress(true)
        coinController.getDayTaskMarketList(object : ResponseCallback<DayTaskMarketList>() {
            override fun onSuccess(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                res: DayTaskMarketList?,
                resBody: String?,
                resMsg: String?
            ) {
                showProgress(false)
                showMarketList(res)
            }

            override fun onFailure(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                errorMsg: String?,
                errorBody: String?,
                errorCode: String?
            ) {
                showProgress(false)
                ToastUtils.show(this@DayTaskMarketActivity, errorMsg)
            }
        })
    }

    private fun exchangeCoins(part: DayTaskMarketList.DayTaskMarketPart) {
        showProgress(true)
        coinController.exchangeDayTaskGoods(part._id, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                result: JSONObject?,
                resBody: String?,
                resMsg: String?
            ) {
                showProgress(false)
                // If result is null the safe call yields null; org.json's optInt gives 0 when
                // Status is missing or not convertible to a number, so such a reply counts as
                // success.
                val status = result?.optInt("Status")
                // Any nonzero Status, or no result at all, is treated as a refused exchange and
                // answered with the balance dialog.
                if (status == null || status != 0) {
                    showBalanceDialog()
                } else {
                    if (findViewById<TextView>(R.id.tv_coin) != null) {
                        // Example: with coinCount 100 and an item costing 30, the label becomes
                        // 70; the list itself is not reloaded.
                        coinCount -= part.coins
                        findViewById<TextView>(R.id.tv_coin).text = coinCount.toString()
                    }
                    showMessageDialog(part.desc)
                }
            }

            override fun onFailure(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                errorMsg: String?,
                errorBody: String?,
                errorCode: String?
            ) {
                showProgress(false)
                ToastUtils.show(this@DayTaskMarketActivity, errorMsg)
            }
        })
    }

    class MarketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class MarketAdapter : RecyclerView.Adapter<MarketViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketViewHolder {
            // Each row is inflated against parent for its layout params but not attached, as
            // RecyclerView requires.
            return MarketViewHolder(
                LayoutInflater.from(this@DayTaskMarketActivity).inflate(
                    R.layout.main_item_fun_day_task_market,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return marketList.size
        }

        override fun onBindViewHolder(holder: MarketViewHolder, position: Int) {
            // part is captured by the click listener set below; rebinding a recycled holder
            // replaces that listener, so a tap always refers to the item now shown.
            val part = marketList[position]
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = part.desc
            holder.itemView.findViewById<TextView>(R.id.tv_coin).text = part.coins.toString()
            val imageUrl = part.imgUrl
            // Image fetching is delegated to ImageController, with this row's icon view as the
            // target.
            imageController.loadImage(imageUrl, holder.itemView.findViewById<ImageView>(R.id.iv_icon))
            holder.itemView.findViewById<TextView>(R.id.tv_ctrl).setOnClickListener { v ->
                showExchangeDialog(part)
            }
        }

    }
}
