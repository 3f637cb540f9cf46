/*
 * Turns the inherited login screen into the first registration step. It hides the password row and
 * the forgot link, relabels the controls, and on confirm works out whether the typed text is a
 * usable phone number or mail address. The server is then asked whether that account exists: a
 * free account opens RegisterAccount2Activity, and an existing one brings up a dialog offering to
 * log in instead.
 */
package com.alreza.main.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ValidationUtils;
import com.alreza.main.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册帐号
 */
public class RegisterAccountActivity extends LoginActivity {

    /**
     * Passed on to RegisterAccount2Activity as the country code used by SMSSDK.
     */
    private String defaultCountryCode = "86";
    /**
     * Taken from AppUtils.isPhoneMailAllowed; when false only mail addresses are accepted, and the
     * hint and error text say so.
     */
    private boolean phoneOrMailEnabled = false;
    /**
     * True when the login screen opened this one, in which case the existing-account dialog
     * returns the account as a result instead of opening a new login screen.
     */
    private boolean fromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRegisterMode();
    }

    private void setupRegisterMode() {
        isLoginMode = false;
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REGIST_PAGE");
        fromLogin = getIntent().getBooleanExtra("fromLogin", false);
        phoneOrMailEnabled = AppUtils.isPhoneMailAllowed();
        phoneEdit.setHint(phoneOrMailEnabled ? R.string.ctrl_phone_number_or_mail : R.string.ctrl_mail);
        gapView.setVisibility(View.GONE);

        findViewById(R.id.ll_pwd).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_login)).setText(R.string.ctrl_register_comfirm);
        findViewById(R.id.tv_forget).setVisibility(View.GONE);
        functionView.setText(R.string.ctrl_login);
        // Opens LoginActivity without finishing this screen, so back returns here.
        functionView.setOnClickListener(v -> switchToLogin(v));
        backLayout.setOnClickListener(v -> onBackClick(v));
        // Tapping rl_login runs the account validation in register.
        findViewById(R.id.rl_login).setOnClickListener(v -> onRegisterClick(v));
    }

    private void switchToLogin(View v) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REGIST_SWITCH_LOGIN");
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRegisterClick(View v) {
        register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void register() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REGIST_CLICK_REG");
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.tip_phone_loc_not_emty));
            return;
        }
        // A phone-number match counts only when phone numbers are allowed; otherwise the same text
        // is tried as a mail address. If neither fits, the toast names the accepted kinds.
        if (ValidationUtils.isPhoneNumber(phone) && phoneOrMailEnabled) {
            checkAccountExists(phone, true);
        } else if (ValidationUtils.isEmail(phone)) {
            checkAccountExists(phone, false);
        } else {
            if (phoneOrMailEnabled) {
                showToastResId(R.string.main_tip_input_right_phone_email);
            } else {
                showToastResId(R.string.main_tip_input_right_email);
            }
        }
    }

    private void checkAccountExists(String phone, boolean isPhone) {
        showProgressWithMessage(true, getString(R.string.tip_loading));
        commonHelper.checkAccountExists(phone, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int rc, JSONObject result, String rt, String act) {
                showProgress(false);
                // The "Exist" value is compared as trimmed text, so both a number 0 and a string
                // "0" open step two, and any other value shows the dialog. A missing key throws a
                // JSONException that is only printed, and a non-zero rc just hides the progress
                // dialog.
                if (rc == 0 && result != null) {
                    try {
                        String mark = result.get("Exist").toString().trim();
                        if ("0".equals(mark)) {
                            RegisterAccount2Activity.start(RegisterAccountActivity.this, defaultCountryCode, phone, isPhone);
                        } else {
                            showAccountExistsDialog();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse response, int rc, String rt, String act, String opt) {
                showProgress(false);
                showToast(rt);
            }
        });
    }

    public void refresh() {

    }

    private void showAccountExistsDialog() {
        new DialogBuilder(this).setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_register_user_exist_ask)).setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_login)).setPositiveTextColor(R.color.orange).setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
            @Override
            public void onPositiveClick(DialogBuilder dialog) {
                dialog.dismiss();
                // Either way the trimmed account goes back to login: as a RESULT_OK extra to the
                // calling screen, or in a new LoginActivity. This screen then finishes.
                if (fromLogin) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", phoneEdit.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    startActivity(new Intent(RegisterAccountActivity.this, LoginActivity.class)
                            .putExtra("phone", phoneEdit.getText().toString().trim()));
                }
                finish();
            }

            @Override
            public void onNegativeClick(DialogBuilder dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
