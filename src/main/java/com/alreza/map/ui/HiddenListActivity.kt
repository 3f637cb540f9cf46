/*
 * Shows the members of a group, found by the "gid" intent extra, in a vertical list with the
 * current user's row first. initViews attaches the adapter before loading any data, then fills the
 * shared memberList and notifies the adapter. MemberAdapter reads memberList directly and uses the
 * ImageController for each row's icon. The activity is reached through the "/map/hiddenList" route
 * and closes itself when the group cannot be found.
 */
package com.alreza.map.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.MemberModel
import com.alreza.common.manager.DataManager
import com.alreza.common.manager.GroupManager
import com.alreza.common.group.ImageController
import com.alreza.common.widget.CircleImageView
import com.alreza.common.widget.MarqueeTextView
import com.alreza.map.R

@Route(path = "/map/hiddenList")
class HiddenListActivity : BaseMeActivity() {

    /**
     * Assigned at the start of initViews, before any row can be bound, so onBindViewHolder can use
     * it safely.
     */
    private lateinit var imageController: ImageController
    private var adapter: MemberAdapter? = null
    /**
     * Owned by the activity and read directly by MemberAdapter, so any change to it needs
     * notifyDataSetChanged to show.
     */
    private val memberList = ArrayList<MemberModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidden_list)
        initViews()
    }

    private fun initViews() {
        imageController = ImageController.getInstance(this)
        val gid = intent.getStringExtra("gid")
        findViewById<TextView>(R.id.tv_title_center).text = getString(R.string.map_ctrl_stealth_info)
        findViewById<View>(R.id.ib_back).setOnClickListener {
            finish()
        }
        adapter = MemberAdapter()
        // Inside run, adapter refers to the RecyclerView's own property, so the activity's field
        // must be qualified with this@HiddenListActivity.
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@HiddenListActivity)
            adapter = this@HiddenListActivity.adapter
        }
        // If no group matches gid, for example when the extra is absent, the activity finishes
        // with an empty list already attached.
        val groupModel = GroupManager.getInstance(this).getGroup(gid)
        if (groupModel == null) {
            finish()
            return
        }
        memberList.clear()
        // The current user's row is built from DataManager rather than from the group, and takes
        // its auth from the group, so its status label follows the group setting.
        memberList.add(MemberModel().apply {
            // The current user is listed first
            val dataManager = DataManager.getInstance(this@HiddenListActivity)
            name = dataManager.userName
            uid = dataManager.uid
            imgID = dataManager.imageId
            auth = groupModel.auth
        })
        // The list is cleared first, so calling initViews again does not duplicate the rows.
        memberList.addAll(groupModel.member)
        adapter?.notifyDataSetChanged()
    }

    override fun onFunctionClick() {

    }

    inner class MemberAdapter : RecyclerView.Adapter<MemberHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
            return MemberHolder(LayoutInflater.from(this@HiddenListActivity).inflate(R.layout.item_hidden_list, parent, false))
        }

        override fun getItemCount(): Int {
            return memberList.size
        }

        override fun onBindViewHolder(viewHolder: MemberHolder, position: Int) {
            val model = memberList[position]
            viewHolder.itemView.findViewById<MarqueeTextView>(R.id.tv_name).text = model.name
            imageController.loadImage(model.imgID, viewHolder.itemView.findViewById<CircleImageView>(R.id.iv_icon))
            // The status label is hidden only when auth equals 3; any other value shows it, for
            // example auth 0 gives VISIBLE.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_status).visibility = if (model.auth == 3) View.GONE else View.VISIBLE
        }
    }

    /**
     * The holder keeps only itemView, so each bind looks up its child views again with
     * findViewById.
     */
    class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object

}
