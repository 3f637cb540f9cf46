/*
 * Shows a group chat's member grid and lets the user clear that chat's history. onCreate reads the
 * group id from the "fid" extra, and initViews sets up the adapter and two local entries (the
 * current user and an add-member item) before it calls loadGroupInfo. When the request succeeds,
 * the callback stores the GroupModel and rebuilds memberList on the UI thread, and MemberAdapter
 * draws that list. memberList stays empty until group is set, so the adapter's group!! reads never
 * run on null. The clear button asks for confirmation, then clears the stored messages and
 * broadcasts "CHAT_CLEAR".
 */
package com.alreza.chat.ui.im.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.chat.R
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.GroupModel
import com.alreza.common.db.model.MemberModel
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.device.DeviceAdder
import com.alreza.common.group.ChatController
import com.alreza.common.group.GroupApi
import com.alreza.common.group.ImageController
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CustomGridView
import com.alreza.common.widget.MemberItemView

class IMChatInfoActivity : BaseMeActivity() {
    override fun onFunctionClick() {
    }

    /**
     * Taken from the "fid" extra and may be null if the extra is absent. It is passed unchanged to
     * getGroupInfo and clearMessages.
     */
    private var groupId: String? = null
    /**
     * Null until getGroupInfo returns a result, and assigned only inside the success callback,
     * right before memberList is filled.
     */
    private var group: GroupModel? = null
    private lateinit var groupController: GroupApi
    private lateinit var imageController: ImageController
    private lateinit var adapter: MemberAdapter
    /**
     * Rows shown by the grid, in this order: selfModel first, then the other members, then
     * addModel last.
     */
    private val memberList = ArrayList<MemberModel>()
    /**
     * Built from dataManager in initViews rather than from the server list, so the current user
     * always leads the grid.
     */
    private val selfModel = MemberModel()
    private val addModel = MemberModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_chat_info, container, true)
        groupId = intent.getStringExtra("fid")
        titleView.text = getString(R.string.ctrl_chat_info)
        initViews()
    }

    private fun initViews() {
        groupController = GroupApi.getInstance(this)
        imageController = ImageController.getInstance(this)
        // Must exist before loadGroupInfo runs, because updateMembers calls notifyDataSetChanged
        // on this lateinit field.
        adapter = MemberAdapter()
        (findViewById<View>(R.id.cgv) as CustomGridView).adapter = adapter
        // uid "1" marks the trailing "add member" item
        addModel.uid = "1"
        addModel.name = getString(R.string.ctrl_add_member)
        selfModel.uid = dataManager.getUid()
        selfModel.name = dataManager.getName()
        selfModel.tag = dataManager.getTag()
        selfModel.wid = dataManager.getWid()
        selfModel.imgID = dataManager.getImgId()
        selfModel.sim = dataManager.getSim()
        selfModel.vip = dataManager.getVip()
        findViewById<View>(R.id.tv_clear).setOnClickListener { confirmClearChat() }
        // Called last so that the adapter and both local entries are ready when the response
        // arrives.
        loadGroupInfo()
    }

    private fun sendClearBroadcast() {
        sendBroadcast(Intent("CHAT_CLEAR"))
    }

    fun confirmClearChat() {
        DialogBuilder(this).setTitle(getString(R.string.tips))
            .setMessage(getString(R.string.tip_whether_to_empty_all_chats))
            .setListener(object : DialogBuilder.DialogClickListener {
                override fun onPositiveClick(dialog: DialogBuilder) {
                    // Runs before the broadcast, so receivers of "CHAT_CLEAR" are only told after
                    // clearMessages has been called.
                    ChatController.getInstance(this@IMChatInfoActivity).clearMessages(groupId)
                    dialog.dismiss()
                    sendClearBroadcast()
                    ToastUtils.show(this@IMChatInfoActivity, R.string.tip_clear_sus)
                }

                override fun onNegativeClick(dialog: DialogBuilder) {
                    dialog.dismiss()
                }
            }).create().show()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same page name; the two strings must match.
        MobclickAgent.onPageStart("ACTION_HOME_CHAT_USER_INFO")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("ACTION_HOME_CHAT_USER_INFO")
    }


    private inner class MemberAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return memberList.size
        }

        override fun getItem(position: Int): Any {
            return memberList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Reuses the recycled view when there is one; the cast holds because every view this
            // adapter makes is a MemberItemView.
            convertView = if (convertView == null) {
                MemberItemView(this@IMChatInfoActivity)
            } else convertView as MemberItemView
            val model = memberList[position]
            convertView.setName(model.name)
            // The add-member entry uses a fixed drawable, and every other entry loads its own
            // imgID.
            if ("1" == model.uid) imageController.loadImage(R.drawable.icon_add_member, convertView.getImageView(2)) else imageController.loadImage(
                model.imgID, convertView.getImageView(2)
            )
            // The creator icon is set or cleared on every bind, so a recycled view never keeps the
            // previous row's icon.
            if (model.uid == group!!.creator) {
                convertView.showCreatorIcon()
            } else
                convertView.hideCreatorIcon()
            // Three targets: the add-member entry opens the add page, dType 1 opens device info,
            // and anything else opens member info with the creator flag.
            convertView.setOnMemberViewClickListener { v ->
                val memberModel = v.tag as MemberModel
                if ("1" == memberModel.uid)
                    DeviceAdder.openAddMember(group!!.gid, 0)
                else if (memberModel.dType == 1) DeviceAdder.openDeviceInfo(memberModel, group!!.gid) else DeviceAdder.openMemberInfo(
                    memberModel, group!!.gid, isCurrentUserCreator
                )
            }
            // Set on every bind, so the tag always holds this row's current model.
            convertView.tag = model
            // VIP badges are shown only when feature bit 0x10 is set
            convertView.setVip(model.vip == 1 && (AppRecord.featureFlags and 0x10) == 16)
            return convertView
        }
    }

    /**
     * Example: if the server returns [A, B, C] and A's uid is the current uid, the result is
     * [self, B, C, add]. A null or empty list gives [self, add].
     */
    private fun updateMembers(list: List<MemberModel>?) {
        memberList.clear()
        memberList.add(selfModel)
        if (list != null && list.size != 0) {
            for (model in list) {
                // Drops the server's copy of the current user, because selfModel already stands
                // for it.
                if (model.uid != dataManager.getUid()) {
                    memberList.add(model)
                }
            }
        }
        memberList.add(addModel)
        adapter.notifyDataSetChanged()
    }

    /**
     * Throws if group is null. It is read only from member clicks, which need rows, which exist
     * only after group is set.
     */
    private val isCurrentUserCreator: Boolean
        get() = group!!.creator == dataManager.getUid()

    private fun loadGroupInfo() {

        pendingRequests.add(groupController.getGroupInfo(groupId, object : ResponseCallback<GroupModel>() {
            override fun onSuccess(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                result: GroupModel?,
                apiController: String,
                apiAction: String
            ) {
                // A null result changes nothing: the grid stays empty and the screen stays open.
                if (result == null) return
                // Both fields are set on the UI thread because the adapter reads them while
                // drawing.
                runOnUiThread {
                    group = result
                    updateMembers(group!!.member)
                }
            }

            override fun onFailure(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                err: String?,
                apiController: String?,
                apiAction: String?
            ) {
                // On failure the error text is shown and the screen closes.
                runOnUiThread {
                    ToastUtils.show(this@IMChatInfoActivity, err)
                    finish()
                }
            }
        }))
    }
}
