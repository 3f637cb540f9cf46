/*
 * Runs the settings screen: account and security rows, location-frequency and white-list settings,
 * map choice, help and protocol pages, sharing, logout and account cancellation. onCreate binds
 * views through initViews and decides row visibility from channelFlags bits, appCode and locale
 * type. It then gets the shared managers, starts the update check and fills in the texts. onResume
 * refreshes the update dot, the frequency text and the two red tip dots from LocationSettings, so
 * changes made in child screens show up on return. Logout and cancellation share one confirmation
 * dialog. Both end in logoutAndRestart, which clears login data and restarts at a login screen in
 * a fresh task.
 */
package com.alreza.main.ui.me.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.group.ImageController;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.manager.DataManager;
import com.alreza.common.settings.LocationSettings;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.fun.ShareHelper;
import com.alreza.main.R;
import com.alreza.main.ui.login.LoginActivity;
import com.alreza.main.ui.login.LoginFirstActivity;
import com.alreza.main.ui.me.account.AccountBindActivity;
import com.alreza.main.ui.menu.feedback.FeedbackActivity;

import org.json.JSONException;
import org.json.JSONObject;

import sun.mappal.HybridMapFactory;

/**
 * 设置界面
 */
public class ActivityMeMore extends BaseActivity {
    private ShareHelper shareHelper;
    /**
     * Rebuilt by createLogoutDialog on every showLogoutDialog call, so it always matches the
     * action just chosen.
     */
    private Dialog confirmDialog;
    TextView tvTitleCenter;
    ImageView ivWx;
    ImageView ivMail;
    ImageView ivNewTip;
    ImageView ivQq;
    ImageView ivSim;
    TextView tvFreq;
    LinearLayout llFreq;
    LinearLayout llBind;
    RelativeLayout rlItemShare;
    RelativeLayout rlItemWhiteSetting;
    View viewWhiteSetting;
    LinearLayout llItemShare;
    TextView tvVersion;
    TextView tvMapName;
    LinearLayout llShare;
    /**
     * Supplies the bound-account flags for refreshIcons and the upload interval shown in the
     * frequency row.
     */
    private DataManager settings;
    private AccountHelper accountApi;
    private ImageController cacheManager;
    private ApiClient apiClient;
    /**
     * Holds the frequency and white-list tip states; a state of 1 hides the matching red dot in
     * onResume.
     */
    private LocationSettings locationSettings;

