/*
 * Shows the members of one group at a time in a list, with previous/next buttons to move between
 * the groups the host passes in. The host calls setGroupList; resolveCurrentPosition then picks
 * the group index and loadGroup shows that group's cached data from OneGroupSP before fetching it
 * through GroupApi. showGroupData rebuilds memberList with the user's own entry first and pushes
 * it to SelectCallback. The adapter adds one add-member row after the members. The navigation
 * buttons are made unclickable while a fetch is pending and clickable again when it ends. The
 * views must exist before any data arrives: each entry point checks iv_pro for null and returns
 * early.
 */
package com.alreza.map.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseFragment
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.event.group.GroupJoinEvent
import com.alreza.common.bus.event.ImageChangeEvent
import com.alreza.common.db.model.GroupModel
import com.alreza.common.db.model.MemberModel
import com.alreza.common.device.DeviceAdder
import com.alreza.common.manager.DataManager
import com.alreza.common.prefs.FunPointSP
import com.alreza.common.prefs.MapPosSP
import com.alreza.common.prefs.OneGroupSP
import com.alreza.common.group.GroupApi
import com.alreza.common.group.ImageController
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.LogUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.common.widget.CircleImageView
import com.alreza.common.widget.MarqueeTextView
import com.alreza.map.R

import kotlinx.android.synthetic.main.fragment_select.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectFragment : BaseFragment<BaseMeActivity>() {

    /**
     * Receives member updates, row selections and close requests; until setListener is called,
     * every call through it is skipped.
     */
    private var listener: SelectCallback? = null

    private var groupList = ArrayList<GroupModel>()
    private var memberList = ArrayList<MemberModel>()
    /**
     * -1 means no group has been chosen yet; resolveCurrentPosition relies on it to restore the
     * group saved in MapPosSP on first use.
     */
    private var currentGroupPosition = -1

    private lateinit var adapter: MemberAdapter

    private lateinit var dataManager: DataManager
    private lateinit var groupController: GroupApi
    private lateinit var oneGroupSP: OneGroupSP
    private lateinit var imageController: ImageController
    /**
     * Built once in initViews and always put first in memberList by showGroupData, so list
     * position 0 is the current user.
     */
    private var selfMember: MemberModel? = null
    private lateinit var myUserId: String
    /**
     * Placeholder for the extra last row; getView checks its UID "-1" to draw the add icon instead
     * of a member image.
     */
    private val addMember = MemberModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)

        initViews()
    }

    private fun initViews() {
        imageController = ImageController.getInstance(activity)
        dataManager = DataManager.getInstance(activity)
        groupController = GroupApi.getInstance(activity)
        oneGroupSP = OneGroupSP.getInstance(activity)

        selfMember = MemberModel()
        selfMember?.setUID(dataManager.getId())
        selfMember?.setName(dataManager.getName())
        selfMember?.setImgID(dataManager.getImgID())

        myUserId = dataManager.getId()

        addMember.setUID("-1")
        addMember.setName(getString(R.string.map_ctrl_add_member))
        // Runs before any group list is set; with position -1 and an empty list, prev is enabled
        // (-1 != 0) and next is disabled (-1 == 0 - 1).
        updateNavButtons()
        adapter = MemberAdapter()
        list_view.let {
            it.adapter = adapter
            // The adapter has memberList.size + 1 rows, so position == memberList.size is the
            // add-member row; with no members loaded, position 0 is that row.
            it.setOnItemClickListener { parent, view, position, id ->
                // The row after the members is the add-member entry
                if (position == memberList.size) {
                    // Clamps the unresolved -1 so the list index below is valid.
                    if (currentGroupPosition < 0)
                        currentGroupPosition = 0
                    // Skips the add flow when no groups have been set.
                    if (groupList.size > currentGroupPosition) {
                        val group = groupList[currentGroupPosition]
                        DeviceAdder.start(group.getGID(), 0)
                        MobclickAgent.onEvent(activity, "V6_ACTION_MAP_SWITCH_ADD")
                    }
                } else {

                    if (position == 0) {
                        MobclickAgent.onEvent(activity, "V6_ACTION_MAP_SWITCH_ME")
                    } else {
                        MobclickAgent.onEvent(activity, "V6_ACTION_MAP_SWITCH_MEMBER")
                    }
                    // Passes the raw list position, which matches the list last sent through
                    // onMembersUpdated because self is at 0 in both.
                    listener?.onMemberSelected(position, true, false)
                }

            }
        }
        iv_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCloseRequested()
            }
        })
        iv_pro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(activity, "V6_ACTION_MAP_SWITCH_GROUP")
                // At the first group the index stays put, but the current group is still reloaded.
                if (currentGroupPosition > 0) {
                    currentGroupPosition--
                }
                updateNavButtons()
                // "-1" parses as position -1, so no member is preselected; updateUI true shows the
                // progress indicator.
                loadGroup("-1", true, false, false)
            }
        })

        iv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MobclickAgent.onEvent(activity, "V6_ACTION_MAP_SWITCH_GROUP")
                if (currentGroupPosition < groupList.size - 1) {
                    currentGroupPosition++
                }
                updateNavButtons()
                loadGroup("-1", true, false, false)
            }
        })

        // Consumes clicks on the root so they do not reach views underneath the panel.
        ll_select_root.setOnClickListener(NoOpClickListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun imageChange(resp: ImageChangeEvent) {
        // Only type 2 events are handled; they update memberList[0], the user's own entry, and an
        // empty list throws, which is caught here.
        if (resp.type == 2) {
            try {
                val member = memberList[0]
                member.setImgID(resp.imgID)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Not range-checked and does not refresh the nav buttons; loadGroup indexes groupList with
     * this value, so it must be a valid index.
     */
    fun setCurrentGroupPosition(currentGroupPosition: Int) {
        this.currentGroupPosition = currentGroupPosition
    }

    /**
     * Shows the group at currentGroupPosition. uid is a member uid or a list position as a string.
     * updateUI shows progress. forceUpdate is passed through to onMembersUpdated. When needUpdate
     * is true, only the cached data is shown and no request is made.
     */
    fun loadGroup(uid: String, updateUI: Boolean, forceUpdate: Boolean, needUpdate: Boolean) {
        if (groupList.size == 0)
            return
        // The synthetic view reference is null when the layout is not inflated, so this is the
        // guard that the view exists.
        if (iv_pro == null)
            return

        // Throws if currentGroupPosition is -1 or past the end; setGroupList resolves it before
        // calling here.
        val group = groupList[currentGroupPosition]

        // The GID stored in the tag is what resolveCurrentPosition uses to follow this group when
        // the list is replaced.
        tv_group_name.let {
            it.text = group.getGName()
            it.tag = group.getGID()
        }

        // Draws cached data at once and keeps its stored JSON string, or an empty string if there
        // is no cache, to compare with the response.
        val cacheData = loadCachedGroup(group, uid, forceUpdate)
        if (needUpdate)
            return

        // Stops group switching while the request is pending; the success, unchanged and failure
        // paths each make the buttons clickable again.
        setNavClickable(false)
        if (updateUI) {
            (activity as BaseMeActivity).updateProgress(false, true, "")
        }
        LogUtils.e("SelectFragment", "开始获取oneGroup")
        groupController.getOneGroup(group.getGID(),
                object : ResponseCallback<Any>() {

                    override fun onSuccess(error: Exception?, response: AsyncHttpResponse?, status: Int, data: Any?, msg: String?, detail: String?) {
                        onGroupLoaded(error, response, status, data as GroupModel?, msg, detail)
                    }

                    fun onGroupLoaded(error: Exception?, response: AsyncHttpResponse?, status: Int, model: GroupModel?, msg: String?, detail: String?) {
                        LogUtils.e("SelectFragment", "获取oneGroup成功")
                        // The response can arrive after the view is gone, so nothing is touched
                        // then.
                        if (iv_pro == null) {
                            return
                        }
                        if (updateUI) {
                            (activity as BaseMeActivity).showProgress(false)
                        }
                        // A group with more than one member marks the first social use, which is
                        // recorded once through FunPointSP.
                        if (model != null && model.getMember() != null && model.getMember().size > 1) {
                            val fp = FunPointSP.getInstance(activity)
                            if (fp.isSocialFirst()) {
                                FunPointSP.getInstance(activity).setSocialFirstDone()
                                MobclickAgent.onEvent(activity, "V6_ACTION_SOCIAL_FIRST")
                            }
                        }
                        // The serialized response is compared with the cached string; when there
                        // is no cache the string is empty, so the response is always drawn.
                        val newData = JSON.toJSONString(model)
                        if (cacheData == newData) {
                            LogUtils.e("SelectFragment", "获取oneGroup成功-> 与缓存数据一致，不用更新UI")
                            setNavClickable(true)
                            return
                        }
                        LogUtils.e("SelectFragment", "获取oneGroup成功-> 处理oneGroup数据")
                        // Draws the network data; nothing in this method writes it back to
                        // OneGroupSP.
                        showGroupData(group, model, uid, forceUpdate)
                    }

                    override fun onFailure(error: Exception?, response: AsyncHttpResponse?, status: Int, msg: String?, detail: String?, extra: String?) {
                        LogUtils.e("MapFragment", "获取oneGroup失败-->" + msg)
                        if (iv_pro == null) {
                            return
                        }
                        if (updateUI) {
                            (activity as BaseMeActivity).showProgress(false)
                        }
                        ToastUtils.show(activity, msg + "")
                        setNavClickable(true)
                    }
                })
    }

    private fun updateNavButtons() {
        // Enabled reflects the position, while clickable is toggled separately during fetches;
        // with one group, position 0 disables both buttons.
        iv_pro.isEnabled = currentGroupPosition != 0

        iv_next.isEnabled = currentGroupPosition != groupList.size - 1
    }

    private fun setNavClickable(isClickable: Boolean) {
        iv_pro.isClickable = isClickable
        iv_next.isClickable = isClickable
    }

    /**
     * Replaces the group list, chooses the group (groupId, or the current one when groupId is
     * empty), then loads it. The caller's updateUI goes into loadGroup's forceUpdate slot, and
     * progress is never shown from here.
     */
    fun setGroupList(list: ArrayList<GroupModel>?, groupId: String?,
                     uidOrPosition: String, updateUI: Boolean, needUpdate: Boolean) {
        if (list == null || iv_pro == null) {
            LogUtils.e("SelectFragment", "设置群列表数据给选择页面-> 页面布局为空 流程结束")
            return
        }
        LogUtils.e("SelectFragment", "设置群列表数据给选择页面")
        groupList = list
        resolveCurrentPosition(groupId)
        updateNavButtons()
        loadGroup(uidOrPosition, false, updateUI, needUpdate)
    }


    /**
     * Reloads the current group with forceUpdate set and no progress indicator.
     */
    fun reloadCurrentGroup() {
        loadGroup("-1", false, true, false)
    }

    /**
     * Picks currentGroupPosition: by the saved map group on first use, by the shown GID when
     * groupId is empty, or by groupId; any miss falls back to 0.
     */
    private fun resolveCurrentPosition(groupId: String?) {
        if (TextUtils.isEmpty(groupId)) {
            if (currentGroupPosition == -1) {
                // First run: restore the group saved for the map
                val ps = MapPosSP.getInstance(activity)
                val gid = ps.getGroupId()
                // A saved id of "0" selects the first group directly.
                when (gid) {

                    "0" -> currentGroupPosition = 0
                    else -> currentGroupPosition = findGroupIndex(gid)
                }
            } else {
                // Keep the group currently shown, following it if the list order changed
                // loadGroup stores the shown GID in this tag.
                val gid = tv_group_name.tag as? String
                // Fast path: the same index still holds the group that is shown.
                if (currentGroupPosition < groupList.size) {
                    val group = groupList[currentGroupPosition]
                    if (group.getGID().equals(gid)) {

                        return
                    }
                }
                val size = groupList.size
                // The shown group moved in the new list, so its new index is taken; if it is gone,
                // the first group is used.
                for (i in 0 until size) {
                    val group = groupList[i]
                    if (group.getGID().equals(gid)) {
                        currentGroupPosition = i
                        return
                    }
                }
                currentGroupPosition = 0
            }

        } else {
            // An explicit groupId wins; an unknown id falls back to the first group.
            val size = groupList.size
            for (i in 0 until size) {
                val group = groupList[i]
                if (group.getGID().equals(groupId)) {
                    currentGroupPosition = i
                    return
                }
            }
            currentGroupPosition = 0
        }
    }

    /**
     * Returns 0 rather than -1 on a miss, so a non-empty list always yields a usable index.
     */
    private fun findGroupIndex(gid: String): Int {
        val size = groupList.size
        for (i in 0 until size) {
            val group = groupList[i]
            if (group.getGID() == gid)
                return i
        }
        return 0
    }


    // Accepts either a list position or a member uid
    private fun parseMemberPosition(uidOrPosition: String): Int {
        // A numeric string is used as the position directly, e.g. "3" gives 3 and "-1" gives -1; a
        // uid made only of digits is also read this way.
        try {
            return Integer.parseInt(uidOrPosition)
        } catch (e: Exception) {

        }
        // Anything that is not a number is looked up as a member uid.
        return findMemberIndex(uidOrPosition)
    }

    /**
     * Returns -1 for an empty uid or when no member matches.
     */
    private fun findMemberIndex(uid: String?): Int {
        if (TextUtils.isEmpty(uid))
            return -1
        val size = memberList.size
        for (i in 0 until size) {
            val member = memberList[i]
            if (uid == member.getUID()) {
                return i
            }
        }
        return -1
    }

    /**
     * If OneGroupSP holds this group, it is drawn immediately and its stored string is returned
     * for loadGroup's comparison.
     */
    private fun loadCachedGroup(group: GroupModel, uidOrPosition: String, forceUpdate: Boolean): String {
        val model = oneGroupSP.getOneGroup(group.getGID())
        var cache: String = ""
        if (model != null) {
            LogUtils.e("SelectFragment", "显示oneGroup缓存数据")
            showGroupData(group, model, uidOrPosition, forceUpdate)
            cache = oneGroupSP.getOneGroupStr(group.getGID())
        }
        return cache
    }

    /**
     * Rebuilds memberList in place with self first, then the group's members, each stamped with
     * this group's GID.
     */
    private fun showGroupData(group: GroupModel, groupData: GroupModel?, uid: String, forceUpdate: Boolean) {
        if (iv_pro == null) {
            return
        }

        memberList.clear()
        // selfMember is set in initViews before any data can arrive.
        selfMember!!.gid = group.getGID()
        memberList.add(selfMember!!)
        if (groupData != null && groupData.getMember() != null) {
            for (m in groupData.getMember()) {
                m.gid = group.getGID()
            }
            memberList.addAll(groupData.getMember())
        }

        adapter.notifyDataSetChanged()


        // May be -1 when the uid matches no member.
        val position = parseMemberPosition(uid)

        // The listener gets the fragment's own memberList instance, which the next call here
        // clears and refills.
        listener?.onMembersUpdated(memberList, currentGroupPosition, position, forceUpdate)
        setNavClickable(true)
    }


    fun setListener(listener: SelectCallback) {
        this.listener = listener
    }

    /**
     * Mirrors the register call in onViewCreated.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberPos(resp: GroupJoinEvent) {
    }


    inner class MemberAdapter : BaseAdapter() {

        override fun getCount(): Int {
            // One extra row for the add-member entry.
            return memberList.size + 1
        }

        override fun getItem(position: Int): Any {
            // The add row has no model, so an empty string stands in.
            return if (position < memberList.size) memberList[position] else ""
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val holder: ViewHolder
            // New rows cache their child views in a ViewHolder stored in the row's tag; recycled
            // rows reuse it.
            if (convertView == null) {

                holder = ViewHolder()
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_fragment, null)
                holder.hardIcon = convertView!!.findViewById(R.id.iv_hard) as ImageView?
                holder.headImage = convertView.findViewById(R.id.iv_head) as CircleImageView?
                holder.meView = convertView.findViewById(R.id.tv_me) as TextView?
                holder.nameView = convertView.findViewById(R.id.tv_name) as MarqueeTextView?
                holder.tagView = convertView.findViewById(R.id.tv_tag) as MarqueeTextView?
                convertView.tag = holder
            } else {

                holder = convertView.tag as ViewHolder
            }
            // The last row shows the add-member entry
            var member= if (position < memberList.size) {
                memberList[position]
            } else {
                addMember
            }
            // Every field is set on each call so recycled rows never keep another member's values.
            holder.nameView?.text = member.getName()
            holder.tagView?.text = member.getTag()
            // The icon shows only when getDType() is 1.
            holder.hardIcon?.visibility = if (member.getDType() == 1) View.VISIBLE else View.GONE
            // Marks the current user's row; addMember's "-1" never matches.
            holder.meView?.visibility = if (member.getUID().equals(myUserId)) View.VISIBLE else View.GONE
            holder.tagView?.visibility = if (TextUtils.isEmpty(member.getTag())) View.GONE else View.VISIBLE
            // The add-member row gets a fixed drawable; member rows load their image by id.
            if (member.getUID().equals("-1")) {
                imageController.displayDrawable(R.drawable.map_icon_add_member, holder.headImage)
            } else {
                imageController.displayImage(member.getImgID(), holder.headImage)
            }

            return convertView
        }
    }

    /**
     * Fields stay null when the row layout lacks a view, and getView skips those with safe calls.
     */
    private class ViewHolder {
        var nameView: TextView? = null
        var tagView: TextView? = null
        var meView: TextView? = null
        var headImage: ImageView? = null
        var hardIcon: ImageView? = null
    }


    interface SelectCallback {
        /**
         * members always has self at index 0; memberPosition is -1 when no member was matched.
         */
        fun onMembersUpdated(members: List<MemberModel>, groupPosition: Int, memberPosition: Int, updateLocation: Boolean)

        fun onCloseRequested()

        fun onMemberSelected(memberPosition: Int, updateAddress: Boolean, asHard: Boolean)
    }
}
