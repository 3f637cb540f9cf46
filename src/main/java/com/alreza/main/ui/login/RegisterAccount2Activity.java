/*
 * Runs the second registration step: it sends a verification code to the phone number or mail
 * address passed to start, collects password, nickname, sex and birthday, and submits the
 * registration to the server. For phone accounts with AppRecord.smsSdkEnabled set, SMSSDK sends
 * and checks the code and smsEventHandler reacts to its results on the UI thread; otherwise the
 * code is requested through commonHelper and checked by the server along with the registration.
 * sendVerifyCode runs once from initUi and again from the verify button, and each run starts a
 * 60-second countdown that CountdownTask shows on that button. onRegisterClick checks the input
 * and ends in submitRegistration, directly or through the SDK callback, and a successful server
 * reply logs the user in and opens the main screen.
 */
package com.alreza.main.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.dialog.OptionDialog;
import com.alreza.common.model.user.LoginInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.datePicker.CustomDatePicker;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterAccount2Activity extends BaseMainActivity {

    /**
     * Builds the intent as an anonymous Intent subclass whose initializer puts the extras. The
     * account goes under the key "phone" even when it is a mail address, and onCreate reads back
     * the same three keys.
     */
    public static void start(Context context, String code, String account, boolean isPhone) {
        Intent intent = new Intent(context, RegisterAccount2Activity.class) {{
            putExtra("phone", account);
            putExtra("code", code);
            putExtra("isPhone", isPhone);
        }};
        context.startActivity(intent);
    }

    /**
     * The account being registered, either a phone number or a mail address, depending on isPhone.
     */
    private String phone;
    private String countryCode;
    private String password;
    private String nickname;
    /**
     * Chooses the SMS route when true and the mail route when false; onCreate defaults it to true
     * when the extra is absent.
     */
    boolean isPhone;
    private TextView helpMsgView;
    private LinearLayout verifyLayout;
    private EditText nicknameInput;
    private TextView sexView;
    private TextView birthdayView;
    private TextView verifyButton;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private ImageButton showPasswordButton;
    private RelativeLayout codeTipLayout;

    /**
     * Set only when SMSSDK reports on a code request that the number is already verified;
     * onRegisterClick then accepts an empty code and submits without asking SMSSDK to check it.
     */
    boolean verified = false;

    private void initViews() {
        helpMsgView = (TextView) findViewById(R.id.tv_help_msg);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_bd);

        verifyCodeInput = (EditText) findViewById(R.id.et_verify);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        nicknameInput = (EditText) findViewById(R.id.et_setting_name);
        verifyButton = (TextView) findViewById(R.id.tv_verify);
        showPasswordButton = (ImageButton) findViewById(R.id.ib_right_pwd);
        verifyLayout = (LinearLayout) findViewById(R.id.ll_ck);
        codeTipLayout = (RelativeLayout) findViewById(R.id.rl_code_tip);

        findViewById(R.id.ib_right_pwd).setOnClickListener(this);
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        findViewById(R.id.tv_verify).setOnClickListener(this);
        findViewById(R.id.rl_ok).setOnClickListener(this);
        findViewById(R.id.tv_sex).setOnClickListener(this);
        findViewById(R.id.tv_bd).setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account_2);
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("code");
        isPhone = getIntent().getBooleanExtra("isPhone", true);
        // Closes at once when no account arrived, or when phone mode received text containing '@',
        // so the rest of the screen can rely on a non-empty account of the right kind.
        if (TextUtils.isEmpty(phone) || (isPhone && phone.contains("@"))) {
            finish();
            return;
        }
        initViews();
        initUi();
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops SMSSDK from calling back into a destroyed activity, and cancelling
        // the timer ends its background thread.
        if (smsEventHandler != null)
            SMSSDK.unregisterEventHandler(smsEventHandler);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initUi() {
        ((ImageView) findViewById(R.id.iv_title_center)).setImageResource(R.drawable.ic_prc2);
        // The SMS SDK is initialised only in phone mode with AppRecord.smsSdkEnabled set;
        // sendVerifyCode and onRegisterClick check the same two conditions before calling SMSSDK.
        if (isPhone) {
            if (AppRecord.smsSdkEnabled) {
                initSmsSdk();
            }
            helpMsgView.setText(getString(R.string.tip_reg_help_msg, phone));

        } else {
            helpMsgView.setText(getString(R.string.tip_reg_help_msg_mail, phone));
        }
        // Setting the input type can change the field's typeface, so Typeface.DEFAULT is applied
        // after it.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // The password starts with HideReturnsTransformationMethod, so it is shown in clear; the
        // toggle in togglePasswordVisibility switches it.
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the bytes of the text with spaces removed, in the platform default
                // charset. At 36 bytes or more it deletes the character before the cursor, or the
                // selection, which undoes the last input. For example, with UTF-8 eleven
                // three-byte characters make 33 bytes and are kept, but a twelfth makes 36 and is
                // removed.
                if (s.toString().replaceAll(" ", "").getBytes().length >= 36) {
                    s.delete(nicknameInput.getSelectionStart() == 0 ? 0 : nicknameInput.getSelectionStart() - 1,
                            nicknameInput.getSelectionEnd());
                }
            }
        });
        // The back key on the progress dialog hides it and cancels pendingRequest if it is still
        // running. pendingRequest is set only by the phone registration call, so other requests
        // keep running. Returning false leaves the key event to the dialog as well.
        setProgressKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showProgress(false);
                    if (pendingRequest != null && !pendingRequest.isDone()) {
                        pendingRequest.cancel();
                    }
                }
                return false;
            }
        });
        // The first code is requested as soon as the screen opens, so the countdown is already
        // running when the user first sees the verify button.
        sendVerifyCode();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // ib_right_pwd toggles password visibility through togglePasswordVisibility; ll_title_back
        // closes the screen through onBackClick.
        if (id == R.id.ib_right_pwd) {
            togglePasswordVisibility();
        } else if (id == R.id.ll_title_back) {
            onBackClick();
        } else if (id == R.id.tv_verify) {
            sendVerifyCode();
        } else if (id == R.id.rl_ok) {
            onRegisterClick();
        } else if (id == R.id.tv_sex) {
            showSexDialog();
        } else if (id == R.id.tv_bd) {
            showBirthdayPicker();
        }
    }

    public void togglePasswordVisibility() {
        // A masked field is revealed and shown with ic_show_pwd2, and any other state is masked
        // and shown with ic_show_pwd. Because initUi starts the field in clear text, the first tap
        // masks it.
        if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPasswordButton.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordButton.setImageResource(R.drawable.ic_show_pwd);
        }
        passwordInput.setSelection(passwordInput.getText().length()); // 将光标移至文字末尾
    }


    public void onBackClick() {
        finish();
    }

    EventHandler smsEventHandler;
    private Timer countdownTimer;
    private SimpleFuture pendingRequest = null;

    /**
     * Disables the button and starts a new countdown, then requests the code by one of three
     * routes: SMSSDK, the server's SMS call or the server's mail call. The progress dialog shown
     * at the end is hidden by the callback of whichever route ran.
     */
    public void sendVerifyCode() {
        verifyButton.setEnabled(false);
        // The start is stored in whole seconds before the timer's first tick, which runs at delay
        // 0. The first tick therefore computes about 60 seconds remaining.
        countdownStartTime = System.currentTimeMillis() / 1000;
        countdownTimer = new Timer("RegCk");
        countdownTimer.schedule(new CountdownTask(), 0, 1000L);
        if (isPhone) {
            if (AppRecord.smsSdkEnabled) {
                SMSSDK.getVerificationCode(countryCode, phone);
            } else {
                sendSmsCode();
            }
        } else {
            sendMailCode();
        }
        showProgress(true);
    }

    /**
     * Checks run in order, and the first failure shows a toast, focuses the field involved and
     * returns without sending anything. The trimmed password and nickname are kept in fields
     * because submitRegistration reads them later, possibly from the SMSSDK callback.
     */
    public void onRegisterClick() {
        String code = verifyCodeInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.tip_input_password));
            passwordInput.requestFocus();
            return;
        }
        int pwLength = password.length();
        // The length is measured after trimming and must be from 6 to 16 characters inclusive. For
        // example, "abc12" (5) is rejected, while "abc123" (6) passes.
        if (pwLength < 6 || pwLength > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            passwordInput.requestFocus();
            return;
        }
        // An empty code is allowed only after SMSSDK has reported the number as already verified.
        if (TextUtils.isEmpty(code) && !verified) {
            ToastUtils.show(this, getString(R.string.tip_input_the_verification_code));
            verifyCodeInput.requestFocus();
            return;
        }
        // Trimming removes only outer spaces, so the spaces are stripped here to reject a nickname
        // made only of spaces.
        if (TextUtils.isEmpty(nickname.replaceAll(" ", ""))) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty));
            nicknameInput.requestFocus();
            return;
        }
        // On the SDK route, a verified number is registered with an empty code; otherwise SMSSDK
        // checks the code first, and its EVENT_SUBMIT_VERIFICATION_CODE success calls
        // submitRegistration. On the other routes the typed code is sent with the registration for
        // the server to check.
        if (isPhone && AppRecord.smsSdkEnabled) {
            if (verified) {
                submitRegistration("");
            } else {
                SMSSDK.submitVerificationCode(countryCode, phone, code);
            }
        } else {
            submitRegistration(code);
        }
        showProgress(true);
    }


    public void refresh() {

    }

    @Override
    public void onFunctionClick() {
    }

    /**
     * Sets sexView to the male or female label text; submitRegistration later turns that text back
     * into a number by comparing it with the male label.
     */
    void showSexDialog() {
        OptionDialog builder = new OptionDialog(this);
        builder.setTitle(getString(R.string.tip_input_sex));
        builder.setItems(new String[]{getString(R.string.ctrl_personage_gender_male), getString(R.string.ctrl_personage_gender_female)});
        builder.setListener(new OptionDialog.OptionListener() {
            @Override
            public void onOptionSelected(OptionDialog dialog, int index) {
                dialog.dismiss();
                if (index == 0) {
                    sexView.setText(R.string.ctrl_personage_gender_male);
                } else {
                    sexView.setText(R.string.ctrl_personage_gender_female);
                }
            }

            @Override
            public void onCancel(OptionDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Offers dates from the fixed earliest value up to the current moment, with the time columns
     * hidden, and opens at today. The selected "yyyy-MM-dd HH:mm" string is cut at the first space
     * so only the date part is shown.
     */
    void showBirthdayPicker() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String defaultExpiredTime = format.format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                birthdayView.setText(time.split(" ")[0]);
            }
        }, "1951-01-01 00:00", defaultExpiredTime);
        customDatePicker.setShowTime(false);
        customDatePicker.setLoop(true);
        customDatePicker.show(defaultExpiredTime);
    }


    /**
     * Initialises MobSDK with the key and secret from AppRecord, then registers a handler for
     * SMSSDK results. The handler posts its work to the UI thread because every branch touches
     * views or toasts.
     */
    private void initSmsSdk() {
        MobSDK.init(this, AppRecord.mobAppKey, AppRecord.mobAppSecret);
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("SMSSDK", result + " ");
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            switch (event) {
                                case 1:
                                    LogUtils.d("SMSSDK", "---");
                                    break;
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE: // code requested; true means the number counts as verified already
                                    boolean succeed = false;
                                    try {
                                        // A null or non-Boolean value throws on the cast or
                                        // unboxing, and the caught exception leaves succeed false.
                                        // The screen then treats the event as an ordinary "code
                                        // sent".
                                        succeed = (Boolean) data;
                                    } catch (Exception e) {
                                    }
                                    // The SDK considers the number verified already, so the code
                                    // row and tip are hidden and onRegisterClick can skip the
                                    // code.
                                    if (succeed) {
                                        verified = true;
                                        verifyLayout.setVisibility(View.GONE);
                                        codeTipLayout.setVisibility(View.GONE);
                                        showToast(getString(R.string.tip_verify_success));
                                        showProgress(false);
                                        break;
                                    }
                                    showToast(getString(R.string.tip_varify_code_sending));
                                    showProgress(false);
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE: // submitted code accepted
                                    showToast(getString(R.string.tip_verify_success));
                                    // SMSSDK has already checked the code, so the registration is
                                    // sent with an empty one; the progress dialog stays until the
                                    // registration callback hides it.
                                    submitRegistration("");
                                    break;
                                default:
                                    break;
                            }
                        } else if (result == SMSSDK.RESULT_ERROR) {
                            // On error the SDK passes a Throwable as data, and it is only printed.
                            final Throwable throwable = (Throwable) data;
                            throwable.printStackTrace();
                            switch (event) {
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_varify_code_get_failed));
                                    // A failed code request stops the countdown early and
                                    // re-enables the button with its send text, so the user can
                                    // try again right away.
                                    countdownTimer.cancel();
                                    verifyButton.setEnabled(true);
                                    verifyButton.setText(R.string.tip_verify_code_send2);
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_verify_code_error));
                                    break;
                                default:
                                    break;
                            }
                            // Every error event hides the progress dialog, including event types
                            // that no case handles.
                            showProgress(false);
                        }
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Repeats the password and nickname checks because it is also called from the SMSSDK callback.
     * The values come from the fields that onRegisterClick filled in.
     */
    private void submitRegistration(String code) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.tip_input_password));
            passwordInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty));
            nicknameInput.requestFocus();
            return;
        }
        String sex = sexView.getText().toString();
        // The sex is sent as 0 when nothing was chosen, 1 when the text equals the male label, and
        // 2 for any other text.
        int sexInt = 0;
        if (!TextUtils.isEmpty(sex)) {
            sexInt = sex.equals(getString(R.string.ctrl_personage_gender_male)) ? 1 : 2;
        }
        updateProgress(false, true, "");
        if (isPhone) {
            // Only this phone request is kept in pendingRequest, which lets the back key on the
            // progress dialog cancel it.
            pendingRequest = commonHelper.registerByPhone(phone, password, nickname, sexInt, birthdayView.getText().toString(), code, new ResponseCallback<LoginInfo>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int rc, LoginInfo result, String rt, String act) {
                    showProgress(false);
                    // Only rc 0 counts as success; any other rc hides the progress dialog without
                    // a message.
                    if (rc == 0) {
                        // Reports the success to Umeng analytics; the mail branch sends no such
                        // event.
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REGIST_SIM_SUS");
                        showToast(getString(R.string.tip_login_success));
                        onRegisterSuccess(result.getIsNew() == 1);
                    }
                }

                @Override
                public void onFailure(Exception ex, AsyncHttpResponse response, int rc, String rt, String act, String opt) {
                    showProgress(false);
                    showToast(rt);
                }
            });
        } else {
            // The mail route sends the same fields, and its future is not kept, so the back key
            // cannot cancel it.
            commonHelper.registerByMail(phone, password, nickname, sexInt, birthdayView.getText().toString(), code, new ResponseCallback<LoginInfo>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int rc, LoginInfo result, String rt, String act) {
                    showProgress(false);
                    if (rc == 0) {
                        showToast(getString(R.string.tip_login_success));
                        onRegisterSuccess(result.getIsNew() == 1);
                    }
                }

                @Override
                public void onFailure(Exception ex, AsyncHttpResponse response, int rc, String rt, String act, String opt) {
                    showProgress(false);
                    showToast(rt);
                }
            });
        }
    }

    /**
     * The second, counted from the epoch, at which the current countdown began; CountdownTask
     * measures the remaining time from it.
     */
    private long countdownStartTime;


    /**
     * Asks the server to mail a code. rc 0 repeats the help message as a toast, any other rc shows
     * a generic request error, and a transport failure shows the server text rt.
     */
    private void sendMailCode() {
        commonHelper.sendMailVerifyCode(phone, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int rc, JSONObject result, String rt, String act) {
                showProgress(false);
                if (rc == 0) {
                    ToastUtils.show(RegisterAccount2Activity.this, getString(R.string.tip_reg_help_msg_mail, phone));
                } else {
                    ToastUtils.show(RegisterAccount2Activity.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse response, int rc, String rt, String act, String opt) {
                showProgress(false);
                ToastUtils.show(RegisterAccount2Activity.this, rt);
            }
        });
    }

    /**
     * Asks the server to text a code when SMSSDK is not in use, with the same handling of rc and
     * failures as sendMailCode.
     */
    private void sendSmsCode() {
        commonHelper.sendPhoneVerifyCode(phone, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int rc, JSONObject result, String rt, String act) {
                showProgress(false);
                if (rc == 0) {
                    ToastUtils.show(RegisterAccount2Activity.this, getString(R.string.tip_varify_code_sending));
                } else {
                    ToastUtils.show(RegisterAccount2Activity.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse response, int rc, String rt, String act, String opt) {
                showProgress(false);
                ToastUtils.show(RegisterAccount2Activity.this, rt);
            }
        });
    }


    /**
     * Tells the application that a user is logged in, then opens the main screen.
     */
    private void onRegisterSuccess(boolean isFirst) {
        ((BaseApplication) getApplication()).onUserLogin();
        openMainActivity(this);
    }

    /**
     * Runs on the Timer's background thread, so it computes the remaining time there and moves
     * every view change onto the UI thread.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // For example, if the countdown started at second 1000, a tick at second 1000 gives 60
            // and a tick at second 1059 gives 1.
            final long remaining = countdownStartTime + 60 - System.currentTimeMillis() / 1000;
            RegisterAccount2Activity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stops ticking once the activity is closing, or if the button has not been
                    // bound yet.
                    if (isFinishing() || verifyButton == null) {
                        cancel();
                        return;
                    }
                    // The count is shown while more than one second remains, so the button reads
                    // 60 down to 2. At 1 or less the send label returns, the button is enabled
                    // again, and this task is cancelled.
                    if (remaining > 1) {
                        verifyButton.setText(getString(R.string.tip_verify_code_send2_, remaining));
                    } else {
                        verifyButton.setEnabled(true);
                        verifyButton.setText(R.string.tip_verify_code_send2);
                        cancel();
                    }
                }
            });
        }
    }
}
