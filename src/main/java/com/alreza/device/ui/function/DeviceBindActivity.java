/*
 * Collects a SIM phone number, a name and a tag for the device passed in as the "gid" and
 * "deviceModel" extras, and binds them on the server through DeviceApi.bindDevice. onCreate reads
 * both values from saved state first and from the intent second. It closes the screen at once if
 * either is missing, so the views and the API handle exist only after that check. clickBind
 * validates the fields and shows progress. On error code 0 it copies the values into the model,
 * opens DeviceInfoActivity2 with the model and the gid, and finishes. The back key and the hidden
 * back button keep the user from leaving by going back.
 */
package com.alreza.device.ui.function;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import org.json.JSONObject;

/**
 * - 设备绑定界面
 * 输入电话号码
 *
 */

@Route(path = "/device/bind")
public class DeviceBindActivity extends BaseMeActivity {

    /**
     * Singleton API handle, set at the end of onCreate; clickBind relies on it being set.
     */
    private DeviceApi deviceManager;
    private EditText simInput;
    private EditText nameInput;
    private EditText tagInput;
    private TextView nextButton;
    ProgressingDialog progressDialog;

    /**
     * Group id passed on to DeviceInfoActivity2; it and deviceModel survive recreation through
     * onSaveInstanceState.
     */
    private String gid;
    private DeviceModel deviceModel;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are prefixed with the class name to keep them apart from other keys in the same
        // bundle.
        outState.putString("DeviceBindActivity:gid", gid);
        outState.putParcelable("DeviceBindActivity:deviceModel", deviceModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DeviceBindActivity:gid"))
                gid = savedInstanceState.getString("DeviceBindActivity:gid");
            if (savedInstanceState.containsKey("DeviceBindActivity:deviceModel"))
                deviceModel = savedInstanceState.getParcelable("DeviceBindActivity:deviceModel");
        }
        // Saved state wins over the intent, which is read only when no gid was restored, for
        // example on first launch.
        if (TextUtils.isEmpty(gid)) {
            gid = getIntent().getStringExtra("gid");
            deviceModel = getIntent().getParcelableExtra("deviceModel");
        }
        // Without both values there is nothing to bind, so the activity closes before inflating
        // views; every view field stays null in that case.
        if (TextUtils.isEmpty(gid) || deviceModel == null) {
            finish();
            return;
        }
        getLayoutInflater().inflate(R.layout.activity_device_bind, container, true);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.tip_bind_sim);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.ib_back);
        // INVISIBLE keeps the button's space in the layout but it takes no taps, so the finish
        // listener below only matters if it is shown again.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        simInput = (EditText) findViewById(R.id.et_sim);
        nameInput = (EditText) findViewById(R.id.et_name);
        tagInput = (EditText) findViewById(R.id.et_tag);
        // Both inputs are prefilled, the name with the device's WID and the tag with a default
        // string, so they pass validation unless the user clears them.
        nameInput.setText(deviceModel.getWID());
        tagInput.setText(R.string.tip_device_bind_tag);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBind(v);
            }
        });
        progressDialog = new ProgressingDialog(DeviceBindActivity.this);
        deviceManager = DeviceApi.getInstance(getApplicationContext());
    }

    public void clickBind(View v) {
        String sim = simInput.getText().toString().trim();
        final String name = nameInput.getText().toString().trim();
        final String tag = tagInput.getText().toString().trim();
        // All spaces are stripped from the number, so "123 456" is sent as "123456".
        final String phone = sim.replaceAll(" ", "");

        // Checks run in the order phone, name, tag; the first empty one shows its toast and stops
        // the bind.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(this, R.string.tip_input_phone_number);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(this, R.string.tip_input_name_edit);
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            ToastUtils.showToastRes(this, R.string.tip_device_family_add_bind_tag);
            return;
        }
        updateProgress(false, true, "");
        deviceManager.bindDevice(deviceModel.getDeviceID(), phone, name, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String rawData, String formatedData) {
                showProgress(false);
                ToastUtils.showError(DeviceBindActivity.this, message);
            }

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int errorCode, JSONObject object, String message, String formatedData) {
                showProgress(false);
                // Only error code 0 counts as bound, and only then is the local model updated with
                // the values that were sent.
                if (errorCode == 0) {
                    ToastUtils.showToast(DeviceBindActivity.this, getString(R.string.tip_bind_completed));
                    deviceModel.setSIM(phone);
                    deviceModel.setTag(tag);
                    deviceModel.setName(name);
                    DeviceInfoActivity2.start(DeviceBindActivity.this, deviceModel, gid);
                    finish();
                } else {
                    ToastUtils.showToast(DeviceBindActivity.this, getString(R.string.tip_ctrl_no));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it cannot close the screen; every other key gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFunctionClick() {

    }
}
