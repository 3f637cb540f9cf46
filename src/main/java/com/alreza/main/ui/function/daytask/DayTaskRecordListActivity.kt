/*
 * Shows the user's coin exchange history as a list topped by a header row. initViews attaches the
 * adapter and calls loadRecords, which requests records from CoinController starting at startId
 * and hands the reply to showRecords. showRecords rebuilds recordList, puts a synthetic entry
 * whose uiType marks it as the header in front, and shows or hides the list. The adapter uses each
 * entry's uiType as its view type to choose between the record row and the title row.
 */
package com.alreza.main.ui.function.daytask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.CoinController
import com.alreza.common.model.coins.DayTaskRecordList
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R

class DayTaskRecordListActivity : BaseMeActivity() {
    /**
     * Passed as the starting point of the record request; nothing in this class changes it, so
     * every load asks from the same point.
     */
    private var startId = ""
    private lateinit var coinController: CoinController
    private val recordList = ArrayList<DayTaskRecordList.DayTaskRecordPart>()
    private lateinit var recordAdapter: RecordAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.main_activity_fun_day_task_records, container)
        initViews()
    }

    /**
     * The adapter is attached before loadRecords starts the request, which fills recordList in
     * its callback.
     */
    private fun initViews() {
        val context = this
        coinController = CoinController.getInstance(context)
        titleView.text = "兑换记录"

        recordAdapter = RecordAdapter()
        findViewById<RecyclerView>(R.id.rv_record).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_record).adapter = recordAdapter
        loadRecords()
    }

    override fun onFunctionClick() {
    }

    private fun showRecords(list: DayTaskRecordList?) {
        // Clearing first means a null reply leaves an empty adapter, while the RecyclerView keeps
        // whatever visibility it already had.
        recordList.clear()
        if (list != null) {
            recordList.addAll(list.data)


            // The header is added only when at least one record arrived; an empty reply hides the
            // list instead of showing a lone header.
            if (recordList.size > 0) {
                // Header row shown above the records
                val part = DayTaskRecordList.DayTaskRecordPart()
                // uiType 1 makes getItemViewType return a nonzero type, which onCreateViewHolder
                // maps to the title layout.
                part.uiType = 1
                // Example: a reply with three records yields a list of four, with the header at
                // position 0 and records at positions 1 to 3.
                recordList.add(0, part)
                findViewById<RecyclerView>(R.id.rv_record).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rv_record).visibility = View.GONE
            }
        }

        recordAdapter.notifyDataSetChanged()
    }


    private fun loadRecords() {
        showProgress(true)
        coinController.getDayTaskRecordList(
            startId,
            object : ResponseCallback<DayTaskRecordList>() {
                override fun onSuccess(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    res: DayTaskRecordList?,
                    resBody: String?,
                    resMsg: String?
                ) {
                    showProgress(false)
                    showRecords(res)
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
                    ToastUtils.show(this@DayTaskRecordListActivity, errorMsg)
                }

            })
    }


    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            val part = recordList[position]
            // Whatever uiType an entry carries becomes its view type; only 0 selects the record
            // layout.
            return part.uiType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any type other than 0, not just 1, falls through to the title layout.
            if (viewType == 0) {
                return RecordViewHolder(
                    LayoutInflater.from(this@DayTaskRecordListActivity).inflate(
                        R.layout.main_item_fun_day_task_records,
                        parent,
                        false
                    )
                )
            } else {
                return TitleViewHolder(
                    LayoutInflater.from(this@DayTaskRecordListActivity).inflate(
                        R.layout.main_item_fun_day_task_records_title,
                        parent,
                        false
                    )
                )
            }


        }

        override fun getItemCount(): Int {
            return recordList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Title holders get no binding and are shown exactly as inflated.
            if (holder is RecordViewHolder) {
                val part = recordList[position]
                holder.itemView.findViewById<TextView>(R.id.tv_time).text = part.time
                holder.itemView.findViewById<TextView>(R.id.tv_desc).text = part.desc

                // The divider is hidden only on the final row; in the four-entry example, position
                // 3 has no divider while positions 1 and 2 do.
                holder.itemView.findViewById<View>(R.id.view_split).visibility =
                    if (position == recordList.size - 1) View.GONE else View.VISIBLE
            }
        }

    }
}
