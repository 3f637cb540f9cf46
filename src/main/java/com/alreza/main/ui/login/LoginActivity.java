/*
 * Runs the login screen: phone-and-password sign-in, plus WeChat and QQ sign-in, all ending in
 * finishAndNavigate. onCreate inflates the layout, then initViews binds the views and setupViews
 * configures them. That order matters because setupViews uses the fields initViews fills. Password
 * login goes through commonHelper.login and is tracked by loginFuture. The third-party paths get
 * an open id, hash it, store it with profile data in dataManager, then call loginQuick, tracked by
 * quickLoginFuture. The register and forget-password screens both return under request code 101
 * and refill the phone field.
 */
package com.alreza.main.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.model.user.LoginInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.push.PushManager;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BaseUiQQListener;
import com.alreza.common.utils.HashUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ValidationUtils;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.locate.wxapi.WXEntryActivity;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseMainActivity {

    /**
     * Picks which analytics event names are sent: the LOGIN variants when true, the REGIST
     * variants when false. Nothing shown here changes it from true.
     */
    protected boolean isLoginMode = true;

    protected EditText phoneEdit;
    protected EditText passwordEdit;
    protected ImageButton removePhoneButton;
    protected ImageButton showPwdButton;
    protected LinearLayout quickLoginLayout;
    protected TextView wechatTipText;
    protected View gapView;
    protected TextView proNewTip;

    /**
     * A listener that does nothing when clicked. No code shown here attaches it to a view.
     */
    private View.OnClickListener noOpClickListener = view -> {
    };

    /**
     * Sets the caller's activity result, putting the phone in the "phone" extra only if it passes
     * the mobile or landline check. For input that fails both checks, the intent has no extra, so
     * the receiver's getStringExtra("phone") returns null.
     */
    public static void setResultWithPhone(int resultCode, Activity context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (ValidationUtils.isPhoneNumber(phone) || ValidationUtils.isTelNumber(phone))
            intent.putExtra("phone", phone);
        context.setResult(resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base activity's container, so the base class's title bar and function
        // button stay in place around the login form.
        getLayoutInflater().inflate(R.layout.activity_login, container, true);
        initViews();
        setupViews();
    }

    private void initViews() {
        if (isLoginMode) {
            // Logs the screen-open event only in login mode.
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN");
        }
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        removePhoneButton = (ImageButton) findViewById(R.id.ib_remove_sim);
        showPwdButton = (ImageButton) findViewById(R.id.ib_right_pwd);
        quickLoginLayout = (LinearLayout) findViewById(R.id.ll_quick_login);
        wechatTipText = (TextView) findViewById(R.id.tv_wechat_tip);
        gapView = findViewById(R.id.view_gap);
        proNewTip = (TextView) findViewById(R.id.tv_pro_new);

        // Every clickable view routes to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.rl_login).setOnClickListener(LoginActivity.this);
        findViewById(R.id.tv_forget).setOnClickListener(LoginActivity.this);
        findViewById(R.id.ib_right_pwd).setOnClickListener(LoginActivity.this);
        findViewById(R.id.ib_remove_sim).setOnClickListener(LoginActivity.this);
        findViewById(R.id.tv_wechat_app).setOnClickListener(LoginActivity.this);
        findViewById(R.id.tv_wechat_tip).setOnClickListener(LoginActivity.this);
        findViewById(R.id.tv_qq).setOnClickListener(LoginActivity.this);
        findViewById(R.id.tv_wechat).setOnClickListener(LoginActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is shared by the register and forget-password screens. Both may hand
        // back a phone number to refill the field, and neither result is passed on to the QQ SDK.
        if (requestCode == 101) {
            if (data != null) {
                phoneEdit.setText(data.getStringExtra("phone"));
            }
            return;
        }
        // All other results are forwarded to the Tencent SDK, which is how the result of the QQ
        // authorization screen reaches qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * 导航栏上操作提示点击的事件回调
     */
    @Override
    public void onFunctionClick() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_SWITCH_REG");
        // Opens registration with fromLogin set. A phone it returns under code 101 is put into the
        // phone field by onActivityResult.
        startActivityForResult(new Intent(LoginActivity.this, RegisterAccountActivity.class)
                .putExtra("fromLogin", true), 101);
    }

    /**
     * Obtained in setupViews, so hideSoftInput must not run before setupViews has finished.
     */
    private InputMethodManager inputMethodManager;

    private void hideSoftInput() {
        // If the window is already set to keep the keyboard hidden, nothing is done. Otherwise the
        // keyboard is hidden through the focused view's window token, and only when some view has
        // focus.
        boolean isForceHide = (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (!isForceHide && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //===============================登录注册===========================

    private SimpleFuture loginFuture;

    @Override
    public void onBackPressed() {
        // Cancels a password login that is still in flight, so its callback does not act on a
        // screen that is going away.
        if (loginFuture != null && !loginFuture.isCancelled()) {
            loginFuture.cancel();
        }
        super.onBackPressed();
    }

    private void setupViews() {
        // Router initialization is started from the application before the rest of the screen is
        // set up.
        BaseApplication.getInstance().initRouter();

        // Quick (third-party) login is shown only when bit 0 of channelFlags is set. For example,
        // flags 3 give 3 & 1 = 1, so the layout stays visible; flags 2 give 0, so it is hidden.
        if ((AppRecord.channelFlags & 1) != 1) {
            quickLoginLayout.setVisibility(View.GONE);
        }

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        titleView.setText("");
        functionView.setText(R.string.ctrl_register);
        functionView.setVisibility(View.VISIBLE);
        // Hides the back area, so the title bar shows only the register function button.
        backLayout.setVisibility(View.GONE);
        splitView.setVisibility(View.GONE);

        // Shows the session-expired dialog, but only when the launching intent asked for it.
        showSessionErrorDialog();

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the clear button only while the phone field holds at least one character.
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length == 0) {
                    removePhoneButton.setVisibility(View.GONE);
                } else {
                    removePhoneButton.setVisibility(View.VISIBLE);
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (removePhoneButton != null) {
                    // On focus change, the clear button is shown only if the field has focus and
                    // holds text other than whitespace. For example, "  " counts as empty.
                    removePhoneButton.setVisibility((hasFocus && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Using a password input type gives the field a monospace typeface, so the next line
        // restores the default face.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        // Starts with the password shown in plain text. togglePasswordVisibility then switches
        // between this and the masked form.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // A phone passed in the launching intent wins. Otherwise the number last stored in
        // dataManager is used.
        String phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            phone = dataManager.getPhoneNumber();
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
            // Puts the cursor after the last digit so the user can keep typing.
            phoneEdit.setSelection(phone.length());
        }
        setInputFocus(phoneEdit, true);
        // Any key pressed while the base progress dialog is up cancels the pending password login.
        // Returning false lets the dialog still handle the key itself, for example to close on
        // back.
        setProgressKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (loginFuture != null && !loginFuture.isCancelled()) {
                    loginFuture.cancel();
                }
                return false;
            }
        });

        // The WeChat tip is shown only when the locale type is 0, and its string is rendered as
        // HTML.
        if (AppUtils.getLocaleType() != 0) {
            wechatTipText.setVisibility(View.GONE);
        } else {
            wechatTipText.setText(Html.fromHtml(getString(R.string.tip_wechat_app)));
        }


    }

    void login() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_CLICK_LOGIN");
        hideSoftInput();
        // The phone is trimmed, but the password is taken as typed, so spaces in it count toward
        // its length.
        String phone = phoneEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.tip_input_phone_number));
            return;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showToast(getString(R.string.tip_input_validate_password));
            return;
        }
        showProgressWithMessage(true, getString(R.string.tip_loging));

        // Keeps the future so the back button and the progress dialog key listener can cancel the
        // request.
        loginFuture = commonHelper.login(phone, pwd, new ResponseCallback<LoginInfo>() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int operationTag, LoginInfo info, String errMsg, String errTag) {
                showProgress(false);
                // Only operation tag 0 counts as success. Any other tag just dismisses the
                // progress dialog without a message.
                if (operationTag == 0) {
                    showToast(getString(R.string.tip_login_success));
                    PushManager.getInstance().onLogin();
                    // A LoginInfo isNew value of 1 marks a new account. It is passed to
                    // finishAndNavigate, although finishAndNavigate does not use it.
                    finishAndNavigate(info.getIsNew() == 1);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int errCode, String errMsg, String dialogMsg, String tag) {
                showProgress(false);
                switch (errCode) {
                    case ResponseCallback.ERROR_SERVER:
                        LogUtils.info("LoginActivity", "net connection exception", e == null ? null : e);
                        // Server and session errors prefer the message the server sent and fall
                        // back to the generic failure text when it is empty.
                        showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.tip_login_fail) : errMsg);
                        break;
                    case ResponseCallback.ERROR_SESSION:
                        LogUtils.info("LoginActivity", "session exception", e == null ? null : e);
                        showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.tip_login_fail) : errMsg);
                        break;
                    case ResponseCallback.ERROR_NETWORK:
                        LogUtils.info("LoginActivity", "net connection exception", e == null ? null : e);
                        // Network and system errors both show the same network-failure text,
                        // whatever message came back.
                        showToast(getString(R.string.tip_login_fail_error_network));
                        break;
                    case ResponseCallback.ERROR_SYSTEM:
                        LogUtils.info("LoginActivity", "system exception", e == null ? null : e);
                        showToast(getString(R.string.tip_login_fail_error_network));
                        break;
                }
            }

        });
    }

    void openForgetPassword() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_FORGET");
        // Reuses code 101, so a phone entered on the reset screen comes back into the phone field.
        // The current phone text is passed as the account, together with type 1.
        startActivityForResult(new Intent(this, com.alreza.xiaojian.ui.login.RegisterActivity.class).putExtra("type", 1).putExtra("account", phoneEdit.getText().toString()), 101);
    }

    void togglePasswordVisibility() {
        // Checks the current transformation to decide the new state, and swaps the eye icon to
        // match.
        if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdButton.setImageResource(R.drawable.ic_show_pwd);
        }
        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    void clearPhone() {
        // Emptying the text also hides the clear button, through the text watcher's length check.
        phoneEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {

        } else if (id == R.id.ib_function || id == R.id.tv_function) {
            onFunctionClick();
        } else if (id == R.id.tv_login || id == R.id.rl_login) {
            login();
        } else if (id == R.id.tv_forget) {
            openForgetPassword();
        } else if (id == R.id.ib_right_pwd) {
            togglePasswordVisibility();
        } else if (id == R.id.ib_remove_sim) {
            clearPhone();
        } else if (id == R.id.tv_wechat_app) {
            onWechatAppClick();
        } else if (id == R.id.tv_wechat_tip) {
            onWechatTipClick();
        } else if (id == R.id.tv_qq) {
            loginWithQq();
        } else if (id == R.id.tv_wechat) {
            loginWithWechat();
        } else if (id == R.id.tv_pro) {
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_PRO");
            BaseWebViewActivity.start(LoginActivity.this, getString(R.string.tip_app_protocol),
                    AppRecord.appendExtParams(AppRecord.appVersion));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("LoginActivity", "on destroy");
        // Removes the WeChat listener that loginWithWechat registered on WXEntryActivity, so later
        // WeChat callbacks do not reach this destroyed activity.
        WXEntryActivity.unregisterWXListener();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Tells the application the login screen is being left. super then runs the default back
        // handling, which reaches onBackPressed and cancels any pending login.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((BaseApplication) getApplication()).onLeaveLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 微信顶部提示
     */
    void onWechatAppClick() {
        // The top WeChat entry and the tip text both open the same mini program.
        launchMiniProgram();
    }

    void onWechatTipClick() {
        launchMiniProgram();
    }

    private void launchMiniProgram() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), isLoginMode ? "V6_ACTION_LOGIN_MINPRO" : "V6_ACTION_REGIST_MINPRO");
        // Creates an API instance directly from the app id here, rather than using the shared
        // wxApi field that loginWithWechat uses.
        com.tencent.mm.opensdk.openapi.IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, AppRecord.wechatAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_USERNAME";
        req.path = "pages/init/init";
        req.miniprogramType = 0;
        wxAPI.sendReq(req);
    }

    public void showSessionErrorDialog() {
        // Only a launch with isErrorLogin set shows the dialog. It cannot be cancelled, so the
        // user must press OK to close it.
        boolean isErrorLogin = getIntent().getBooleanExtra("isErrorLogin", false);
        if (isErrorLogin) {
            LogUtils.info("LoginActivity", "login session error");
            new AlertDialog.Builder(this).setTitle(R.string.tips)
                    .setMessage(R.string.tip_xiaxian_messgae)
                    .setPositiveButton(getString(R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create().show();
            try {
                // Clears the stored session after the dialog is shown. Any exception from clearing
                // is ignored, so the dialog still stays up.
                commonHelper.clearSession();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A progress dialog used only by the QQ and WeChat flows, separate from the base progress used
     * by password login. It is created lazily on first use.
     */
    private ProgressingDialog progressDialog;

    /**
     * 显示进度条
     */
    private void showLoading(final boolean show) {
        try {
            if (null == progressDialog) {
                progressDialog = new ProgressingDialog(LoginActivity.this, getString(R.string.tip_loging));
                // Any key pressed while the dialog is up cancels the pending quick login, if it
                // has not yet finished.
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        if (quickLoginFuture != null && !quickLoginFuture.isDone()) {
                            quickLoginFuture.cancel();
                        }
                        return false;
                    }
                });
            }
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            LogUtils.error("guideActivity", e.toString());
        }
    }

    //==============================qq=====================
    private Tencent tencent;

    void loginWithQq() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), isLoginMode ?
                "V6_ACTION_LOGIN_QQ" : "V6_ACTION_REGIST_QQ");
        // The Tencent instance comes from the application and is kept on first use. saveQqToken
        // and fetchQqUserInfo rely on it being set here.
        if (tencent == null)
            tencent = BaseApplication.getInstance().getTencent();
        // Logs in only when there is no valid session. If one exists, it is logged out instead and
        // the loading is hidden, so a second tap is needed to start a new login.
        if (!tencent.isSessionValid()) {
            showLoading(true);
            tencent.login(this, "all", qqListener);
        } else {
            tencent.logout(this);
            showLoading(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the QQ or WeChat app resumes this activity, which dismisses the dialog
        // shown before leaving. The WeChat success path shows it again while it talks to the
        // server.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private IUiListener qqListener = new BaseUiQQListener() {

        @Override
        public void onFailure(String response) {
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.info("LoginActivity", response);
        }

        // On authorization, the token is stored on the Tencent instance first, because
        // fetchQqUserInfo checks that session before asking for the profile.
        @Override
        public void onSuccess(JSONObject values) {
            saveQqToken(values);
            fetchQqUserInfo();
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.info("LoginActivity", e != null ? String.format("error msg:%s, detail:%s", e.errorMessage,
                    e.errorDetail) : "");
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
        }
    };
    //==============================微信========================

    private IWXAPI wxApi;

    void loginWithWechat() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), isLoginMode ?
                "V6_ACTION_LOGIN_WECHAT" : "V6_ACTION_REGIST_WECHAT");
        WXEntryActivity.registerWXListener(wxListener);
        if (wxApi == null)
            wxApi = BaseApplication.getInstance().getWxApi();
        if (!wxApi.isWXAppInstalled()) {
            showToastResId(R.string.tip_install_wechat_client);
            return;
        } else if (!wxApi.isWXAppSupportAPI()) {
            showToastResId(R.string.tip_wechat_version_is_no_compatible);
            return;
        }
        showLoading(true);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_sso";
        wxApi.sendReq(req);
    }

    /**
     * Receives WeChat results from WXEntryActivity. The state tells which step has finished:
     * "wx_sso" means an authorization code arrived, and "wx_oauth" means an access token and open
     * id are ready. The listener calls itself to move from the first step to the second.
     */
    private WXEntryActivity.WXListener wxListener = new WXEntryActivity.WXListener() {
        @Override
        public void onSuccess(final String state, final Map<String, String> params) {
            // A result with no state cannot be routed, so it is reported as a failed
            // authorization.
            if (TextUtils.isEmpty(state)) {
                showToast(getString(R.string.tip_oauth_fail));
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(true);
                }
            });
            // The HTTP calls run on a new background thread, because the blocking connection below
            // must stay off the UI thread. Dialog updates are posted back to the UI thread.
            new Thread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    String url = "";
                    // "wx_sso" trades params' code for a token, and "wx_oauth" fetches the profile
                    // with the token and open id. Any other state leaves url empty, so opening the
                    // connection throws and is caught below.
                    if (state.equals("wx_sso"))
                        url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppRecord.wechatAppId
                                + "&secret=" + AppRecord.wxAppSecret + "&code=" + params.get("code")
                                + "&grant_type=authorization_code";
                    else if (state.equals("wx_oauth"))
                        url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + params.get("access_token") +
                                "&openid=" + params.get("openid");
                    final StringBuilder sb = new StringBuilder();
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setReadTimeout(15000);
                        urlConnection.connect();
                        // The body is read only on HTTP 200. With any other status, or an
                        // exception, sb stays empty and nothing is parsed.
                        if (urlConnection.getResponseCode() == 200) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line = null;
                            while ((line = br.readLine()) != null)
                                sb.append(line).append('\n');
                            br.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConnection != null)
                            urlConnection.disconnect();
                    }
                    try {
                        if (!TextUtils.isEmpty(sb.toString())) {
                            JSONObject json = new JSONObject(sb.toString());
                            // This map shadows the outer params and carries only the token and
                            // open id into the next step.
                            Map<String, String> params = new HashMap<String, String>();
                            if (state.equals("wx_sso")) {
                                String accessToken = json.getString("access_token");
                                String openId = json.getString("openid");
                                params.put("access_token", accessToken);
                                params.put("openid", openId);
                                dataManager.setOpenSrcID(openId);
                                dataManager.setUnionID(json.getString("unionid"));//保存unionid
                                // The open id is hashed with its underscores and hyphens removed.
                                // For example, "ab_c-d" is digested as "abcd". The raw id is kept
                                // as the source id, and the encoded hash as the open id.
                                String openId4cryp = openId.replace("_", "").replace("-", "");
                                String openIdMd5 = HashUtils.encode(HashUtils.digest(openId4cryp));
                                dataManager.setOpenID(openIdMd5);
                                // Calls the listener again with the token map. That call posts the
                                // loading dialog again and starts another thread for the profile
                                // request.
                                wxListener.onSuccess("wx_oauth", params);
                            } else if (state.equals("wx_oauth")) {
                                String nickname = json.getString("nickname");
                                String avatarUrl = json.getString("headimgurl");
                                dataManager.setNickname(nickname == null ? "" : nickname);
                                // Logs in with the hash, raw id and union id stored in the
                                // previous step, under login type "2".
                                loginQuick(dataManager.getOpenID(), dataManager.getOpenSrcID(), dataManager.getUnionID(), "2", avatarUrl, nickname);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("LoginActivity", "wxlistener success ex");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onError() {
            // Unlike onSuccess, these call the dialog and toast directly, without posting them to
            // the UI thread.
            showLoading(false);
            showToast(getString(R.string.tip_oauth_error));
        }

        @Override
        public void onCancel() {
            showLoading(false);
            showToast(getString(R.string.tip_oauth_cancel));
        }
    };

    private void saveQqToken(JSONObject values) {
        try {
            // getString throws if any key is missing, which goes to the catch and hides the
            // loading. An empty value instead returns quietly, leaving the Tencent instance
            // unchanged.
            String openId = values.getString("openid");
            String accessToken = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(expiresIn))
                return;

            tencent.setAccessToken(accessToken, expiresIn);
            tencent.setOpenId(openId);

        } catch (Exception e) {
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.error("LoginActivity", "init qq openid token error ", e);
            showLoading(false);
        }
    }

    private void fetchQqUserInfo() {
        // The loading dialog is shown through a post to the UI thread, while the checks below run
        // right away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(true);
            }
        });
        if (tencent == null) {
            showLoading(false);
            showToast(getString(R.string.tip_unknown_error));
            return;
        }
        // The profile is requested only with a valid session that has an open id, meaning
        // saveQqToken stored the token first.
        if (tencent.isSessionValid()
                && tencent.getQQToken().getOpenId() != null) {
            UserInfo info = new UserInfo(this, tencent.getQQToken());
            info.getUserInfo(new BaseUiQQListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(JSONObject values) {
                    try {
                        String name = values.getString("nickname");
                        String avatarUrl = values.getString("figureurl_qq_2");
                        String openId = tencent.getOpenId();
                        // Uses the same hashing as the WeChat path: underscores and hyphens are
                        // removed from the open id before the digest is taken and encoded.
                        String openId4cryp = openId.replace("_", "").replace("-", "");
                        String openIdMd5 = HashUtils.encode(HashUtils.digest(openId4cryp));
                        dataManager.setOpenSrcID(openId);
                        dataManager.setNickname(name == null ? "" : name);
                        dataManager.setOpenID(openIdMd5);
                        // QQ passes no union id and uses login type "3".
                        loginQuick(openIdMd5, openId, null, "3", avatarUrl, name);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("LoginActivity", "qq complete ex");
                        showToast(getString(R.string.tip_unknown_error));
                        showLoading(false);
                    }
                }

                @Override
                public void onFailure(String response) {
                    showLoading(false);
                    showToast(getString(R.string.tip_unknown_error));
                    LogUtils.info("LoginActivity", response);
                }
            });
        } else {
            LogUtils.error("LoginActivity", "access token is invalidate");
            showLoading(false);
            showToast(getString(R.string.tip_unknown_error));
        }
    }
    //==========================quick

    private SimpleFuture quickLoginFuture = null;

    /**
     * Sends the third-party identity to the server and keeps the future so the progress dialog can
     * cancel it. The result goes to handleQuickLoginResult only when the success callback carries
     * no exception.
     */
    private void loginQuick(String encryptedOpenId, final String openId, final String unionId, String loginType, final String avatarUrl, final String nickname) {
        quickLoginFuture = commonHelper.loginQuick(encryptedOpenId, openId, unionId, loginType, avatarUrl, nickname, new ResponseCallback<LoginInfo>() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int operationTag, LoginInfo info, String errMsg, String errTag) {
                showLoading(false);
                if (e == null) {
                    handleQuickLoginResult(operationTag, asyncHttpResponse, info, avatarUrl, nickname);
                } else {
                    showToast(getString(R.string.tip_login_fail_error_network));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int errCode, String errMsg, String dialogMsg, String tag) {
                // Failures show the server message as given, with no fallback text when it is
                // empty.
                showToast(errMsg);
                showLoading(false);
            }

        });
    }

    /**
     * Acts on the result code of a quick login. Result codes not listed here produce no message,
     * and the loading has already been hidden by the caller.
     */
    private void handleQuickLoginResult(final int ret, final AsyncHttpResponse asyncHttpResponse, final LoginInfo loginInfo, final String avatarUrl, final String nickname) {
        LogUtils.info("LoginActivity", String.format("invoke loginQuick ret:%d", ret));
        switch (ret) {
            case ResponseCallback.OK: {   //登录成功
                showToast(getString(R.string.tip_login_success));
                // The avatar and nickname from the provider fill in only what dataManager does not
                // already hold, so values that are already stored are kept.
                if (TextUtils.isEmpty(dataManager.getHeadImgUrl())) //头像不存在时保存
                    dataManager.setHeadImgUrl(avatarUrl);
                if (TextUtils.isEmpty(dataManager.getNickname())) { //昵称不存在时保存
                    dataManager.setNickname(nickname);
                }
                finishAndNavigate(loginInfo.getIsNew() == 1);
                break;
            }

            case ResponseCallback.ERROR_SERVER: {       //服务端操作业务错误
                String errMsg = getString(R.string.tip_login_fail);
                try {
                    // The server's error text comes URL-encoded in the "err" response header. If
                    // that encoding is not supported, the generic failure text stays.
                    errMsg = URLDecoder.decode(asyncHttpResponse.headers().get("err"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                showToast(errMsg);
                break;
            }

            case ResponseCallback.ERROR_NETWORK:
                showToast(getString(R.string.tip_login_fail_error_network));
                break;
        }
    }

    /**
     * Both password and quick login end here. The application is told the login screen is being
     * left before returning to the main screen. isNew is not used in this method.
     */
    private void finishAndNavigate(boolean isNew) {
        ((BaseApplication) getApplication()).onLeaveLogin();

        returnToMain(LoginActivity.this);
    }
}
