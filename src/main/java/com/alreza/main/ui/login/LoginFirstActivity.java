/*
 * Shows the first sign-in screen, with QQ and WeChat sign-in plus links to phone login,
 * registration, the user agreement and the privacy policy. A QQ or WeChat tap shows a progress
 * dialog and hands off to that SDK. QQ results return through onActivityResult into qqListener.
 * WeChat results arrive through the listener registered with WXEntryActivity. Both paths store the
 * open ID, its hashed form and the nickname in dataManager, then call requestLogin, whose callback
 * passes the server status to handleLoginResult; loginFuture holds that request so the progress
 * dialog can cancel it.
 */
package com.alreza.main.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.connect.UserInfo;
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
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BaseUiQQListener;
import com.alreza.common.utils.HashUtils;
import com.alreza.common.utils.ColorClickableSpan;
import com.alreza.common.utils.LogUtils;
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

/**
 * Relies on BaseMainActivity for container, titleView, backLayout, splitView, dataManager,
 * commonHelper and the toast helpers; initViews binds views before initData reads them.
 */
public class LoginFirstActivity extends BaseMainActivity {
    private static final String TAG = "LoginActivity";

    protected LinearLayout quickLoginLayout;
    protected TextView proTextView, phoneTextView;
    /**
     * Picks between the login and the register analytics event names in loginWithQq and
     * loginWithWechat; it starts true and this class never changes it.
     */
    protected boolean isLogin = true;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base class's container; initViews must run before initData because
        // initData reads quickLoginLayout and phoneTextView.
        getLayoutInflater().inflate(R.layout.activity_login_first, container, true);
        initViews();
        initData();
    }

    private void initViews() {
        if (isLogin) {
            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN");
        }
        quickLoginLayout = (LinearLayout) findViewById(R.id.ll_quick_login);
        proTextView = (TextView) findViewById(R.id.tv_pro_new);
        phoneTextView = (TextView) findViewById(R.id.tv_phone);
        // Bit value 2 of channelFlags turns on the agreement line; without it the line is made
        // INVISIBLE, which still keeps its layout space.
        if ((AppRecord.channelFlags & 2) == 2) {
            String appName = getString(R.string.app_name_fangzoudiu);
            // A nonzero platformId takes the name from the installed app; otherwise a language
            // containing "tr" gets a fixed name, and all others keep the string resource.
            if (AppRecord.platformId != 0) {
                appName = AppUtils.getAppName(LoginFirstActivity.this);
            } else if (AppUtils.getLanguage().toLowerCase().contains("tr")) {
                appName = "Uygulama";
            }
            // Every piece but the last gets a trailing space so the joined text reads as words,
            // and the span offsets are summed from these padded lengths; e.g. a 6-char tip,
            // 12-char protocol and 4-char joiner give a protocol span of 6 to 18 and a policy span
            // starting at 22.
            String proTip = getString(R.string.main_login_pro_tip_new) + " ";
            String appProtocol = getString(R.string.common_tip_permission_dialog_splash15, appName) + " ";
            String and = getString(R.string.main_login_and) + " ";
            String privatePolicy = getString(R.string.common_tip_permission_dialog_splash17);
            SpannableString spannableString = new SpannableString(proTip + appProtocol + and + privatePolicy);
            spannableString.setSpan(new ColorClickableSpan("#999999", view -> {
                openProProtocol(appProtocol, view);
            }), proTip.length(), proTip.length() + appProtocol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ColorClickableSpan("#999999", view -> {
                openPrivacyPolicy(privatePolicy, view);
            }), proTip.length() + appProtocol.length() + and.length(), proTip.length() + appProtocol.length() + and.length() + privatePolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            proTextView.setText(spannableString);
            // LinkMovementMethod is what delivers taps to the ColorClickableSpan regions; without
            // it the spans are drawn but ignore touches.
            proTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            proTextView.setVisibility(View.INVISIBLE);
        }
        // All four views route to onClick below, which switches on the view ID.
        phoneTextView.setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
    }

    /**
     * Logs an analytics event, then opens a web view titled with the tapped link text, loading
     * protocolUrl after AppRecord.appendExtParams adds its parameters.
     */
    private void openProProtocol(String appProtocol, View view) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_PRO");
        BaseWebViewActivity.start(this, appProtocol, AppRecord.appendExtParams(AppRecord.protocolUrl));
    }

    /**
     * Same steps as openProProtocol, but with privacyUrl and its own analytics event.
     */
    private void openPrivacyPolicy(String privatePolicy, View view) {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_PRIVATE");
        BaseWebViewActivity.start(this, privatePolicy, AppRecord.appendExtParams(AppRecord.privacyUrl));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is the registration screen started in onFunctionClick; every other result goes
        // to the QQ SDK so it can report the sign-in outcome to qqListener.
        if (requestCode != 101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void onFunctionClick() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_SWITCH_REG");
        // Passes fromLogin=true and starts with code 101, which onActivityResult keeps away from
        // the QQ SDK.
        Intent intent = new Intent(this, RegisterAccountActivity.class).putExtra("fromLogin", true);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onBackPressed() {
        // Cancels pendingRequest, if set and still live, before the default back handling closes
        // the screen.
        if (pendingRequest != null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
        }
        super.onBackPressed();
    }

    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Receives QQ sign-in results; on success the token and open ID are stored on the Tencent
     * instance first, because fetchQqUserInfo checks the session and open ID before asking for the
     * profile.
     */
    private IUiListener qqListener = new BaseUiQQListener() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            saveQqToken(jsonObject);

            fetchQqUserInfo();
        }

        @Override
        public void onFailure(String s) {
            // Shows a generic toast and logs the detail; onError logs an empty string when UiError
            // is null.
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.debug(TAG, s);
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.debug(TAG, uiError != null ? String.format("error msg:%s, detail:%s", uiError.errorMessage, uiError.errorDetail) : "");
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }

        @Override
        public void onComplete(Object object) {
            super.onComplete(object);
        }
    };

    private void initData() {
        BaseApplication.getInstance().initRouter();
        // Bit value 1 of channelFlags keeps the quick-login row; without it the row is removed and
        // the phone link shown instead, e.g. channelFlags 2 shows the agreement line but hides
        // quick login.
        if ((AppRecord.channelFlags & 1) != 1) {
            quickLoginLayout.setVisibility(View.GONE);
            phoneTextView.setVisibility(View.VISIBLE);
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This screen shows no title, back button or divider from the base layout.
        titleView.setText("");
        backLayout.setVisibility(View.GONE);
        splitView.setVisibility(View.GONE);

        // Runs on every creation, so any launch carrying isErrorLogin true shows the session
        // dialog.
        showSessionErrorDialog();
        // Any key on the base class's progress dialog cancels pendingRequest if it is still live;
        // returning false leaves the key event unconsumed for default handling.
        setProgressKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (pendingRequest != null && !pendingRequest.isCancelled()) {
                    pendingRequest.cancel();
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                break;
            case R.id.ib_function:
            case R.id.tv_function:
                onFunctionClick();
                break;
            case R.id.tv_qq:
                loginWithQq();
                break;
            case R.id.tv_wechat:
                loginWithWechat();
                break;
            case R.id.tv_pro:
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_LOGIN_PRO");
                BaseWebViewActivity.start(this, getString(R.string.tip_app_protocol), AppRecord.appendExtParams(AppRecord.protocolUrl));
                break;
            case R.id.tv_phone:
            case R.id.tv_other:
                // Both the phone link and the other-login link replace this screen with
                // LoginActivity; finish removes this one from the back stack.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "on destroy");
        // Drops the WeChat listener registered in loginWithWechat before the activity goes away.
        WXEntryActivity.unregisterWXListener();
        super.onDestroy();
    }

    private View.OnClickListener clickListener = view -> ignoreClick(view);

    private static void ignoreClick(View view) {

    }

    private ProgressingDialog progressDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back exits the whole application through BaseApplication.exitApp and then still
            // passes the event to the default handling.
            case KeyEvent.KEYCODE_BACK:
                BaseApplication app = (BaseApplication) getApplication();
                app.exitApp();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showSessionErrorDialog() {
        // The isErrorLogin extra defaults to false, in which case nothing is shown or cleared.
        boolean errorLogin = getIntent().getBooleanExtra("isErrorLogin", false);

        if (errorLogin) {
            LogUtils.debug(TAG, "login session error");
            // setCancelable(false) means only the OK button closes this dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.tip_xiaxian_messgae).setPositiveButton(getString(R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).create();

            alertDialog.show();

            // Any exception from clearing the stored session is ignored; the dialog is already
            // showing either way.
            try {
                commonHelper.clearSession();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the progress dialog once on first use and reuses it; its key listener cancels
     * loginFuture while a login is unfinished. Exceptions from show or dismiss are only logged.
     */
    private void setLoadingVisible(boolean visible) {

        try {
            if (progressDialog == null) {
                progressDialog = new ProgressingDialog(this, getString(R.string.tip_loging));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (loginFuture != null && !loginFuture.isDone()) {
                            loginFuture.cancel();
                        }
                        return false;
                    }
                });
            }
            if (visible) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.error("guideActivity", e.toString());
        }
    }

    /**
     * Set by requestLogin so the progress dialog can cancel the running login; null until the
     * first login.
     */
    private SimpleFuture loginFuture = null;
    private SimpleFuture pendingRequest;

    void loginWithQq() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), isLogin ? "V6_ACTION_LOGIN_QQ" : "V6_ACTION_REGIST_QQ");
        // Fetched lazily from the application and cached; saveQqToken and fetchQqUserInfo use this
        // same field.
        if (tencent == null) {
            tencent = BaseApplication.getInstance().getTencent();
        }

        // With no valid session it starts the QQ login, whose result arrives via onActivityResult;
        // with a valid one it only logs out and hides the dialog, so a second tap signs in fresh.
        if (!tencent.isSessionValid()) {
            setLoadingVisible(true);
            tencent.login(this, "all", qqListener);
        } else {
            tencent.logout(this);
            setLoadingVisible(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the QQ or WeChat app resumes this screen and hides any showing dialog;
        // fetchQqUserInfo and wxListener.onSuccess show it again when they continue.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Receives WeChat results in two rounds: first with wx_sso and the authorisation code, then,
     * called by itself from its worker thread, with wx_oauth and the token and openid just
     * obtained, ending in requestLogin.
     */
    private WXEntryActivity.WXListener wxListener = new WXEntryActivity.WXListener() {

        @Override
        public void onSuccess(final String type, final Map<String, String> params) {
            // An empty type shows the failure toast and stops before any network work.
            if (TextUtils.isEmpty(type)) {
                showToast(getString(R.string.tip_oauth_fail));
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(true);
                }
            });
            // Android does not allow network calls on the main thread, so the requests run on a
            // new thread and dialog changes are posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    // wx_sso exchanges the code for an access token and wx_oauth fetches the
                    // profile; any other type leaves url empty, so new URL throws into the catch
                    // and the response stays empty.
                    if (type.equals("wx_sso")) {
                        url =
                            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppRecord.wechatAppId + "&secret=" + AppRecord.sinaAppId + "&code=" + params.get("code") + "&grant_type=authorization_code";
                    } else if (type.equals("wx_oauth")) {
                        url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + params.get("access_token") + "&openid=" + params.get("openid");
                    }
                    final StringBuilder response = new StringBuilder();
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        // Connect and read each give up after 15000 ms (15 seconds); a timeout
                        // lands in the catch and leaves the response empty.
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        connection.connect();
                        final int responseCode = connection.getResponseCode();
                        // Only a 200 response is read; any other code leaves response empty, so
                        // the parsing step below is skipped.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line).append('\n');
                            }
                            reader.close();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    try {
                        // A JSON parse failure or a missing key throws into the catch below, which
                        // hides the progress dialog.
                        if (!TextUtils.isEmpty(response.toString())) {
                            final JSONObject json = new JSONObject(response.toString());
                            // This local map shadows the params argument and carries the token and
                            // openid into the second round.
                            final Map<String, String> params = new HashMap<String, String>();
                            if (type.equals("wx_sso")) {
                                final String access_token = json.getString("access_token");
                                final String openid = json.getString("openid");
                                params.put("access_token", access_token);
                                params.put("openid", openid);

                                dataManager.setOpenSrcID(openid);
                                // getString throws if unionid is absent, which ends the flow in
                                // the catch.
                                dataManager.setUnionID(json.getString("unionid"));


                                // The stored open ID is a hash of the raw openid with underscores
                                // and hyphens removed, e.g. "ab_c-d" is digested as "abcd"; the
                                // raw value is kept separately as the source ID.
                                final String hashid = HashUtils.encode(HashUtils.digest(openid.replace("_", "").replace("-", "")));
                                dataManager.setOpenID(hashid);

                                // Calls this listener again directly, which shows the dialog and
                                // starts another thread for the profile request.
                                wxListener.onSuccess("wx_oauth", params);
                            } else if (type.equals("wx_oauth")) {
                                String nickname = json.getString("nickname");
                                final String headimgurl = json.getString("headimgurl");

                                dataManager.setNickname(nickname == null ? "" : nickname);
                                // WeChat logins send type 2 with the hashed ID, raw openid and
                                // union ID saved in the first round; the QQ path sends 3.
                                requestLogin(dataManager.getOpenID(), dataManager.getOpenSrcID(), dataManager.getUnionID(), "2", headimgurl, nickname);
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "wxlistener success ex");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingVisible(false);
                            }
                        });
                    }

                }
            }).start();
        }

        @Override
        public void onError() {
            // Error and cancel hide the dialog shown by loginWithWechat and show a matching toast.
            setLoadingVisible(false);
            showToast(getString(R.string.tip_oauth_error));
        }

        @Override
        public void onCancel() {
            setLoadingVisible(false);
            showToast(getString(R.string.tip_oauth_cancel));
        }

    };

    void loginWithWechat() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), isLogin ? "V6_ACTION_LOGIN_WECHAT" : "V6_ACTION_REGIST_WECHAT");
        // Registered before the install check, so the listener is in place whenever a WeChat
        // response arrives; onDestroy removes it.
        WXEntryActivity.registerWXListener(wxListener);// 注册监听

        if (wxApi == null) {
            wxApi = BaseApplication.getInstance().getWxApi();
        }

        // Without the WeChat app installed no request is sent and no dialog is shown.
        if (!wxApi.isWXAppInstalled()) {
            showToastResId(R.string.tip_install_wechat_client);
            return;
        }

        setLoadingVisible(true);
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access, which the later wx_oauth user-info request
        // depends on.
        req.scope = "snsapi_userinfo";
        req.state = "wx_sso";
        wxApi.sendReq(req);
    }

    /**
     * Copies openid, access_token and expires_in onto the Tencent instance only when all three are
     * non-empty; a missing key throws, showing an error and hiding the dialog, yet qqListener
     * still calls fetchQqUserInfo afterwards.
     */
    private void saveQqToken(JSONObject jsonObject) {
        try {
            String openId = jsonObject.getString("openid");

            String token = jsonObject.getString("access_token");

            String expires = jsonObject.getString("expires_in");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expires)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            showToast(getString(R.string.tip_unknown_error));
            LogUtils.error(TAG, "init qq openid token error ", e);
            setLoadingVisible(false);
        }
    }

    private void fetchQqUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(true);
            }
        });

        // loginWithQq sets tencent before any QQ result can arrive; if it is still null the flow
        // stops with a generic error.
        if (tencent == null) {
            setLoadingVisible(false);
            showToast(getString(R.string.tip_unknown_error));
            return;
        }

        //login
        if (tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null) {
            // Needs a valid session and an open ID, both set by saveQqToken; otherwise the else
            // branch hides the dialog and shows an error.
            UserInfo userInfo = new UserInfo(LoginFirstActivity.this, tencent.getQQToken());
            userInfo.getUserInfo(new BaseUiQQListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        String nickname = jsonObject.getString("nickname");
                        // figureurl_qq_2 is the profile field used as the avatar URL.
                        String headimgurl = jsonObject.getString("figureurl_qq_2");

                        String openid = tencent.getOpenId();
                        String hashid = HashUtils.encode(HashUtils.digest(openid.replace("_", "").replace("-", "")));

                        dataManager.setOpenSrcID(openid);
                        dataManager.setNickname(nickname == null ? "" : nickname);

                        dataManager.setOpenID(hashid);

                        // QQ passes no union ID and login type 3; the hashed ID is built the same
                        // way as for WeChat.
                        requestLogin(hashid, openid, null, "3", headimgurl, nickname);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "qq complete ex");
                        showToast(getString(R.string.tip_unknown_error));

                        setLoadingVisible(false);
                    }
                }

                @Override
                public void onFailure(String s) {
                    setLoadingVisible(false);
                    showToast(getString(R.string.tip_unknown_error));
                    LogUtils.debug(TAG, s);
                }
            });
        } else {
            LogUtils.error(TAG, "access token is invalidate");
            setLoadingVisible(false);
            showToast(getString(R.string.tip_unknown_error));
        }
    }

    private void requestLogin(final String openId, final String openSrcId, final String unionId, final String loginType, final String avatarUrl, final String nickname) {
        // The returned future is kept in loginFuture so a key press on the progress dialog can
        // cancel it.
        loginFuture = commonHelper.loginQuick(openId, openSrcId, unionId, loginType, avatarUrl, nickname, new ResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, LoginInfo responseObject, String responseString, String requestUrl) {
                setLoadingVisible(false);
                // onSuccess can still carry an exception, in which case a network-failure toast is
                // shown instead of reading the result.
                if (e == null) {
                    handleLoginResult(statusCode, response, responseObject, avatarUrl, nickname);
                } else {
                    showToast(getString(R.string.tip_login_fail_error_network));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String responseString, String requestUrl, String diyErrorCode) {
                // On failure the raw response body becomes the toast text.
                showToast(responseString);
                setLoadingVisible(false);
            }
        });
    }

    private void handleLoginResult(int ret, AsyncHttpResponse response, LoginInfo loginInfo, String avatarUrl, String nickname) {
        LogUtils.debug(TAG, String.format("invoke loginQuick ret:%d", ret));
        // Any status other than these three only writes the debug log; the caller has already
        // hidden the dialog.
        switch (ret) {
            case ResponseCallback.OK:
                showToast(getString(R.string.tip_login_success));

                // Stored profile data wins: the third-party avatar and nickname are saved only
                // when the stored ones are empty.
                if (TextUtils.isEmpty(dataManager.getHeadImgUrl())) {
                    dataManager.setHeadImgUrl(avatarUrl);
                }
                if (TextUtils.isEmpty(dataManager.getNickname())) {
                    dataManager.setNickname(nickname);
                }
                // An isNew value of 1 counts as a new account.
                goToMain(loginInfo.getIsNew() == 1);

                break;
            case ResponseCallback.ERROR_NETWORK:
                showToast(getString(R.string.tip_login_fail_error_network));
                break;
            case ResponseCallback.ERROR_SERVER:
                String err_msg = getString(R.string.tip_login_fail);
                // The server's message comes from the err header, URL-decoded as UTF-8; if
                // decoding throws UnsupportedEncodingException the default failure text stays.
                String tip_login_msg = response.headers().get("err");
                try {
                    err_msg = URLDecoder.decode(tip_login_msg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                showToast(err_msg);
                break;
        }
    }

    /**
     * Calls exitApp on the application before returnToMain opens the main screen.
     */
    private void goToMain(boolean isNew) {
        ((BaseApplication) (getApplication())).exitApp();
        returnToMain(this);
    }
}