    /**
     * Binds views and click handlers. locationSettings is set here because onResume and the
     * white-list and frequency handlers read it. settings and apiClient are assigned later in
     * onCreate, before any click can happen.
     */
    private void initViews() {
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        ivMail = (ImageView) findViewById(R.id.iv_mail);
        ivNewTip = (ImageView) findViewById(R.id.iv_isnew_tip);
        ivQq = (ImageView) findViewById(R.id.iv_qq);
        ivSim = (ImageView) findViewById(R.id.iv_sim);
        tvFreq = (TextView) findViewById(R.id.tv_freq);
        llFreq = (LinearLayout) findViewById(R.id.ll_freq);
        llBind = (LinearLayout) findViewById(R.id.ll_bind);
        rlItemShare = (RelativeLayout) findViewById(R.id.rl_item_share);
        rlItemWhiteSetting = (RelativeLayout) findViewById(R.id.rl_item_white_setting);
        viewWhiteSetting = findViewById(R.id.view_white_setting);
        llItemShare = (LinearLayout) findViewById(R.id.ll_item_share);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvMapName = (TextView) findViewById(R.id.tv_map_name);
        llShare = (LinearLayout) findViewById(R.id.ll_share);
        locationSettings = LocationSettings.getInstance();
        findViewById(R.id.rl_item_rpwd).setOnClickListener(view -> openModifyPwd());
        findViewById(R.id.ib_back).setOnClickListener(view -> finish());
        findViewById(R.id.rl_freq).setOnClickListener(view -> openLocFreqSetting());
        findViewById(R.id.rl_sys_account_bind).setOnClickListener(view -> openAccountBind());
        findViewById(R.id.rl_about).setOnClickListener(view -> openAbout());
        findViewById(R.id.rl_item_share).setOnClickListener(view -> showShareDialog());
        findViewById(R.id.ll_logout).setOnClickListener(view -> showLogoutDialog(true));
        findViewById(R.id.rl_change_map).setOnClickListener(view -> openMapSetting());
        findViewById(R.id.rl_share).setOnClickListener(view -> shareApp());
        findViewById(R.id.ll_zx).setOnClickListener(view -> showLogoutDialog(false));
        findViewById(R.id.rl_item_white_setting).setOnClickListener(view -> {
            // The tip state is saved before the screen opens, so the white-list dot is gone when
            // onResume runs on return.
            locationSettings.setWhiteListTipState(1);
            openWhiteList();
        });
        findViewById(R.id.rl_item_help).setOnClickListener(view -> openGuide());
        findViewById(R.id.rl_item_pro).setOnClickListener(view ->
                BaseWebViewActivity.start(this, getString(R.string.common_lable_protocol), AppRecord.appendExtParams(AppRecord.protocolUrl)));
        findViewById(R.id.rl_item_pri_pro).setOnClickListener(view ->
                BaseWebViewActivity.start(this, getString(R.string.common_lable_private_protocol), AppRecord.appendExtParams(AppRecord.privacyUrl)));
        // The feedback row is removed for any non-empty appCode other than the four listed. For
        // example "" or "XJ" keeps it clickable, while "WT" hides it.
        if (!TextUtils.isEmpty(AppRecord.appCode) && !"NBZF".equals(AppRecord.appCode) && !"PAXY".equals(AppRecord.appCode)
                && !"XJ".equals(AppRecord.appCode) && !"HDFW".equals(AppRecord.appCode)) {
            findViewById(R.id.rl_feedback).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_feedback).setOnClickListener(view -> {
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
            });
        }
        // The account-cancel row and its divider are made visible only for locale type 0;
        // otherwise they keep their layout visibility.
        if (AppUtils.getLocaleType() == 0) {
            findViewById(R.id.view_zx).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_zx).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_more);
        initViews();
        // With bit 1 of channelFlags cleared, the account-binding row is hidden but still takes up
        // its space.
        if ((AppRecord.channelFlags & 1) != 1) {
            llBind.setVisibility(View.INVISIBLE);
        }

        // The white-list rows appear for locale type 0 with an empty appCode, and only when the
        // inherited dataManager reports support.
        if (AppUtils.getLocaleType() == 0 && TextUtils.isEmpty(AppRecord.appCode) && dataManager.isWhiteListSupported()) {
            rlItemWhiteSetting.setVisibility(View.VISIBLE);
            viewWhiteSetting.setVisibility(View.VISIBLE);
        }
        // These three codes show the white-list rows whatever the locale or support check says.
        // "XJ" is not among them, although it keeps the feedback row.
        if ("NBZF".equals(AppRecord.appCode) || "PAXY".equals(AppRecord.appCode) || "HDFW".equals(AppRecord.appCode)   ) {
            rlItemWhiteSetting.setVisibility(View.VISIBLE);
            viewWhiteSetting.setVisibility(View.VISIBLE);
        }
        // Bit 4 of channelFlags controls the share item, the same bit that enables sharing on the
        // about screen.
        if ((AppRecord.channelFlags & 4) == 4) {
            llItemShare.setVisibility(View.VISIBLE);
        } else {
            llItemShare.setVisibility(View.GONE);
        }
        // These must be assigned before loadNewTip, which uses apiClient, and before
        // refreshIcons, which uses settings.
        settings = DataManager.getInstance(this);
        cacheManager = ImageController.getInstance(this);
        accountApi = AccountHelper.getInstance(this);
        apiClient = ApiClient.getInstance(this);
        loadNewTip();

        // Only appCode "WT" hides the frequency row; every other value shows it.
        if ("WT".equals(AppRecord.appCode)) {
            llFreq.setVisibility(View.GONE);
        } else {
            llFreq.setVisibility(View.VISIBLE);
        }

        tvTitleCenter.setText(getString(R.string.ctrl_setting));
        // Map type 1 picks the first label and tag 1; any other type picks the other label and tag
        // 2. The tag keeps the numeric choice on the view.
        tvMapName.setText(HybridMapFactory.getMapType() == 1 ? R.string.tip_change_map_name_amap : R.string.tip_change_map_name_google);
        tvMapName.setTag(HybridMapFactory.getMapType() == 1 ? 1 : 2);

        tvVersion.setText(getString(R.string.tip_str_version, AppUtils.getVersionName(this)));
        refreshIcons();
    }

    private void refreshIcons() {
        // Each flag picks either the filled icon or its "_normal" variant. This runs only from
        // onCreate, so the icons show the bound state as it was when the screen was created.
        boolean locMobile_BindState = settings.isSimBound();

        boolean locQ_BindState = settings.isQqBound();
        boolean locw_BindState = settings.isWxBound();
        boolean locm_BindState = settings.isMailBound();

        ivWx.setImageResource(locw_BindState ? R.drawable.ic_b_wx : R.drawable.ic_b_wx_normal);
        ivQq.setImageResource(locQ_BindState ? R.drawable.ic_b_qq : R.drawable.ic_b_qq_normal);
        ivSim.setImageResource(locMobile_BindState ? R.drawable.ic_b_phone : R.drawable.ic_b_phone_normal);
        ivMail.setImageResource(locm_BindState ? R.drawable.ic_b_mail : R.drawable.ic_b_mail_normal);
    }


    void openModifyPwd() {
        startActivity(new Intent(this, ModifyPwdActivity.class));

    }

    void openLocFreqSetting() {
        // The tip state is set to 1 before launching, so onResume hides the frequency dot on
        // return. The current interval is passed so the child screen opens on it.
        locationSettings.setFreqTipState(1);
        MobclickAgent.onEvent(this, "V6_ACTION_ME_SETTING_LOC_FREQ");
        LocFreqSettingActivity.launch(this, settings.getUptime(), 1);
    }

    void openAccountBind() {//账户绑定
        startActivity(new Intent(this, AccountBindActivity.class));
    }


    void openAbout() {
        startActivity(new Intent(this, ActivityAbout.class));
    }


    void showShareDialog() {
        if (shareHelper == null) shareHelper = new ShareHelper();
        shareHelper.share(this);
    }

    void showLogoutDialog(boolean logout) {
        // The dialog is rebuilt each time so the message and the confirm action follow the logout
        // flag.
        createLogoutDialog(logout);
        confirmDialog.show();
    }

    void shareApp() {
        // Starts location sharing through DeviceAdder.
        DeviceAdder.startShareLocation();
    }

    /**
     * 白名单
     */
    void openWhiteList() {
        MobclickAgent.onEvent(this, "V6_ACTION_ME_SETTING_WHITE");
        WhiteListSettingActivity.start(this, 1);
    }

    void openGuide() {
        BaseWebViewActivity.start(this, getString(R.string.ctrl_guide_problem_str), AppRecord.appendExtParams(AppRecord.helpUrl));
    }

    private void createLogoutDialog(final boolean logout) {
        // The title is shared by both cases. The message, the progress text and the server call
        // depend on the logout flag.
        confirmDialog = new DialogBuilder(this).setTitle(getString(R.string.tips_tr))
                .setMessage(logout ? getString(R.string.tip_is_to_logout) : getString(R.string.me_tip_zu_xiao))
                .setListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        // Progress text is shown only for logout; cancellation passes an empty
                        // string.
                        showProgressWithMessage(true, logout ? getString(R.string.tip_logouting) : "");
                        dialog.dismiss();
                        if (logout) {
                            accountApi.logout(new ResponseCallback<JSONObject>() {
                                @Override
                                public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject responseResult, String desc, String errorCode) {
                                    // Logout ends locally on both success and failure, so the user
                                    // is signed out even if the server call fails.
                                    logoutAndRestart(true);
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse response, int code, String message, String desc, String errorCode) {
                                    logoutAndRestart(true);
                                }
                            });
                        } else {
                            accountApi.cancelAccount(new ResponseCallback<JSONObject>() {
                                @Override
                                public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject responseResult, String desc, String errorCode) {
                                    logoutAndRestart(false);
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse response, int code, String message, String desc, String errorCode) {
                                    // A failed cancellation keeps the user signed in: the progress
                                    // indicator is hidden and the server message is shown as a
                                    // toast.
                                    showProgress(false);
                                    ToastUtils.show(ActivityMeMore.this, message);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                }).create();

    }

    private void logoutAndRestart(boolean logout) {
        showProgress(false);
        ((BaseApplication) getApplication()).clearLoginData();
        // Bit 1 of channelFlags picks the first-login screen, otherwise the plain login screen.
        // The anonymous Intent subclass sets the flags in its initializer.
        Intent i = new Intent(this, ((AppRecord.channelFlags & 1) == 1) ? LoginFirstActivity.class : LoginActivity.class) {
            {
                // CLEAR_TASK with NEW_TASK discards every activity in the current task, so back
                // cannot return to signed-in screens.
                setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        };
        startActivity(i);
        finish();
        // The toast is shown after finish() and picks the logout or cancellation message from the
        // same flag.
        showToast(getString(logout ? R.string.tip_logout_success : R.string.me_tip_has_zu_xiao));
    }

    private void openMapSetting() {
        startActivity(new Intent(this, MapSettingAcitivity.class));
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume. Because onCreate also calls loadNewTip, the first
        // display sends two requests.
        loadNewTip();
        // The interval is re-read on each resume so a value changed in the frequency screen shows
        // at once.
        tvFreq.setText(String.format(getString(R.string.ctrl_freq), settings.getUptime()));
        findViewById(R.id.iv_freq_dot).setVisibility(locationSettings.getFreqTipState() == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_white_dot).setVisibility(locationSettings.getWhiteListTipState() == 1 ? View.GONE : View.VISIBLE);
        MobclickAgent.onPageStart("ACTION_ME_SET_SETING");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_SETING");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void loadNewTip() {
        // The request handle goes into the inherited pendingRequests list.
        pendingRequests.add(apiClient.checkUpdate(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject responseResult, String desc, String errorCode) {
                // Guards against a null body. A missing "status" throws JSONException, which is
                // caught and leaves the dot as it was.
                if (responseResult == null || ivNewTip == null) return;
                try {
                    int result = responseResult.getInt("status");
                    // As on the about screen, any nonzero status shows the dot, but no dialog is
                    // opened here.
                    if (result != 0) {
                        ivNewTip.setVisibility(View.VISIBLE);
                    } else {
                        ivNewTip.setVisibility(View.GONE);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int code, String message, String desc, String errorCode) {
                // A failed check hides the dot instead of leaving an earlier result on screen.
                if (ivNewTip != null)
                    ivNewTip.setVisibility(View.GONE);
            }
        }));
    }
}
