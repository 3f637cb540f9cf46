/*
 * Shows a list of either contact members or groups, chosen by the integer "from" extra that
 * initView reads once; a zero or missing extra closes the screen straight away. That mode sets the
 * title, the header and the function button, and onResume reloads the matching data from
 * ContactDao whenever the screen comes back to the foreground. The DAO callbacks copy the results
 * into the shared items list on the UI thread and notify the inner adapter, which casts each item
 * back to GroupModel or MemberModel according to the same mode. Tapping a group row either opens a
 * chat or, in choose mode, hands the group's id and name back to the caller as the activity
 * result.
 */
package com.alreza.chat.ui

import android.app.Activity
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
import com.alibaba.android.arouter.facade.annotation.Route
import com.alreza.chat.R
import com.alreza.chat.ui.im.chat.IMChatActivity
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.DbCallback
import com.alreza.common.db.dao.ContactDao
import com.alreza.common.db.model.GroupModel
import com.alreza.common.db.model.MemberModel
import com.alreza.common.device.DeviceAdder
import com.alreza.common.prefs.MapPosSP
import com.alreza.common.group.ImageController
import com.alreza.common.utils.LogUtils
import kotlinx.android.synthetic.main.activity_chat_list.*

@Route(path = "/chat/chatList")
class ChatListActivity : BaseMeActivity() {

    lateinit var imageController: ImageController
    lateinit var allInfoDao: ContactDao
    var fromType = 0
        private set
    var adapter: ChatListAdapter? = null
        private set
    // Holds MemberModel values in device mode and GroupModel values in the group modes;
    // onBindViewHolder casts by fromType, so an item of the other kind here would throw
    // ClassCastException.
    val items = mutableListOf<Any>()

