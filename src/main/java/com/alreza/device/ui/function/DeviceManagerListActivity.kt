/*
 * Lists the device members of a group and lets the group's creator remove one after a confirmation
 * dialog. start passes the group id, and initViews closes the screen when that id is empty. Each
 * onResume fetches the group again through getGroupInfo, works out whether the current user is the
 * creator, and refills memberList with members whose DType is 0, leaving out the current user. A
 * tap on a row goes to confirmRemove, which only the owner gets past. The dialog's positive button
 * calls deleteMember, which removes the row by uid once the server confirms. memberList is the
 * adapter's only data; each change is followed by a matching notify call.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.koushikdutta.async.http.AsyncHttpResponse
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.GroupModel
import com.alreza.common.db.model.MemberModel
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.group.GroupApi
import com.alreza.common.group.ImageController
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.preference.UserPreference
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CircleImageView
import com.alreza.device.R
import kotlinx.android.synthetic.main.xj_activity_device_manager_list.*

import org.json.JSONObject

class DeviceManagerListActivity : BaseMeActivity() {
    private lateinit var imageController: ImageController
    private lateinit var adapter: MemberAdapter
    /**
     * Group whose members are shown; an empty or missing value closes the screen in initViews.
     */
    private var groupId: String? = ""
    private lateinit var myUid: String
    /**
     * Backing list read by MemberAdapter; loadMembers and deleteMember change it only on the
     * main-thread callbacks.
     */
    private val memberList = ArrayList<MemberModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into the base activity's container instead of replacing the
        // content view.
        LayoutInflater.from(this)
            .inflate(R.layout.xj_activity_device_manager_list, container, true)
        initViews()
    }

    /**
     * Stays false until a group load succeeds, so taps made before then are ignored.
     */
    private var owner = false
    private fun initViews() {
        groupId = intent.getStringExtra("groupId")
        if (TextUtils.isEmpty(groupId)) {
            finish()
            return
        }
        imageController = ImageController.getInstance(this)
        titleView.setText(getString(R.string.xj_ctrl_member_list))
        adapter = MemberAdapter()
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter
        myUid = UserPreference.getInstance(this).userId()
    }

    override fun onResume() {
        super.onResume()
        // Loads on every resume, so the list is fetched again each time the screen returns to the
        // foreground.
        loadMembers()
    }

    private fun loadMembers() {
        showProgress(true)
        val mApi = GroupApi.getInstance(this)
        mApi.getGroupInfo(groupId, object : ResponseCallback<GroupModel>() {
            override fun onSuccess(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                data: GroupModel?,
                head: String?,
                body: String?
            ) {
                showProgress(false)
                // A null group gives null == myUid, which is false, so owner ends up false and the
                // tip is hidden.
                owner = data?.creator == myUid
                tv_tip.visibility = if (owner) View.VISIBLE else View.GONE
                data?.let {
                    if (data.Member != null) {
                        // The list is cleared only when a member list arrived; otherwise the
                        // earlier rows stay on screen.
                        memberList.clear()
                        // only devices (DType 0), excluding the current user
                        memberList.addAll(data.member.filter {
                            // Example: a member with DType 0 and another uid is kept; DType 0 with
                            // myUid is dropped; DType 1 is dropped whatever its uid.
                            if (it.DType != 0) {
                                false
                            } else {
                                myUid != it.uid
                            }
                        })
                        // The whole list was replaced, so every row is rebound.
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                message: String?,
                head: String?,
                body: String?
            ) {
                showProgress(false)
                ToastUtils.show(this@DeviceManagerListActivity, message)
            }
        })
    }

    private fun deleteMember(uid: String) {
        showProgress(true)
        GroupApi.getInstance(this).removeMember(groupId, uid, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                data: JSONObject?,
                head: String?,
                body: String?
            ) {
                showProgress(false)
                // The index is looked up when the response arrives, since a reload in between can
                // shift positions; with -1 nothing is removed.
                val index = indexOfMember(uid)
                if (index > -1) {
                    memberList.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            }

            override fun onFailure(
                e: Exception?,
                response: AsyncHttpResponse?,
                code: Int,
                message: String?,
                head: String?,
                body: String?
            ) {
                showProgress(false)
                ToastUtils.show(
                    this@DeviceManagerListActivity,
                    message
                )
            }
        })
    }

    /**
     * Linear scan that returns the first position whose uid matches, or -1 when none does.
     */
    private fun indexOfMember(uid: String): Int {
        var index = -1
        for (i in memberList.indices) {
            val item = memberList[i]
            if (item.uid == uid) {
                index = i
                break
            }
        }
        return index
    }

    private fun confirmRemove(uid: String) {
        // Non-owners get no dialog and no message; the tap does nothing.
        if (!owner) {
            return
        }
        DialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setMessage(getString(R.string.xj_tip_remove_member))
            .setOnDialogClickListener(object : DialogBuilder.DialogClickListener {
                override fun onPositiveClick(builder: DialogBuilder?) {
                    builder?.dismiss()
                    // The request is sent only after the positive button is pressed; the negative
                    // button just closes the dialog.
                    deleteMember(uid)
                }

                override fun onNegativeClick(builder: DialogBuilder?) {
                    builder?.dismiss()
                }
            })
            .create().show()
    }

    override fun onFunctionClick() {
    }

    /**
     * Holds no view references; onBindViewHolder looks the child views up on each bind.
     */
    class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class MemberAdapter : RecyclerView.Adapter<MemberViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val itemView =
                LayoutInflater.from(this@DeviceManagerListActivity)
                    .inflate(R.layout.xj_item_manager_list, parent, false)
            return MemberViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            val member = memberList[position]
            holder.itemView.findViewById<TextView>(R.id.tv_chat_name).text = member.name
            val imgID = member.imgID
            imageController.loadImage(
                imgID,
                holder.itemView.findViewById<CircleImageView>(R.id.iv_head)
            )
            // The listener is set again on each bind so a recycled row removes the member it now
            // shows, not an earlier one.
            holder.itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
                confirmRemove(member.UID)
            }
        }

        override fun getItemCount(): Int {
            return memberList.size
        }
    }

    companion object ManagerListLauncher {
        @JvmStatic
        fun start(act: Activity, gid: String) {
            val intent = Intent(act, DeviceManagerListActivity::class.java)
            intent.putExtra("groupId", gid)
            act.startActivity(intent)
        }
    }
}
