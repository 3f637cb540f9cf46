/*
 * Edits the Wi-Fi network a device should join and sends it to the server as one "ssid,password"
 * string. An optional "wifi" extra in the same format fills both fields in advance. The scan
 * button opens WifiChooseActivity, whose chosen network name comes back through onActivityResult
 * into the SSID field. The password field has a show/hide toggle whose visibility follows both the
 * field's text and its focus. The function button requires a non-empty SSID before
 * sendWifiSettings posts the pair through DeviceApi.
 */
package com.alreza.device.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import org.json.JSONObject;

public class WifiActivity extends BaseMeActivity {
    private String deviceId;
    private EditText ssidView;
    private EditText passwordView;
    private ImageButton passwordToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_device_wifi, container);
        deviceId = getIntent().getStringExtra("deviceID");
        String wifi = getIntent().getStringExtra("wifi");
        if (TextUtils.isEmpty(deviceId)) {
            finish();
        }
        initViews(wifi);
    }

    private void initViews(String wifi) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_WIFI_SUS");
        ssidView = (EditText) findViewById(R.id.et_phone);
        passwordView = (EditText) findViewById(R.id.et_pwd);
        passwordToggle = (ImageButton) findViewById(R.id.ib_right_pwd);
        functionView.setText(R.string.ctrl_submit);
        functionView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.ctrl_device_wifi);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes and focus changes both set the toggle's visibility, so the latest
                // event decides; focusing an empty field shows the toggle until text is typed and
                // then erased.
                passwordToggle.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        passwordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordToggle.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        // The ib_remove_sim button clears only the SSID field.
        findViewById(R.id.ib_remove_sim).setOnClickListener(v -> onClearSsidClick(v));
        findViewById(R.id.ib_right_pwd).setOnClickListener(v -> onTogglePasswordClick(v));
        findViewById(R.id.tv_scan).setOnClickListener(v -> onScanClick(v));
        // Without a stored value both fields stay empty.
        if (TextUtils.isEmpty(wifi)) {
            return;
        }
        // Only an exact pair fills the fields: "Home,secret" fills both, while "Home," splits into
        // one part because trailing empty strings are dropped, and "Home,a,b" gives three parts,
        // so neither case fills anything.
        String[] str = wifi.split(",");
        if (str.length == 2) {
            ssidView.setText(TextUtils.isEmpty(str[0]) ? "" : str[0]);
            passwordView.setText(TextUtils.isEmpty(str[1]) ? "" : str[1]);
        }
    }

    private void onClearSsidClick(View view) {
        ssidView.setText("");
    }

    private void onTogglePasswordClick(View view) {
        togglePasswordVisibility();
    }

    private void onScanClick(View view) {
        openWifiChooser();
    }

    void togglePasswordVisibility() {
        // The current transformation is checked so each tap flips between masked and plain text
        // and swaps the icon to match.
        if (passwordView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.ic_show_pwd);
        }
        //移动光标
        passwordView.setSelection(passwordView.getText().length());
    }

    @Override
    public void onFunctionClick() {
        String ssid = ssidView.getText().toString();
        String password = passwordView.getText().toString();
        // Only the SSID is required; an empty password still gives a value such as "Home,".
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.show(WifiActivity.this, R.string.tip_input_not_emty);
            return;
        }
        // The comma is the only separator, so initViews reads this back as two parts only when
        // neither value contains a comma.
        String wifi=ssid + "," + password;
        sendWifiSettings(wifi);
    }

    /**
     * This request code is matched in onActivityResult.
     */
    private static final int REQUEST_CODE_WIFI_CHOOSE = 0;

    private void openWifiChooser() {
        startActivityForResult(new Intent(WifiActivity.this, WifiChooseActivity.class), REQUEST_CODE_WIFI_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick updates the SSID; a cancelled chooser leaves the field as it was.
        if (requestCode == REQUEST_CODE_WIFI_CHOOSE && resultCode == RESULT_OK) {
            // name carries the SSID set by WifiChooseActivity, and an empty one is ignored.
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                ssidView.setText(name);
            }
        }
    }

    private void sendWifiSettings(String wifi) {
        showProgress(true);
        DeviceApi.getInstance(this).setWifi(deviceId, wifi, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception exception, AsyncHttpResponse response, int resultType, JSONObject data, String resultCode, String resultMsg) {
                showProgress(false);
                // The success toast appears only when resultType is 0; any other result type just
                // hides the progress indicator, and the screen stays open in both cases.
                if (0 == resultType) {
                    ToastUtils.show(WifiActivity.this,getString(R.string.tip_setting_success));
                }
            }

            @Override
            public void onFailure(Exception exception, AsyncHttpResponse response, int resultType, String resultCode, String resultMsg, String content) {
                showProgress(false);
                // On failure the server message is shown and the entered values stay in place.
                ToastUtils.show(WifiActivity.this, resultMsg);
            }
        });
    }
}
