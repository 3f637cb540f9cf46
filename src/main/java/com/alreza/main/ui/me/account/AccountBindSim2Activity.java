/*
 * Runs the second binding step. It reads the account and its kind from the launching Intent,
 * starts a 60-second resend countdown and asks for a code as soon as the screen opens, then
 * collects the code and password and sends a bind request. For phones, AppRecord.smsSdkEnabled
 * picks the path: SMSSDK reports back through the registered EventHandler, which can mark the
 * number verified or call bindAccount itself after a code is accepted; otherwise commonHelper's
 * phone-code request is used. On a successful bind the account flags are updated and
 * AccountBindActivity opens.
 */
package com.alreza.main.ui.me.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.mob.MobSDK;
import com.alreza.common.AppRecord;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Second step of binding a phone number or mail address: a verification code is requested when the
 * screen opens, then code and password are sent to bind the account. For phones,
 * AppRecord.smsSdkEnabled decides whether SMSSDK or the server handles the code.
 */
public class AccountBindSim2Activity extends BaseMainActivity {

    EditText passwordInput;
    EditText verifyCodeInput;
    LinearLayout verifyLayout;
    LinearLayout tipLayout;
    Button resendButton;
    ImageView showPwdButton;

    /**
     * Read from the Intent, with true as the default. It decides between SMS and mail both when a
     * code is requested and when the account is bound.
     */
    private boolean isPhone;
    /**
     * Country dial prefix for the SMSSDK calls. onCreate replaces the default with the Intent's
     * "code" extra.
     */
    private String countryCode = "86";
    private EventHandler smsEventHandler;
    private String simAccount;
    /**
     * One timer thread shared by all countdowns; each sendVerifyCode adds a new CountdownTask to
     * it.
     */
    private Timer countdownTimer;
    /**
     * Epoch seconds at which the latest code request began; CountdownTask measures the 60-second
     * window from this value.
     */
    private long startTimeSeconds;
    /**
     * Set only by the SMSSDK handler when it reports the number as already verified. It lets
     * submitBind go ahead with an empty code.
     */
    private boolean verified = false;
    /**
     * Trimmed password stored by submitBind. bindAccount reads it, including when the SMSSDK
     * handler calls it later.
     */
    private String password;
    TextView sendToSimText;


    /**
     * Opens the second step; onCreate reads the extras back under the same keys "sim", "code" and
     * "isPhone".
     */
    public static void start(Context context, String sim, String countryCode, boolean isPhone) {
        Intent intent = new Intent(context, AccountBindSim2Activity.class) {
            {
                putExtra("sim", sim);
                putExtra("code", countryCode);
                putExtra("isPhone", isPhone);
            }

        };
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_account_bind_sim2, container, true);
        initViews();
        simAccount = getIntent().getStringExtra("sim");
        isPhone =  getIntent().getBooleanExtra("isPhone", true);
        // A null account, or a phone-kind account that contains "@", closes the screen before any
        // timer, handler or request is set up. This is why onDestroy null-checks both.
        if (simAccount == null || (isPhone && simAccount.contains("@"))) {
            finish();
            return;

        }

