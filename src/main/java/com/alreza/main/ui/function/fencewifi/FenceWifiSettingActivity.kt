/*
 * Creates, edits or deletes one WiFi fence of a group. The start extras set the mode. If a fence
 * is passed and isCreate is false, the name and interval fields are locked and the save button
 * stays hidden. Otherwise the function button becomes "complete", and delete is also offered when
 * a fence was passed. Saving checks the inputs and then calls FenceController: it adds a fence
 * when none was passed and updates it when one was. A new fence takes the SSID and BSSID of the
 * WiFi connected when the screen opened. Each request shows progress, hides it on either outcome
 * and closes the screen on success.
 */
package com.alreza.main.ui.function.fencewifi

import android.app.Activity
import android.content.Intent
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.model.WIFIFenceModel
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.group.FenceController
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R
import kotlinx.android.synthetic.main.activity_main_fun_fence_wifi_setting.*
import org.json.JSONObject

class FenceWifiSettingActivity : BaseMeActivity() {

    /**
     * Read once in initViews; a WiFi change while the screen is open does not reach the SSID and
     * BSSID sent on create.
     */
    private var wifiInfo: WifiInfo? = null
    private var isCreate: Boolean = false
    private var fence: WIFIFenceModel? = null
    private lateinit var fenceController: FenceController

    private var gid: String? = ""

    companion object {
        fun start(act: Activity, model: WIFIFenceModel?, gid: String, isCreate: Boolean) {
            act.startActivity(Intent(act, FenceWifiSettingActivity::class.java).apply {
                putExtra("wifiFence", model)
                putExtra("isCreate", isCreate)
                putExtra("GID", gid)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_main_fun_fence_wifi_setting, container)
        initViews()
    }

    override fun onFunctionClick() {
        saveFence()
    }

    private fun initViews() {
        fenceController = FenceController.getInstance(this@FenceWifiSettingActivity)
        wifiInfo = AppUtils.getWifiInfo(this@FenceWifiSettingActivity)

        isCreate = intent.getBooleanExtra("isCreate", false)
        // A missing extra, or one of another type, gives null, and saving then creates a new
        // fence.
        fence = intent.getSerializableExtra("wifiFence") as? WIFIFenceModel
        gid = intent.getStringExtra("GID")

        tvTitle.text = getString(R.string.ctrl_fence_wifi_manage_setting)

        // This is the view-only case: fields are locked, and neither the function button nor
        // delete is made visible.
        if (!isCreate && fence != null) {
            et_name.isEnabled = false
            et_time.isEnabled = false
        } else {
            tvFunction.text = getString(R.string.ctrl_complete)
            tvFunction.setTextColor(resources.getColor(R.color.color_main))
            tvFunction.visibility = View.VISIBLE
            if (fence != null) {
                tv_del.visibility = View.VISIBLE
            }
        }

        if (fence != null) {
            et_name.setText(fence!!.name)
            et_time.setText(fence!!.itvl)
        } else {
            // A new fence starts with an interval of 10.
            et_time.setText("10")
        }

        // Android returns the SSID in double quotes when it is valid UTF-8. The quotes are
        // stripped here and in createFence, so the shown name matches the one stored.
        tv_connect_wifi.text = getString(R.string.ctrl_fence_wifi_current, wifiInfo?.ssid?.replace("\"", ""))
        tv_del.setOnClickListener {
            showDeleteDialog()
        }
    }

    private fun showDeleteDialog() {
        DialogBuilder(this@FenceWifiSettingActivity)
                .setTitle(getString(R.string.tip_fence_wifi_del_title))
                .setMessage(getString(R.string.tip_fence_wifi_del_tip))
                .setListener(object : DialogBuilder.DialogClickListener {
                    override fun onPositiveClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                        // The dialog is closed before the delete request starts, so only the
                        // progress indicator stays on screen.
                        deleteFence()
                    }

                    override fun onNegativeClick(dialog: DialogBuilder?) {
                        dialog?.dismiss()
                    }
                })
                .create()
                .show()
    }

    private fun deleteFence() {
        showProgress(true)
        // The delete button is made visible only when fence is non-null, so fence is set whenever
        // this runs.
        fenceController.deleteFence(fence!!._id, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, obj: JSONObject?, message: String?, extra: String?) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_WIFI_FENCE_PAGE_DEL_SUS")
                showProgress(false)
                finish()
            }

            override fun onFailure(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, message: String?, extra: String?, extra_extra: String?) {
                // On failure the screen stays open with its inputs intact, so the user can retry.
                showProgress(false)
                ToastUtils.showToast(this@FenceWifiSettingActivity, message)
            }
        })
    }

    private fun saveFence() {
        val name = et_name.text.toString()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastResId(this@FenceWifiSettingActivity, R.string.ctrl_fence_wifi_input_hint)
            return
        }
        // Empty or non-numeric input becomes 0, which passes the range check. For example, "abc"
        // saves 0, while "301" and "-5" are both rejected.
        val time = et_time.text.toString().toIntOrNull() ?: 0
        if (time !in 0..300) {
            ToastUtils.showToastResId(this@FenceWifiSettingActivity, R.string.tip_fence_wifi_time_gap)
            return
        }

        // The request type depends on whether a fence was passed, not on isCreate.
        if (fence == null) {
            createFence(name, time)
        } else {
            updateFence(name, time)
        }
    }

    private fun updateFence(name: String, time: Int) {
        showProgress(true)
        fenceController.updateFence(fence!!._id, name, time, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, obj: JSONObject?, message: String?, extra: String?) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V7_ACTION_WIFI_FENCE_PAGE_EDIT_SUS")
                showProgress(false)
                ToastUtils.showToastResId(this@FenceWifiSettingActivity, R.string.tip_ctrl_ok)
                // Finishing returns to the list, which reloads in onResume and shows the edit.
                finish()
            }

            override fun onFailure(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, message: String?, extra: String?, extra_extra: String?) {
                showProgress(false)
                ToastUtils.showToast(this@FenceWifiSettingActivity, message)
            }
        })
    }

    private fun createFence(name: String, time: Int) {
        showProgress(true)
        // If no WiFi was connected when the screen opened, wifiInfo is null and both the SSID and
        // BSSID are sent as null.
        fenceController.addFence(gid, name, 0, wifiInfo?.ssid?.replace("\"", ""), wifiInfo?.bssid, time, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, obj: JSONObject?, message: String?, extra: String?) {
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_WIFI_FENCE_PAGE_ADD_SUS")
                showProgress(false)
                ToastUtils.showToastResId(this@FenceWifiSettingActivity, R.string.tip_ctrl_ok)
                // Closing here lets the list screen fetch the new fence when it resumes.
                finish()
            }

            override fun onFailure(error: java.lang.Exception?, response: AsyncHttpResponse?, code: Int, message: String?, extra: String?, extra_extra: String?) {
                showProgress(false)
                ToastUtils.showToast(this@FenceWifiSettingActivity, message)
            }
        })
    }
}
