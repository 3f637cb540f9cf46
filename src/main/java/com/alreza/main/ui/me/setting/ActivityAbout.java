/*
 * Shows the about screen: app name, current version, an update check and rows whose visibility
 * depends on channel settings. onCreate inflates the layout into the inherited container, sets the
 * texts and starts checkNewVersion. It then shows or hides rows from bits of
 * AppRecord.channelFlags, the locale type, appCode and pushAppKey. When the check reports a
 * nonzero status, a tip dot appears and a dialog offers to share a bundled image. Permission
 * results go through EasyPermissions, and request code 206 leads to the inherited downloadUpdate.
 * onResume and onPause bracket the page for analytics timing.
 */
package com.alreza.main.ui.me.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.fun.ShareHelper;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/main/about")
public class ActivityAbout extends BaseMainActivity implements EasyPermissions.PermissionCallbacks {
    private ImageView ivNewTip;
    private LinearLayout llVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached to the inherited container instead of being set as content, so
        // the base activity's title bar and function button stay in place.
        getLayoutInflater().inflate(R.layout.activity_about, container, true);
        ivNewTip = (ImageView) findViewById(R.id.iv_isnew_tip);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        splitView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_versionName)).setText(String.format(getString(R.string.tip_current_version_str), AppUtils.getVersionName(this)));
        titleView.setText(R.string.tip_about_fzd);
        ((TextView) findViewById(R.id.tv_app_name)).setText(AppUtils.getAppName(this));
        checkNewVersion();
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestUpdate is inherited; this row starts the update flow by hand, apart from
                // the automatic check started above.
                requestUpdate();
            }
        });
        findViewById(R.id.tv_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAppMarket(ActivityAbout.this);
            }
        });

        // Bit 2 cleared hides three rows; for example flags 6 (binary 110) keep them and fall
        // through to the locale test.
        if ((AppRecord.channelFlags & 2) != 2) {
            findViewById(R.id.ll_wechat).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_rating).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_pro).setVisibility(View.INVISIBLE);
        } else if (AppUtils.getLocaleType() != 0) {
            findViewById(R.id.ll_wechat).setVisibility(View.INVISIBLE);
        }
        // Any non-empty appCode hides the wechat row, whatever the earlier branches decided.
        if (!TextUtils.isEmpty(AppRecord.appCode)) {
            findViewById(R.id.ll_wechat).setVisibility(View.INVISIBLE);
        }

        // Bit 4 turns the title bar's function button into a share button, which onFunctionClick
        // handles.
        if ((AppRecord.channelFlags & 4) == 4) {
            functionView.setText(getString(R.string.ctrl_share));
            functionView.setVisibility(View.VISIBLE);
        }
        TextView com = findViewById(R.id.tv_co_other);

        // A non-empty pushAppKey makes the extra company line visible. Its text is a fixed string
        // when appCode is "FMKJ" and the key itself otherwise.
        if (!TextUtils.isEmpty(AppRecord.pushAppKey)) {
            if ("FMKJ".equals(AppRecord.appCode)) {
                com.setText(R.string.app_com_name_fmkj);
            } else {
                com.setText(AppRecord.pushAppKey);
            }
            com.setVisibility(View.VISIBLE);
        } else {
            com.setVisibility(View.GONE);
        }
        // Bit 0x20 removes tv_co from the layout; flags 6 lack it, so the line stays.
        if ((AppRecord.channelFlags & 0x20) == 0x20) {
            findViewById(R.id.tv_co).setVisibility(View.GONE);
        }
        // The rating row ends up hidden in every case, overriding the visibility set above.
        findViewById(R.id.tv_rating).setVisibility(View.INVISIBLE);
    }

    private ShareHelper shareHelper;

    @Override
    public void onFunctionClick() {
        // Created lazily on the first share tap and reused after that.
        if (shareHelper == null) shareHelper = new ShareHelper();
        shareHelper.share(this);
    }

    public void clickProtocol(View v) {
        // The protocol page URL gets the shared extra parameters appended before it opens in the
        // web view.
        BaseWebViewActivity.start(this, getString(R.string.tip_fzd_protocol), AppRecord.appendExtParams(AppRecord.protocolUrl));
    }

    public void clickQq(View v) {
        ShareUtils.openQq(this);
    }

    public void clickWx(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkNewVersion() {
        updateRequester.checkUpdate(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, JSONObject jsonResponse, String msg, String errorCode) {
                // A null body leaves the tip dot as it is.
                if (jsonResponse == null) return;
                try {
                    // getInt throws when "status" is missing, which lands in the catch and leaves
                    // the dot unchanged.
                    int result = jsonResponse.getInt("status");
                    // Any nonzero status counts as a new version: the dot is shown first, then
                    // "data" is read for the dialog.
                    if (result != 0) {
                        ivNewTip.setVisibility(View.VISIBLE);
                        JSONObject data = jsonResponse.getJSONObject("data");
                        if (data != null) {
                            // optString gives an empty string when "ClientVer" is absent, so the
                            // dialog title is still built.
                            String version = data.optString("ClientVer");
                            showUpdateDialog(version);
                        }
                    } else {
                        ivNewTip.setVisibility(View.GONE);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String response1, String msg, String errorCode) {
                // A failed check hides the dot, so the screen never claims an update it could not
                // confirm.
                ivNewTip.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call back onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // Only request code 206 is handled here; other codes are ignored.
        if (i == 206) {
            downloadUpdate();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // A denial with code 206 also calls downloadUpdate, so the download goes ahead whatever
        // the user chose.
        if (i == 206) {
            downloadUpdate();
        }
    }

    private void showUpdateDialog(String version) {
        DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle(getString(R.string.tip_str_find_version, version))
                .setMessage(getString(R.string.tip_version_dialog))
                .setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogBuilder dialog) {
                        dialog.dismiss();
                        // The positive button decodes a bundled drawable and passes it to the
                        // share helper. It does not download anything.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wechat_qr);
                        ShareUtils.shareImage(ActivityAbout.this, bitmap);
                    }

                    @Override
                    public void onNegativeClick(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                }).setPositiveText(getString(R.string.ctrl_share));
        dialog.create().show();
        // Text size is set after create().show(), on the dialog that is already showing.
        dialog.setTextSize(14);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_ABOUT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_ABOUT");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event's raw screen coordinates are logged before normal dispatch. The return
        // value of super is passed through, so touch handling is unchanged.
        LogUtils.d("TEST", ev.getRawX() + "--" + ev.getRawY());
        return super.dispatchTouchEvent(ev);
    }
}
