package com.alreza.xiaojian.ui.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.alreza.common.api.client.ApiClient
import com.alreza.common.base.BaseFragment
import com.alreza.common.db.dao.ContactDao
import com.alreza.common.db.model.MemberModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.preference.UserPreference
import com.alreza.common.prefs.DevicesInfoSP
import com.alreza.xiaojian.R
import com.alreza.xiaojian.ui.Main
import com.koushikdutta.async.http.AsyncHttpResponse
import org.json.JSONArray

/** Main's device tab: the members and devices of the user's groups; the selected one opens on the map. */
@Route(path = "/xj/device")
class DeviceTabFragment : BaseFragment<Main>(), DeviceTabSelectFragment.OnDeviceSelectListener {

    private val selectFragment = DeviceTabSelectFragment()
    private var selected: MemberModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.xj_tab_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectFragment.setOnSelectListener(this)
        childFragmentManager.beginTransaction().replace(R.id.fl_devices, selectFragment).commit()
        view.findViewById<View>(R.id.ll_selected).setOnClickListener { selected?.let { MapActivity.launch(requireActivity(), it) } }
        loadDevices()
    }

    /** Each group of the user with its members, each member with its last position. */
    private fun loadDevices() {
        ApiClient.getInstance(context).post("group/list", JSONArray::class.java, object : ResponseCallback<JSONArray>() {
            override fun onSuccess(e: Exception?, response: AsyncHttpResponse?, status: Int, data: JSONArray?, msgId: String?, msg: String?) {
                val members = ArrayList<MemberModel>()
                for (i in 0 until (data?.length() ?: 0)) {
                    val group = data!!.getJSONObject(i)
                    val groupMembers = JSON.parseArray(group.getJSONArray("Member").toString(), MemberModel::class.java)
                    ContactDao.getInstance().saveGroup(group.getString("GID"), group.optString("GName"),
                            group.optString("Creator") == UserPreference.getInstance(context).userId(), groupMembers)
                    ContactDao.getInstance().getGroup(group.getString("GID"))?.creator = group.optString("Creator")
                    members.addAll(groupMembers)
                }
                if (view != null) {
                    selectFragment.setDevices(members, DevicesInfoSP.getInstance(context).getSelectedUid())
                }
            }

            override fun onFailure(e: Exception?, response: AsyncHttpResponse?, status: Int, errorMsg: String?, errorCode: String?, rawResponse: String?) {
            }
        })
    }

    override fun onSelect(deviceModel: MemberModel) {
        selected = deviceModel
        view?.findViewById<TextView>(R.id.tv_selected_name)?.text = deviceModel.name
    }
}