        countryCode = getIntent().getStringExtra("code");
        // Must exist before sendVerifyCode schedules on it. onDestroy cancels it.
        countdownTimer = new Timer("RegCk");
        setupHeaderAndTip();
        if( isPhone) {
            if (AppRecord.smsSdkEnabled) {
                // Registered before sendVerifyCode asks SMSSDK for a code, so the resulting event
                // is not missed.
                registerSmsHandler();
            }
        }
        sendVerifyCode();

    }

    @Override
    public void onFunctionClick() {

    }

    private void initViews() {
        passwordInput = findViewById(R.id.et_pwd);
        verifyCodeInput = findViewById(R.id.et_ver);
        verifyLayout = findViewById(R.id.ll_verify);
        tipLayout = findViewById(R.id.ll_tip);
        resendButton = findViewById(R.id.btn_rep);
        showPwdButton = findViewById(R.id.ib_right_pwd);
        sendToSimText = findViewById(R.id.tv_send_to_sim);
        showPwdButton.setOnClickListener(this::onShowPwdClick);
        resendButton.setOnClickListener(this::onResendClick);
        findViewById(R.id.rl_bind).setOnClickListener(this::onBindClick);
    }

    private void onShowPwdClick(View view) {
        togglePasswordVisibility();
    }

    private void onResendClick(View view) {
        sendVerifyCode();
    }

    private void onBindClick(View view) {
        submitBind();
    }

    private void setupHeaderAndTip() {
        titleView.setText(R.string.ctrl_account_bind);
        // The password starts out visible. togglePasswordVisibility treats any transformation
        // other than PasswordTransformationMethod as the visible state.
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        sendToSimText.setText(getString(R.string.tip_account_sim_verity_str, simAccount));
    }



    @Override
    protected void onDestroy() {
        // The handler exists only for phones with SMSSDK enabled; unregistering it stops further
        // events from reaching this screen.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }

        if (countdownTimer != null) {
            // Cancelling the Timer drops every pending CountdownTask along with the timer thread.
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Switches between masked and plain text and swaps the eye icon to match the new state.
     */
    void togglePasswordVisibility() {

        if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.drawable.ic_show_pwd);
        }
        // Keeps the cursor after the last character, so typing continues at the end.
        passwordInput.setSelection(passwordInput.getText().length());

    }


    /**
     * Disables resend until CountdownTask enables it again, so a new request can only start after
     * the previous countdown ends. The request callbacks or the SMSSDK handler hide the progress
     * shown here.
     */
    void sendVerifyCode() {


        resendButton.setEnabled(false);
        startTimeSeconds = System.currentTimeMillis() / 1000;
        // Runs at once and then every second, so the first tick shows 60.
        countdownTimer.schedule(new CountdownTask(), 0, 1000);
        if (isPhone) {
            if (AppRecord.smsSdkEnabled) {
                SMSSDK.getVerificationCode(countryCode, simAccount);
            } else {

                requestPhoneCode();
            }
        } else {
            requestMailCode();

        }
        showProgress(true);
    }

    /**
     * Checks the input and then either binds directly or, on the SMSSDK path with an unverified
     * number, first submits the code to SMSSDK. The success event of that submission then calls
     * bindAccount.
     */
    void submitBind() {
        String verifyCode = verifyCodeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        // An empty code is accepted only after the SMSSDK handler has set verified.
        if (verifyCode.isEmpty()) {
            if (!verified) {
                showToast(getString(R.string.tip_input_the_verify_code_in));
                verifyCodeInput.requestFocus();
                return;
            }

        }
        if (password.isEmpty()) {
            ToastUtils.show(this,R.string.tip_input_password);
            return;
        }

        // Length is counted after trimming. 6 and 16 characters pass; 5 or 17 are rejected.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.show(this,R.string.tip_input_validate_password);
            return;
        }
        if (isPhone) {
            if (AppRecord.smsSdkEnabled) {

                if (verified) {
                    // SMSSDK has already verified the number, so the bind is sent with an empty
                    // code.
                    bindAccount("");
                } else {
                    SMSSDK.submitVerificationCode(countryCode, simAccount, verifyCode);
                }
            } else {

                bindAccount(verifyCode);
            }
        } else {
            bindAccount(verifyCode);
        }
        showProgress(true);
    }



    /**
     * Updates the resend button once per second. Example: a request at 1000 s and a tick at 1015 s
     * give 1000+60-1015=45, shown as 45. At 1059 s remaining is 1, which is not above 1, so the
     * button is enabled, relabelled, and the task stops.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Computed on the timer thread and captured by the Runnable, so the UI shows the value
            // from the moment of that tick.
            long remaining = (startTimeSeconds + 60) - (System.currentTimeMillis() / 1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resendButton == null) {
                        return;
                    }
                    if (remaining > 1) {
                        resendButton.setText(getString(R.string.tip_verify_code_send2_, remaining));

                    } else {
                        resendButton.setEnabled(true);
                        resendButton.setText(R.string.ctrl_report);
                        // Resolves to CountdownTask.cancel because Runnable has no cancel. Only
                        // this task stops, so the shared timer can still run the next countdown.
                        cancel();
                    }
                }
            });
        }
    }


    /**
     * Asks commonHelper to mail a code. A retCode of 0 counts as sent; any other value shows the
     * request-error tip.
     */
    private void requestMailCode() {
        commonHelper.sendMailVerifyCode(simAccount, new ResponseCallback<JSONObject>() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int retCode, JSONObject json, String url, String s1) {
                showProgress(false);
                if (retCode == 0) {
                    ToastUtils.show(AccountBindSim2Activity.this, getString(R.string.tip_reg_help_msg_mail, simAccount));
                } else {
                    ToastUtils.show(AccountBindSim2Activity.this, R.string.tip_request_error);

                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
                showProgress(false);
                // The message string passed to onFailure is shown as it is.
                ToastUtils.show(AccountBindSim2Activity.this, s);
            }
        });
    }

    /**
     * Used for phones when SMSSDK is turned off; it handles retCode the same way as
     * requestMailCode.
     */
    private void requestPhoneCode() {
        commonHelper.sendPhoneVerifyCode(simAccount, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int retCode, JSONObject json, String url, String s1) {
                showProgress(false);
                if (retCode == 0) {
                    ToastUtils.show(AccountBindSim2Activity.this, getString(R.string.tip_varify_code_sending));
                } else {
                    ToastUtils.show(AccountBindSim2Activity.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
                showProgress(false);
                ToastUtils.show(AccountBindSim2Activity.this, s);

            }
        });

    }

    /**
     * Sends the bind with the current user id, the stored password and the code, which is empty on
     * the SMSSDK path. Phone and mail differ only in the commonHelper call and in which bound flag
     * is set.
     */
    private void bindAccount(String verifyCode) {
        // The password stays null until submitBind stores it; in that case nothing is sent and no
        // message appears.
        if (password == null) {
            return;
        }
        if (password.isEmpty()) {
            ToastUtils.show(AccountBindSim2Activity.this, R.string.tip_input_password);
            return;
        }
        if (isPhone) {
            commonHelper.bindPhone(simAccount, dataManager.getUserId(), password, verifyCode, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int retCode, JSONObject json, String url, String s1) {
                    // The progress is left showing because finish() closes the screen right after
                    // the flags are updated.
                    dataManager.setTourist(false);
                    dataManager.setSimBound(true);
                    commonHelper.updateAccount();
                    startActivity(new Intent(AccountBindSim2Activity.this,AccountBindActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
                    showProgress(false);
                    // After a failed bind, the tourist flag is set back to true when the login
                    // type is "tourist".
                    if (dataManager.getLoginType().equals("tourist")) {
                        dataManager.setTourist(true);
                    }
                    showToast(String.format("%s：%s", getString(R.string.tip_bind_failed), s));
                }
            });
        } else {
            commonHelper.bindMail(simAccount, dataManager.getUserId(), password, verifyCode, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int retCode, JSONObject json, String url, String s1) {
                    dataManager.setTourist(false);
                    dataManager.setMailBound(true);
                    commonHelper.updateAccount();
                    startActivity(new Intent(AccountBindSim2Activity.this,AccountBindActivity.class));
                    finish();
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
                    showProgress(false);
                    if (dataManager.getLoginType().equals("tourist")) {
                        dataManager.setTourist(true);
                    }
                    showToast(String.format("%s：%s", getString(R.string.tip_bind_failed), s));
                }
            });
        }
    }

    /**
     * Initialises MobSDK with the app key and secret, then registers a handler. The handler moves
     * every event to the UI thread before it touches views or fields.
     */
    private void registerSmsHandler() {
        MobSDK.init(this, AppRecord.mobAppKey, AppRecord.mobAppSecret);
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            switch (event) {
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                                    boolean ready = false;
                                    try {
                                        // data is expected to be a Boolean here. Any other value
                                        // leaves ready false, which is handled as a code being
                                        // sent.
                                        ready = (boolean) data;
                                    } catch (Exception ignored) {

                                    }
                                    // true: the number counts as verified, no code has to be entered
                                    if (ready) {
                                        verified = true;
                                        tipLayout.setVisibility(View.GONE);
                                        verifyLayout.setVisibility(View.GONE);
                                        showToast(getString(R.string.tip_verify_success));
                                    } else {
                                        showToast(getString(R.string.tip_varify_code_sending));

                                    }
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_verify_success));
                                    // Binds with an empty code, because SMSSDK has already
                                    // accepted the submitted code.
                                    bindAccount("");
                                    break;

                                default:
                                    break;
                            }
                        }else if (result == SMSSDK.RESULT_ERROR) {
                            ((Throwable) data).printStackTrace();
                            switch (event) {
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_varify_code_get_failed));
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_verify_code_error));
                                    break;

                                default:
                                    break;
                            }
                        }
                        // Runs for every event and result, so the progress shown by sendVerifyCode
                        // or submitBind is always hidden.
                        showProgress(false);
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }
}
