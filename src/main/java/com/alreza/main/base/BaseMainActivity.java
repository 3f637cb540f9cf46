/*
 * Base activity that adds two things to BaseMeActivity: navigation back to the Main activity, and
 * a version-update check. onCreate fetches the ApiClient and AccountHelper instances, so
 * requestUpdate works only after onCreate has run. The update response's status picks the outcome:
 * 0 shows a toast only on ActivityAbout, while 1 and 2 fill and show a dialog that
 * initVersionDialog builds on first use. showUpdateDialog also stores latestVersion and
 * downloadUrl, which downloadUpdate later reads to start AppUpdateService for an .apk link or to
 * open any other link in a viewer.
 */
package com.alreza.main.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.service.AppUpdateService;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.base.BaseApplication;
import com.alreza.main.R;
import com.alreza.xiaojian.ui.Main;
import com.alreza.main.ui.me.setting.ActivityAbout;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMainActivity extends BaseMeActivity {

    /**
     * Assigned in onCreate and null before it, so requestUpdate must not run earlier.
     */
    public ApiClient updateRequester;

    /**
     * These two views are bound in initVersionDialog and stay null until the dialog is first
     * built.
     */
    TextView latestVersionView;//最新版本号
    TextView descView;//最新版本描述
    String latestVersion;
    /**
     * Starts as "" rather than null so the contains check in downloadUpdate can run before any
     * update response has arrived.
     */
    String downloadUrl = "";
    public AccountHelper commonHelper;
    /**
     * Created once by initVersionDialog and then reused by every later update check.
     */
    protected Dialog versionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateRequester = ApiClient.getInstance(this);
        commonHelper = AccountHelper.getInstance(this);
    }

    /**
     * 打开主页
     */
    protected void openMainActivity(Context context) {
        // The instance initializer sets the flags. With CLEAR_TOP and SINGLE_TOP, an existing Main
        // instance has the activities above it closed and receives the intent, instead of a second
        // copy being stacked.
        Intent intent = new Intent(context, Main.class) {{
            setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }};
        startActivity(intent);
    }

    /**
     * 返回首页
     */
    protected void returnToMain(Context context) {
        // Delegates so that both entry points open Main with the same flags.
        openMainActivity(context);
    }

    public void requestUpdate() {//启动版本检测
        // The callback runs when the request completes. A failure is only logged and shows the
        // user nothing.
        updateRequester.checkUpdate(new ResponseCallback() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, Object data, String msg, String statusDesc) {
                // The data is cast to JSONObject, so any other payload type throws
                // ClassCastException here.
                handleUpdateResponse(e, response, code, (JSONObject) data, msg, statusDesc);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int code, String msg, String statusDesc, String rawResponse) {
                LogUtils.debug("BaseMainActivity", String.format("#requestUpdate error, ret:%d, err:%s", code, msg), e);
            }

            public void handleUpdateResponse(Exception e, AsyncHttpResponse response, int code, JSONObject object, String msg, String statusDesc) {
                // An empty body ends the check silently.
                if (object == null) return;
                try {
                    // A missing "status" key throws JSONException, which is caught below. Values
                    // other than 0, 1 and 2 show nothing.
                    int status = object.getInt("status");
                    if (status == 0) {//当前是最新版本
                        // Being up to date is reported only on the About page; on other screens
                        // the check stays silent.
                        if (BaseMainActivity.this instanceof ActivityAbout) {//在关于页面，才给出提醒
                            showToast(getString(R.string.tip_latest_version));
                        }
                    } else if (status == 1) {//有最新版本
                        showUpdateDialog(1, object);
                    } else if (status == 2) {//没有兼容的版本，必须更新
                        showUpdateDialog(2, object);
                    }
                } catch (JSONException e1) {
                    // Parse errors, including missing keys thrown from showUpdateDialog, are only
                    // printed and logged.
                    e1.printStackTrace();
                    LogUtils.d("BaseMainActivity", "update version resp parser error");
                }
            }
        });
    }


    /**
     * Returns early when there is no "data" object or the activity is finishing, so no dialog is
     * shown for a departing window.
     */
    private void showUpdateDialog(int status, JSONObject object) throws JSONException {
        if (!object.has("data") || isFinishing()) {
            return;
        }
        // Must run before descView and latestVersionView are used below, because they are bound
        // there.
        if (versionDialog == null) initVersionDialog();
        // Each getString throws JSONException on a missing key, and that exception propagates to
        // handleUpdateResponse's catch.
        JSONObject data = object.getJSONObject("data");
        // 指定版本
        String clientVersion = data.getString("ClientVer");
        // 更新地址
        String url = data.getString("Url");
        // 新功能描述
        String verDesc = data.getString("VerDesc");
        // 兼容的服务器版本
        data.getString("ServerVer");
        // 最新版本描述信息
        if (status == 2) {
            // For status 2 this replaces the cancel action from initVersionDialog: cancel closes
            // this activity, dismisses the dialog and exits the app.
            versionDialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    versionDialog.dismiss();
                    ((BaseApplication) getApplication()).exitApp();
                }
            });
            // A forced update shows a fixed local message in place of the server's VerDesc.
            descView.setText(Html.fromHtml(getString(R.string.ctrl_update_latest_description, getString(R.string.tip_no_compatible_version_to_update))));
        } else {
            descView.setText(Html.fromHtml(getString(R.string.ctrl_update_latest_description, verDesc)));
        }
        // Nested formatting: the version string is first wrapped by tip_version_name, then placed
        // in the latest-version label.
        latestVersionView.setText(Html.fromHtml(getString(R.string.ctrl_latest_version_name, getString(R.string.tip_version_name, clientVersion))));

        // Kept for downloadUpdate, which reads these fields after the dialog is shown.
        latestVersion = clientVersion;
        downloadUrl = url;
        versionDialog.show();
    }

    /**
     * Builds the dialog once; later checks only refill its text views.
     */
    private void initVersionDialog() {
        versionDialog = new Dialog(this, R.style.DefaultDialog);
        versionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        versionDialog.setContentView(R.layout.popup_check_version);
        // Touching outside the dialog does not close it.
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for Back and Search consumes those keys, so only the dialog
                // buttons can dismiss it.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        Window window = versionDialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the dialog to 90% of the display width; for example, a 1080-pixel-wide display
        // gives 972 pixels.
        lp.width = (int) (display.getWidth() * 0.9); //设置宽度
        window.setAttributes(lp);
        latestVersionView = (TextView) versionDialog.findViewById(R.id.tv_latest_version);
        descView = (TextView) versionDialog.findViewById(R.id.tv_desc);
        TextView currentVersionView = (TextView) versionDialog.findViewById(R.id.tv_current_version);
        // The current version is filled in once here because it does not change between checks.
        currentVersionView.setText(Html.fromHtml(getString(R.string.ctrl_current_version_name, getString(R.string.tip_version_name, AppUtils.getVersionName(this)))));
        versionDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from recording the choice or from dismissing is swallowed, so
                // tapping OK cannot crash the screen.
                try {
                    // dataManager comes from the parent class. This button only records acceptance
                    // and does not call downloadUpdate itself.
                    dataManager.setUpdateAccepted(true);
                    versionDialog.dismiss();
                } catch (Exception e) {
                    // 忽略
                }
            }
        });
        versionDialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the update was declined.
                dataManager.setUpdateAccepted(false);
                versionDialog.dismiss();
            }
        });

    }

    /**
     * Acts on the URL and version saved by the most recent showUpdateDialog.
     */
    public void downloadUpdate() {//下载最新版本
        // The match is a substring test: a Url ending in "/release.apk" goes to the download
        // service, and one ending in "/download.html" opens in a viewer.
        if (downloadUrl.contains(".apk")) {
            Intent intent_service_download = new Intent(this, AppUpdateService.class);
            intent_service_download.putExtra("URL",
                    downloadUrl);
            intent_service_download.putExtra("VERSION",
                    latestVersion);
            startService(intent_service_download);
            ToastUtils.show(this, getString(R.string.tip_update_download_toast));
        } else {
            Intent intent = new Intent();
            // This string is the value of Intent.ACTION_VIEW.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(downloadUrl);
            // The viewer is started in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(content_url);
            startActivity(intent);
            // Guarded because downloadUpdate can run before the dialog has ever been built.
            if (versionDialog != null) {
                versionDialog.dismiss();
            }
        }
    }
}
