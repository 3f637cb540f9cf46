/*
 * Collects a phone number or mail address for binding and checks its format. It then asks
 * commonHelper whether the account already exists and, if it does not, opens
 * AccountBindSim2Activity with the account, the country code and the kind. The kind comes from the
 * Intent's "isPhone" extra, with phone as the default, and also sets the input hint.
 */
package com.alreza.main.ui.me.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ValidationUtils;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindSimActivity extends BaseMainActivity {
    /**
     * Fixed at 86 here and passed unchanged to the second step for its SMSSDK calls.
     */
    private String countryCode = "86";
    EditText simInput;
    private boolean isPhone=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_account_bind_sim,container,true);
        simInput = findViewById(R.id.et_sim);
        findViewById(R.id.rl_bind).setOnClickListener(this::onBindClick);
        isPhone=getIntent().getBooleanExtra("isPhone",true);
        titleView.setText(R.string.ctrl_account_bind);
        simInput.setHint(isPhone?R.string.ctrl_phone_number:R.string.ctrl_mail);
    }

    @Override
    public void onFunctionClick() {

    }

    private void onBindClick(View view) {
        validateAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Trims the input, rejects empty text, and applies the validator that matches the kind before
     * any network call.
     */
    void validateAccount() {
        final String account = simInput.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showToastResId(R.string.tip_input_phone_number);
            return;
        }
        if(isPhone){
            if(ValidationUtils.isPhoneNumber(account)){
                checkAccountExist(account,true);
            }else{
                showToast(getString(R.string.tip_input_validate));
            }
        }else{
            if(ValidationUtils.isEmail(account)){
                checkAccountExist(account,false);
            }else{
                showToast(getString(R.string.tip_input_validate));
            }
        }
    }



    public void checkAccountExist(final String account, final boolean isPhone) {
        commonHelper.checkAccountExists(account, new ResponseCallback<JSONObject>() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int retCode, JSONObject json, String url, String s1) {
                try {
                    int status = json.getInt("Exist");
                    // An Exist value of 0 means the account is free, so binding continues; any
                    // other value shows the user-exists tip. A missing or non-integer Exist field
                    // is caught, and no message appears.
                    if (status == 0) {
                        AccountBindSim2Activity.start(AccountBindSimActivity.this, account, countryCode, isPhone);
                    } else {
                        showToastResId(R.string.tip_register_user_exist);
                    }
                } catch (JSONException e1) {
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
                // Shows the failure message passed by the callback.
                showToast(s);
            }
        });
    }
}
