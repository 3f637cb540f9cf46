/*
 * Shows a pull-to-refresh list of lost-person entries fetched page by page through LostController,
 * and opens a publish screen or an entry's detail screen from it. loadData sends the current
 * lastTime cursor and, on success, either replaces lostModelList (no cursor) or appends to it,
 * then stores the next cursor from the response. The pull listener resets or keeps that cursor
 * before calling loadData, and the adapter reads lostModelList by position. The pull mode of the
 * refresh view changes with each outcome to allow or block further pulls.
 */
package com.alreza.discovery.ui.findlost

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.handmark.pulltorefresh.PullToRefreshBase
import com.handmark.pulltorefresh.PullToRefreshRecyclerView
import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.ImageController
import com.alreza.common.network.http.ApiCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.discovery.R
import com.alreza.discovery.controller.LostController
import com.alreza.discovery.model.LostListModel

class FindLostListActivity : BaseMeActivity() {

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: LostListAdapter
    private lateinit var lostController: LostController
    private lateinit var imageController: ImageController
    // Paging cursor from the last response; empty or null loads the first page
    private var lastTime: String? = null
    /**
     * Shared by loadData, which fills it, and LostListAdapter, which binds from it, so every
     * change here must be followed by an adapter notify call.
     */
    private val lostModelList = ArrayList<LostListModel.LostModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the screen layout into the base activity's container so its views exist before
        // initViews looks them up.
        layoutInflater.inflate(R.layout.activity_find_lost_list, container, true)
        initViews()
    }

    private fun initViews() {
        imageController = ImageController.getInstance(this)
        lostController = LostController.getInstance(this)

        functionView.text = "发布"
        functionView.visibility = View.VISIBLE
        titleView.text = "寻人"

        // The same pull view is looked up by id at each use rather than kept in a field.
        recyclerView = findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).refreshableView
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode = PullToRefreshBase.Mode.BOTH
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).setOnRefreshListener(RefreshListener())
        adapter = LostListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(false)
        recyclerView.adapter = adapter

        // Pulling stays off until the first response arrives; a successful response re-enables it,
        // and after an error it is re-enabled so the load can be retried.
        findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode = PullToRefreshBase.Mode.DISABLED
        // lastTime is still null here, so this first call fetches the first page.
        loadData()
    }

    private fun loadData() {
        lostController.requestLostList(lastTime, object : ApiCallback<LostListModel>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, data: LostListModel?, apiController: String, apiAction: String) {
                // Drops responses that arrive while the activity is closing, before any view is
                // touched.
                if (isFinishing) {
                    return
                }
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                // Only a non-empty page changes the list; a null or empty page falls through to
                // the mode change below.
                if (data != null && data.data != null && data.data!!.size > 0) {
                    if (TextUtils.isEmpty(lastTime)) {
                        lostModelList.clear()
                    }
                    // For example, with 10 rows already shown and a page of 10, start is 10 and
                    // rows 10 to 19 are reported as inserted.
                    val start = lostModelList.size
                    lostModelList.addAll(data.data!!)
                    // This test and the one above must run before lastTime is overwritten, or a
                    // first-page load would be treated as an append.
                    if (TextUtils.isEmpty(lastTime)) {
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyItemRangeInserted(start, lostModelList.size - start)
                    }
                    lastTime = data.lastTime
                    findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode = PullToRefreshBase.Mode.BOTH
                    return
                }
                // Nothing more to load: only pulling down to refresh stays possible
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode = PullToRefreshBase.Mode.PULL_FROM_START
            }

            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, statusCode: Int, err: String, apiController: String, apiAction: String) {
                // Skips all view updates when the pull view cannot be found.
                if (findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview) == null) {
                    return
                }
                findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).onRefreshComplete()
                // Only the start-up DISABLED state is lifted; after a failure any other mode, such
                // as PULL_FROM_START, is left as it was.
                if (findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode == PullToRefreshBase.Mode.DISABLED) {
                    findViewById<PullToRefreshRecyclerView>(R.id.pull_refresh_listview).mode = PullToRefreshBase.Mode.BOTH
                }
                // Shows the error text passed to the callback.
                ToastUtils.show(this@FindLostListActivity, err)
            }
        })
    }

    /**
     * Opens the publish screen when the title bar's function button is tapped.
     */
    override fun onFunctionClick() {
        startActivity(Intent(this, PublishLostActivity::class.java))
    }

    private inner class RefreshListener : PullToRefreshBase.OnRefreshListener2<RecyclerView> {

        // Pulling down reloads from the first page
        override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
            // TextUtils.isEmpty treats this empty string like the initial null, so the success
            // path clears the list and rebinds it.
            lastTime = ""
            loadData()
        }

        /**
         * Keeps the cursor from the last successful response, so the request asks for the page
         * after the rows already shown.
         */
        override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
            loadData()
        }
    }

    /**
     * Looks up each row view once per holder, so binding does not search the layout again.
     */
    private class LostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView : ImageView = itemView.findViewById(R.id.iv_img)
        val nameView :TextView = itemView.findViewById(R.id.tv_name)
        val sexView :TextView = itemView.findViewById(R.id.tv_sex)
        val timeView : TextView = itemView.findViewById(R.id.tv_time)
        val addressView : TextView = itemView.findViewById(R.id.tv_address)
        val descView : TextView = itemView.findViewById(R.id.tv_desc)
    }

    private inner class LostListAdapter : RecyclerView.Adapter<LostViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LostViewHolder {
            val view = LayoutInflater.from(this@FindLostListActivity).inflate(R.layout.item_find_lost, parent, false)
            return LostViewHolder(view)
        }

        override fun onBindViewHolder(holder: LostViewHolder, position: Int) {
            val lostModel = lostModelList[position]
            // The image field holds a comma-separated list; only the first one is shown
            val images = lostModel.img?.split(",")
            // split on a non-null string returns at least one element, so this check only skips
            // rows whose img is null; "a.jpg,b.jpg" loads "a.jpg".
            if (images != null && images.size > 0) {
                imageController.loadImage(images[0], holder.imageView)
            }
            holder.nameView.text = lostModel.name
            // A sex of 1 shows the first label; every other value, including 0, shows the second.
            holder.sexView.text = if (lostModel.sex == 1) "男" else "女"
            holder.timeView.text = lostModel.lTime
            holder.addressView.text = lostModel.lAddr
            holder.descView.text = lostModel.content
            // Set again on every bind, so a recycled row opens the entry now at its position and
            // not the one it showed before.
            holder.itemView.setOnClickListener {
                FindLostDetailActivity.start(this@FindLostListActivity, lostModel)
            }
        }

        override fun getItemCount(): Int = lostModelList.size
    }

}
