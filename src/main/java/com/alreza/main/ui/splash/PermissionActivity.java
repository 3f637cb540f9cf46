/*
 * Startup gate that, when the app targets API 23 or above, takes the user through a consent dialog
 * and runtime permission requests before opening the splash screen. onResume starts the chain: the
 * consent dialog, shown only while the stored tip flag is 0, leads to requestStoragePermission
 * with code 200; a storage grant leads to requestDevicePermissions with code 100, and either a
 * grant or a denial there ends in enterSplash. Storage is required: refusing it asks again, opens
 * the settings dialog or finishes the activity. permissionRequestPending is set before each system
 * request or settings screen and cleared when its result returns, so onResume does not restart the
 * chain while one is in flight.
 */
package com.alreza.main.ui.splash;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.manager.SessionState;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.DeviceStateUtils;
import com.alreza.common.utils.ColorClickableSpan;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.xiaojian.ui.login.SplashActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * app启动时权限申请页面
 */
@Route(path = "/main/splash/permission")
public class PermissionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * The three permissions requested under code 100; they are optional, since denial still leads
     * to enterSplash.
     */
    private String[] permissionStr = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};
    private Dialog consentDialog;

    /**
     * True from a system permission request or settings-dialog launch until its result callback
     * clears it.
     */
    private boolean permissionRequestPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already holds other activities and this start came from the launcher's
        // main intent, the activity finishes at once so the running task does not get a second
        // startup chain.
        if (!isTaskRoot() && getIntent() != null) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }
        // Runtime permissions apply only above API 22, so only then is the splash layout set and
        // the chain in onResume used; lower targets go straight to enterSplash.
        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setContentView(R.layout.activity_splash);
            // Full-screen layout; from API 28 the window also extends into a short-edge display
            // cutout.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (permissionRequestPending) {
            return;
        }
        // Skipped while a request or the settings screen is pending (its result goes on with the
        // chain); otherwise runs on every resume.
        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // With all four permissions already held, requestStoragePermission passes both of its
            // checks and reaches enterSplash without any prompt; if any is missing, the consent
            // step comes first.
            if (EasyPermissions.hasPermissions(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
            )) {
                requestStoragePermission();
            } else {
                showConsentDialog();
            }
        } else {
            enterSplash();
        }
    }

    private void showConsentDialog() {
        // The flag stays 0 until the user agrees once; after that the dialog is skipped and the
        // request goes on directly.
        if (SessionState.getInstance().getPermissionTipShown() == 0) {
            // onResume can run again while the dialog is up, so a second dialog is not built over
            // the first.
            if (consentDialog != null && consentDialog.isShowing()) return;
            String appName = getString(R.string.app_name_fangzoudiu);
            // A platform id of 0 uses the fixed app-name string; any other id reads the app's
            // label.
            if (AppRecord.platformId != 0) {
                appName = AppUtils.getAppName(this);
            }
            String permissiontip = getString(R.string.common_tip_permission_dialog_splash11, appName);
            String permissiontipLink1 = getString(R.string.common_tip_permission_dialog_splash2);
            String permissiontip2 = getString(R.string.common_tip_permission_dialog_splash3);
            String permissiontipLink2 = getString(R.string.common_tip_permission_dialog_splash12);
            String permissiontip3 = getString(R.string.common_tip_permission_dialog_splash13);
            String permissiontipLink3 = getString(R.string.common_tip_permission_dialog_splash14);
            String permissiontip4 = getString(R.string.common_tip_permission_dialog_splash15, appName);
            String permissiontipLink4 = getString(R.string.common_tip_permission_dialog_splash16);
            String permissiontip5 = getString(R.string.common_tip_permission_dialog_splash17);
            String permissiontipLink5 = getString(R.string.common_tip_permission_dialog_splash18);
            String permissiontip6 = getString(R.string.common_tip_permission_dialog_splash19);
            int permissiontipLength = permissiontip.length();
            int permissiontipLinkLength = permissiontipLink1.length();
            int permissiontipLength2 = permissiontip2.length();
            int permissiontipLinkLength2 = permissiontipLink2.length();
            int permissiontipLength3 = permissiontip3.length();
            int permissiontipLinkLength3 = permissiontipLink3.length();
            int permissiontipLength4 = permissiontip4.length();
            int permissiontipLinkLength4 = permissiontipLink4.length();
            int permissiontipLength5 = permissiontip5.length();
            // The message is built from eleven pieces in this order, and every span offset below
            // is a running sum of their lengths, so adding, removing or reordering a piece means
            // changing those sums.
            String totalGuideTip = permissiontip + permissiontipLink1 + permissiontip2 + permissiontipLink2 + permissiontip3 + permissiontipLink3
                    + permissiontip4 + permissiontipLink4 + permissiontip5 + permissiontipLink5 + permissiontip6;
            SpannableString guideTip = new SpannableString(totalGuideTip);
            // Colors the first link piece dark: it starts after permissiontip, so a 10-character
            // tip and a 4-character link give the span [10, 14), with the end exclusive.
            guideTip.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b"))
                    , permissiontipLength, permissiontipLength + permissiontipLinkLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Offset of permissiontip4, the summed lengths of the six pieces before it; for
            // lengths 10, 4, 6, 5, 3 and 7 it is 35.
            int tip4Start = permissiontipLength + permissiontipLinkLength + permissiontipLength2 + permissiontipLinkLength2 + permissiontipLength3 + permissiontipLinkLength3;
            // This clickable span covers permissiontip4 itself and opens the user agreement with
            // that text as its title.
            ColorClickableSpan linkSpan = new ColorClickableSpan("#4D8ACF", (v) -> openUserAgreement(permissiontip4, v));
            guideTip.setSpan(linkSpan, tip4Start, tip4Start + permissiontipLength4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Steps past permissiontip4 and its link piece; with tip4 at 8 and link4 at 4
            // characters after 35 this gives 47, so permissiontip5 spans [47, 47 + its length).
            int tip5Start = tip4Start + permissiontipLength4 + permissiontipLinkLength4;
            ColorClickableSpan linkSpan2 = new ColorClickableSpan("#4D8ACF", (v) -> openPrivacyPolicy(permissiontip5, v));
            guideTip.setSpan(linkSpan2, tip5Start, tip5Start + permissiontipLength5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.tips)).
                    setMessage(guideTip)
                    .setNegativeText(getString(R.string.common_ctrl_now_not_use)).setNegativeTextColor(R.color.common_title_tip_7)
                    .setPositiveText(getString(R.string.ctrl_agree))
                    .setPositiveTextColor(R.color.color_main)
                    .setCancelable(true)
                    .setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onPositiveClick(DialogBuilder dialog) {
                            dialog.dismiss();
                            // Storing 1 before the request means the dialog is not shown again on
                            // later resumes, even if the permission is then refused.
                            SessionState.getInstance().setPermissionTipShown(1);
                            requestStoragePermission();
                        }

                        @Override
                        public void onNegativeClick(DialogBuilder dialog) {
                            dialog.dismiss();
                            // Declining closes this screen without any request, so startup goes no
                            // further.
                            finish();
                        }
                    });
            consentDialog = dialogBuilder.create();
            // Touches outside the dialog do not close it.
            consentDialog.setCanceledOnTouchOutside(false);
            dialogBuilder.setContentGravity(Gravity.LEFT);
            dialogBuilder.setupViews();
            consentDialog.show();
        } else {
            requestStoragePermission();
        }

    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement(String title, View v) {
        // Opens the agreement page in the web screen, with AppRecord's extra parameters appended;
        // the clicked view is not used.
        BaseWebViewActivity.start(this, title, AppRecord.appendExtParams(AppRecord.protocolUrl));
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy(String title, View v) {
        BaseWebViewActivity.start(this, title, AppRecord.appendExtParams(AppRecord.privacyUrl));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before EasyPermissions dispatches, so a callback that starts a new request can
        // set it again.
        permissionRequestPending = false;
        // EasyPermissions passes the granted items to onPermissionsGranted and the refused ones to
        // onPermissionsDenied; both can run for one partial result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.debug("PERMISSION", "onPermissionsGranted ->" + requestCode);
        // A storage grant moves on to the device permissions; a code-100 grant enters the splash
        // only when all three are held, and a partial grant is finished by onPermissionsDenied.
        if (requestCode == 200) {
            requestDevicePermissions();
        } else if (requestCode == 100 && EasyPermissions.hasPermissions(this, permissionStr)) {
            enterSplash();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.debug("PERMISSION", "onPermissionsDenied ->" + requestCode);
        // A permanent denial of storage opens the settings dialog, whose answer comes back in
        // onActivityResult with code 200 while the pending flag keeps onResume from starting over;
        // a permanent denial under code 100 simply goes on.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 200) {
                permissionRequestPending = true;
                new AppSettingsDialog.Builder(this)
                        .setRequestCode(requestCode)
                        .setNegativeButton(R.string.ctrl_cancel)
                        .setPositiveButton(R.string.ctrl_ok)
                        .setTitle(R.string.ctrl_permission)
                        .setRationale(R.string.tip_permission_storage)
                        .build()
                        .show();
            } else if (requestCode == 100) {
                enterSplash();
            }
        } else {
            // A plain refusal of storage asks again, so the user cannot pass without it; any other
            // code goes on to the splash.
            if (requestCode == 200) {
                requestStoragePermission();
            } else {
                enterSplash();
            }
        }
    }

    private void requestStoragePermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestDevicePermissions();
        } else {
            permissionRequestPending = true;
            // Requested through EasyPermissions with the storage rationale string and code 200.
            EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_storage), 200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestDevicePermissions() {
        if (EasyPermissions.hasPermissions(this, permissionStr)) {
            enterSplash();
        } else {
            permissionRequestPending = true;
            // The device permissions are requested through the activity itself, but
            // onRequestPermissionsResult still routes their result to EasyPermissions under code
            // 100.
            requestPermissions(permissionStr, 100);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtils.debug("PERMISSION", "onRationaleAccepted ->" + requestCode);
        // After the rationale is accepted, the matching request runs again.
        if (requestCode == 200) {
            requestStoragePermission();
        } else if (requestCode == 100) {
            requestDevicePermissions();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtils.debug("PERMISSION", "onRationaleDenied ->" + requestCode);
        // Declining the storage rationale shows the reason and closes the screen; other codes do
        // nothing here.
        if (requestCode == 200) {
            ToastUtils.show(this, R.string.tip_permission_storage);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 here is the settings screen opened from onPermissionsDenied; coming back with
        // storage granted continues the chain, otherwise the screen closes.
        if (requestCode == 200) {
            permissionRequestPending = false;
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestDevicePermissions();
            } else {
                ToastUtils.show(this, R.string.tip_permission_storage);
                finish();
            }
        }
        LogUtils.debug("PERMISSION", "onActivityResult ->" + resultCode);

    }

    private void enterSplash() {
        // shouldSkipAd chooses the plain splash over the ad splash.
        if (DeviceStateUtils.shouldSkipAd()) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            startActivity(new Intent(this, SplashAdActivity.class));
        }
        // The custom transition replaces the default one, and finish removes this screen so back
        // from the next screen does not return here.
        overridePendingTransition(R.anim.activity_splash_open, R.anim.activity_permission_close);
        finish();
    }
}