    companion object {

        // These values travel as the "from" extra; 0 matches none of them and makes initView
        // finish the activity.
        private var typeDevice = 1 // 来自设备
        private var typeGroup = 2 // 来自群组
        private var typeChooseGroup = 3 // 选择群组

        fun getTypeDevice(): Int = ChatListActivity.typeDevice

        fun getTypeGroup(): Int = ChatListActivity.typeGroup

        fun getTypeChooseGroup(): Int = ChatListActivity.typeChooseGroup

        // Uses startActivity and sets no "title" extra, so choose-group mode opened this way shows
        // the default title.
        fun start(act: Activity, fromType: Int) {
            act.startActivity(
                Intent(act, ChatListActivity::class.java)
                    .putExtra("from", fromType)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content goes inside the base class's container, and the synthetic views that
        // initView touches are only present after this inflate.
        layoutInflater.inflate(R.layout.activity_chat_list, container, true)
        initView()
    }

    private fun initView() {

        imageController = ImageController.getInstance(this@ChatListActivity)
        allInfoDao = ContactDao.getInstance()
        fromType = intent.getIntExtra("from", 0)

        // The return after finish skips all view and adapter setup for an unknown mode.
        if (fromType == 0) {
            finish()
            return
        }

        functionButton.visibility = View.VISIBLE

        if (fromType == ChatListActivity.typeDevice) { // 来自设备
            functionButton.setImageDrawable(resources.getDrawable(R.drawable.chat_icon_title_add_device))
            titleView.text = getString(R.string.chat_ctrl_my_device)
            tv_list_name.text = getString(R.string.chat_ctrl_device)
        } else if (fromType == ChatListActivity.typeGroup) { // 来自群组
            functionButton.setImageDrawable(resources.getDrawable(R.drawable.chat_icon_title_add))
            titleView.text = getString(R.string.chat_ctrl_my_group)
            tv_list_name.text = getString(R.string.chat_ctrl_group_chat)
        } else if (fromType == ChatListActivity.typeChooseGroup) { // 选择群组
            functionButton.visibility = View.GONE
            val title = intent.getStringExtra("title")
            // An empty or missing "title" extra falls back to the default choose-group string.
            titleView.text = if (TextUtils.isEmpty(title)) getString(R.string.common_tip_choose_group) else title
            tv_list_name.visibility = View.GONE
        }

        adapter = ChatListAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this@ChatListActivity)
        recyclerview.adapter = adapter
    }

    // Loading here rather than in onCreate refreshes the list after returning from screens that
    // add devices or groups.
    override fun onResume() {
        super.onResume()
        if (fromType == ChatListActivity.typeDevice)
            loadMembers()
        else
            if (fromType == ChatListActivity.typeGroup || fromType == ChatListActivity.typeChooseGroup)
                loadGroups()
    }

    // The button is hidden in choose mode, so the else branch is reached only in group mode.
    override fun onFunctionClick() {
        if (fromType == ChatListActivity.typeDevice)
            loadPosition()
        else {
            DeviceAdder.addGroup(2)
        }
    }

    private fun loadMembers() {
        allInfoDao.loadMembers(object : DbCallback<List<MemberModel>?> {
            override fun onResult(members: List<MemberModel>?) {
                LogUtils.d("ChatListActivity", members?.size.toString())
                // Both the mutation of items and the notify run on the main thread, where the
                // RecyclerView reads items.
                runOnUiThread {
                    // A null or empty result leaves items as they were, so the previous entries
                    // stay on screen.
                    if (members != null && members.size > 0) {
                        items.clear()
                        items.addAll(members)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }


    private fun loadGroups() {
        allInfoDao.loadGroups(object : DbCallback<List<GroupModel>?> {
            override fun onResult(groups: List<GroupModel>?) {
                runOnUiThread {
                    if (groups != null && groups.size > 0) {
                        items.clear()
                        items.addAll(groups)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    private fun loadPosition() {

        val cameraBean = MapPosSP.getInstance(this@ChatListActivity)
        DeviceAdder.addDevice(cameraBean!!.getGroupId(), 2)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 with RESULT_OK is taken to carry a group id under "GID", the same key
        // that choose mode sets, and a device is added to that group.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            DeviceAdder.addDevice(data!!.getStringExtra("GID"), 2)
        }
    }


    inner class ChatListAdapter : RecyclerView.Adapter<ChatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
            val view =
                LayoutInflater.from(this@ChatListActivity).inflate(R.layout.item_chat_list, parent, false)
            return ChatViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
            if (fromType == ChatListActivity.typeGroup
                || fromType == ChatListActivity.typeChooseGroup
            ) {
                // Group and choose modes share this row layout; only the click action differs
                // between them.
                val chatModel = items[position] as GroupModel
                holder.nameView?.text = chatModel.gName
                imageController.loadImage(R.drawable.chat_icon_group, holder.avatarView)
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (fromType == ChatListActivity.typeGroup) {
                            IMChatActivity.launch(
                                this@ChatListActivity,
                                chatModel.gid,
                                chatModel.gName,
                                1,
                                true
                            );
                        } else {
                            // In choose mode the GID and GNAME extras become the result for
                            // whichever activity started this one for a result.
                            val intent = Intent()
                            intent.putExtra("GID", chatModel.gid)
                            intent.putExtra("GNAME", chatModel.gName)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                    }
                })
            } else if (fromType == ChatListActivity.typeDevice) {

                val model = items[position] as MemberModel
                holder.nameView?.text = model.name
                imageController.loadImage(model.imgID, holder.avatarView)
                holder.itemView.setOnClickListener { DeviceAdder.openMember(model, model.gid) }
            }
            // Hides the divider on the last row only; for example, with 3 items, position 2 gets
            // GONE and positions 0 and 1 stay VISIBLE.
            holder.gapView?.visibility = if (position == items.size - 1) View.GONE else View.VISIBLE
        }
    }

    // The views are nullable because findViewById returns null when the item layout lacks that id,
    // and the safe calls in onBindViewHolder then skip them.
    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView? = itemView.findViewById(R.id.iv_head)
        val nameView: TextView? = itemView.findViewById(R.id.tv_chat_name)
        val gapView: View? = itemView.findViewById(R.id.view_gap)
    }
}
