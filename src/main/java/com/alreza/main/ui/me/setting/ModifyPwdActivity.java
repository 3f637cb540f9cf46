/*
 * Change-password screen, open only to accounts whose login type is "1"; any other account gets a
 * toast and the screen closes. Three password fields each have a toggle button that flips the
 * field between masked and plain text. Submit checks the fields in a fixed order and reports only
 * the first problem. Once every check passes, it shows a progress indicator and calls
 * commonHelper.modifyPassword. Success reports an analytics event and closes the screen, while
 * failure hides the progress and shows a message.
 */
package com.alreza.main.ui.me.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import org.json.JSONObject;

/**
 * 修改密码 Activity
 */
@Route(path = "/main/modifyPwd")

public class ModifyPwdActivity extends BaseMainActivity {
    EditText oldPwdInput;  //当前密码输入框
    EditText newPwdInput; //新密码输入框
    EditText confirmPwdInput; //确认密码输入框
    ImageButton oldPwdToggle;
    ImageButton newPwdToggle;
    ImageButton confirmPwdToggle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "1".equals also handles a null login type, which is treated as any other type. The
        // return comes before inflate and initViews, so the view fields stay null in that case.
        if (!"1".equals(DataManager.getInstance(this).getLoginType())) {
            showToast(getString(R.string.tip_quick_user_cannot_modify_pwd));
            finish();
            return;
        }
        getLayoutInflater().inflate(R.layout.activity_modify_pwd, container, true);
        initViews();
        titleView.setText(R.string.ctrl_modify_pwd);
        // setInputType with a password variation switches the field to a monospace typeface, so
        // each field gets Typeface.DEFAULT back right after.
        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPwdInput.setTypeface(Typeface.DEFAULT);
        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdInput.setTypeface(Typeface.DEFAULT);
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdInput.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onFunctionClick() {
    }

    private void initViews() {
        oldPwdInput = (EditText) findViewById(R.id.et_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_pwd2);
        confirmPwdInput = (EditText) findViewById(R.id.et_pwd3);
        oldPwdToggle = (ImageButton) findViewById(R.id.ib_right_pwd);
        newPwdToggle = (ImageButton) findViewById(R.id.ib_right_pwd2);
        confirmPwdToggle = (ImageButton) findViewById(R.id.ib_right_pwd3);
        // Each toggle button is bound to its own field; the three toggle methods share the same
        // logic.
        oldPwdToggle.setOnClickListener(this::onOldToggleClick);
        newPwdToggle.setOnClickListener(this::onNewToggleClick);
        confirmPwdToggle.setOnClickListener(this::onConfirmToggleClick);
        findViewById(R.id.rl_reset).setOnClickListener(this::onSubmitClick);
    }

    private void onOldToggleClick(View v) {
        toggleOldVisibility();
    }

    private void onNewToggleClick(View v) {
        toggleNewVisibility();
    }

    private void onConfirmToggleClick(View v) {
        toggleConfirmVisibility();
    }

    private void onSubmitClick(View v) {
        changePassword();
    }

    /**
     * Picks the mode from the field's current transformation. A masked field switches to
     * HideReturnsTransformationMethod, showing plain text with icon ic_show_pwd2. Otherwise the
     * field goes back to masking with icon ic_show_pwd. Focus and the cursor then move to the end
     * of the text so typing continues after the last character.
     */
    void toggleOldVisibility() {
        if (this.oldPwdInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            this.oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            oldPwdToggle.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            this.oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldPwdToggle.setImageResource(R.drawable.ic_show_pwd);
        }
        this.oldPwdInput.requestFocus();
        this.oldPwdInput.setSelection(this.oldPwdInput.getText().length());
    }

    /**
     * Same toggle as toggleOldVisibility, applied to the new-password field.
     */
    void toggleNewVisibility() {
        if (this.newPwdInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            this.newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPwdToggle.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            this.newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdToggle.setImageResource(R.drawable.ic_show_pwd);
        }
        this.newPwdInput.requestFocus();
        this.newPwdInput.setSelection(this.newPwdInput.getText().length());
    }

    /**
     * Same toggle for the confirmation field.
     */
    void toggleConfirmVisibility() {
        if (this.confirmPwdInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            this.confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPwdToggle.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            this.confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwdToggle.setImageResource(R.drawable.ic_show_pwd);
        }
        this.confirmPwdInput.requestFocus();
        this.confirmPwdInput.setSelection(this.confirmPwdInput.getText().length());
    }

    /**
     * Check order: current password empty, current length, new password empty, new length,
     * confirmation empty, confirmation mismatch, then new equal to current. Values are not
     * trimmed, so spaces count toward length and equality.
     */
    void changePassword() {
        String oldPwd = this.oldPwdInput.getText().toString();
        String newPwd = this.newPwdInput.getText().toString();
        String reConfirmPwd = this.confirmPwdInput.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_normal_pwd));
            this.oldPwdInput.requestFocus();
        } else if (oldPwd.length() < 6 || oldPwd.length() > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            this.oldPwdInput.requestFocus();
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_new_pwd));
            this.newPwdInput.requestFocus();
        } else if (newPwd.length() < 6 || newPwd.length() > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            this.newPwdInput.requestFocus();
        } else if (TextUtils.isEmpty(reConfirmPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            this.confirmPwdInput.requestFocus();
        } else if (!newPwd.equals(reConfirmPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_pwd_confi));
            this.confirmPwdInput.requestFocus();
        } else if (reConfirmPwd.equals(oldPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_pwd_same));
        } else {
            // Progress is shown before the request and hidden in both callbacks, and also in
            // onDestroy.
            updateProgress(false, true, getString(R.string.tip_loading));
            this.commonHelper.modifyPassword(oldPwd, true, newPwd, true, new ResponseCallback() {
                @Override
                public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object result, String json, String
                        requestID) {
                    onSuccess(e, asyncHttpResponse, statusCode, (JSONObject) result, json, requestID);
                }

                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, JSONObject result, String json, String
                        requestID) {
                    ModifyPwdActivity.this.showProgress(false);
                    // The event is recorded through the application instance because the activity
                    // finishes on the next line.
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_MODIFY_PWD");
                    ModifyPwdActivity.this.finish();
                    ModifyPwdActivity.this.showToast(ModifyPwdActivity.this.getString(R.string.tip_modify_pwd_success));
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int errorCode, String errorMessage, String json, String
                        requestID) {
                    ModifyPwdActivity.this.showProgress(false);
                    // ERROR_SERVER gets a fixed message and sends focus back to the
                    // current-password field. Any other error code shows the server's errorMessage
                    // as is.
                    if (errorCode == ResponseCallback.ERROR_SERVER) {
                        ModifyPwdActivity.this.oldPwdInput.requestFocus();
                        ModifyPwdActivity.this.showToast(ModifyPwdActivity.this.getString(R.string.tip_modify_pwd_error));
                        return;
                    }
                    ModifyPwdActivity.this.showToast(errorMessage);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_CHANGE_THE_PASSWORD");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_CHANGE_THE_PASSWORD");
    }

    @Override
    protected void onDestroy() {
        // Closes any progress still shown, for example when the screen is left while the request
        // is pending.
        showProgress(false);
        super.onDestroy();
    }
}
