/*
 * Lets the user edit one text field of a device record (name, SIM phone number or tag, chosen by
 * the "type" extra), send the whole record to the server and hand the edited record back to the
 * caller. The caller launches it through start, which sets the "type" and "data" extras that
 * initViews reads. initViews fills the input and keeps the save button enabled only while the
 * input is non-empty. saveInput writes the text into the selected field of deviceInfo and then
 * sends all four fields through updateDeviceInfo. On success the record returns with RESULT_OK; on
 * failure an error toast is shown and the screen stays open.
 */
package com.alreza.device.ui.function

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher

import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.ToastUtils
import com.alreza.device.R
import com.alreza.device.api.DeviceApi
import kotlinx.android.synthetic.main.activity_device_edit_input.*

import java.io.Serializable

import org.json.JSONObject

class DeviceEditInputActivity : BaseMeActivity() {
    /**
     * Selects the edited field: 0 name, 1 phone, 2 tag; any other value fills no field, and saving
     * then resends the record unchanged.
     */
    private var inputType: Int = 0
    /**
     * Record being edited; saveInput changes it in place and the success callback returns this
     * same object.
     */
    private var deviceInfo: DeviceInfoTempData? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_edit_input)
        initViews()
    }

    private fun initViews() {
        // A missing "type" extra falls back to 0, so the name is edited.
        inputType = intent.getIntExtra("type", 0)
        // The safe cast yields null when the extra is absent or of another type, which closes the
        // screen at once.
        deviceInfo = intent.getSerializableExtra("data") as? DeviceInfoTempData
        if (deviceInfo == null) {
            finish()
            return
        }
        // The watcher is added before the setText calls below, so the prefilled value sets the
        // save button's first state, e.g. an empty tag leaves save disabled.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val content = et_content.getText().toString()
                applySaveEnabled(!TextUtils.isEmpty(content))
            }
        })
        // 0: device name, 1: SIM phone number, 2: tag
        when (inputType) {
            0 -> {
                tv_title.setText(getString(R.string.tip_modify_nickname))
                et_content.setHint(getString(R.string.tip_input_name_edit))
                et_content.setText(deviceInfo?.name)
            }
            1 -> {
                tv_title.setText(getString(R.string.ctrl_account_bind_sim))
                et_content.hint = getString(R.string.tip_input_phone_number)
                et_content.setText(deviceInfo?.phone)
                // Switches the keyboard to phone input for the SIM number only.
                et_content.setInputType(InputType.TYPE_CLASS_PHONE)
            }
            2 -> {
                tv_title.setText(getString(R.string.common_txt_modify_tag))
                et_content.hint = getString(R.string.common_tip_modify_tag_hint)
                et_content.setText(deviceInfo?.tag)
            }
        }
        tv_save.setOnClickListener {
            saveInput()
        }
        ib_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Sets both flags together so the button looks disabled and ignores taps.
     */
    private fun applySaveEnabled(b: Boolean) {
        tv_save.isClickable = b
        tv_save.isEnabled = b
    }

    /**
     * Stores the input into the field chosen by inputType, then sends deviceId, phone, name and
     * tag together, so fields not being edited are resent with their current values.
     */
    private fun saveInput() {
        when (inputType) {
            0 -> {
                deviceInfo!!.name = et_content.getText().toString()
            }
            1 -> {
                deviceInfo!!.phone = et_content.getText().toString()
            }
            2 -> {
                deviceInfo!!.tag = et_content.getText().toString()
            }
        }
        // deviceInfo is non-null here because initViews finishes the screen when it is
        // null.
        deviceInfo?.let {
            showProgress(true)
            val deviceApi = DeviceApi.getInstance(this)
            deviceApi.updateDeviceInfo(it.deviceId, it.phone, it.name, it.tag, object : ResponseCallback<JSONObject>() {
                override fun onSuccess(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    code: Int,
                    data: JSONObject?,
                    head: String?,
                    body: String?
                ) {
                    showProgress(false)
                    // The analytics event is logged only for successful name edits.
                    if(inputType== 0) {
                        MobclickAgent.onEvent(this@DeviceEditInputActivity, "V6_ACTION_DEVICE_PAGE_MODIFY_NAME_SUS")
                    }
                    ToastUtils.show(
                        this@DeviceEditInputActivity,
                        getString(R.string.tip_modify_success)
                    )
                    val intent = Intent()
                    // Returns the whole record, already holding the new text, under the same
                    // "data" key that start uses.
                    intent.putExtra("data", deviceInfo)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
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
                    // The record already holds the new text at this point, so pressing save again
                    // resends it.
                    ToastUtils.showError(this@DeviceEditInputActivity, message)
                }

            })
        }
    }


    companion object EditInputLauncher {
        /**
         * The caller receives the edited record in onActivityResult under requestCode; type should
         * be 0, 1 or 2 to match initViews.
         */
        fun start(act: Activity, type: Int, data: DeviceInfoTempData, requestCode: Int) {
            act.startActivityForResult(
                Intent(act, DeviceEditInputActivity::class.java).putExtra("type", type)
                    .putExtra("data", data), requestCode
            )
        }
    }

    override fun onFunctionClick() {
    }

    /**
     * Serializable so the record can travel as an Intent extra in both directions.
     */
    class DeviceInfoTempData(var deviceId: String?, var name: String?, var phone: String?, var tag: String?) :
        Serializable

}
