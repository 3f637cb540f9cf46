/*
 * Acts as a launch gate: it shows a consent dialog with clickable user-agreement and
 * privacy-policy links, then asks for storage (request code 200) and then phone state (code 100)
 * before opening SplashActivity and finishing. onResume starts the chain, and the EasyPermissions
 * callbacks, onRequestPermissionsResult and onActivityResult carry it forward. The
 * permissionRequestPending flag stops onResume from restarting the chain while a system prompt or
 * the settings screen is up. Apps targeting API 22 or lower go straight to the splash. A
 * phone-state denial of any kind still proceeds to the splash, whereas refusing storage can end
 * the activity.
 */
package com.alreza.xiaojian.ui.login;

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
import android.view.Window;
import android.view.WindowManager;

import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.manager.SessionState;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ColorClickableSpan;
import com.alreza.xiaojian.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    /**
     * The phone-state set, checked and requested with code 100 by requestPhonePermission.
     */
    private String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Kept so that showConsentDialog does not open a second copy when onResume runs again while
     * the first is still showing.
     */
    private Dialog permissionDialog;

    /**
     * Set when a system permission prompt or the app-settings screen is launched, and cleared when
     * its result arrives; while it is true, onResume does nothing.
     */
    private boolean permissionRequestPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that lands in a task which already has activities below this one
        // just finishes this instance, so the permission flow does not restart.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Only apps targeting above API 22 use runtime permissions, so only they get the splash
        // layout and full-screen window; the others leave the content unset because onResume sends
        // them straight to the splash.
        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setContentView(R.layout.xj_activity_splash);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            View decorView = win.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Display-cutout mode exists from API 28; short-edges lets the full-screen layout
            // extend into the cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                winParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                win.setAttributes(winParams);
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
        // chain); otherwise the chain restarts, e.g. after a linked page.
        if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // With both permissions already granted, the dialog is skipped:
            // requestStoragePermission falls through to requestPhonePermission and then to
            // goToSplash.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
                requestStoragePermission();
            } else {
                showConsentDialog();
            }
        } else {
            goToSplash();
        }
    }

    private void showConsentDialog() {
        // A value of 0 means consent has not been given yet; the positive button stores 1, so
        // later calls go straight to requestStoragePermission.
        if (SessionState.getInstance().getPermissionTipShown() == 0) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return;
            }

            String appName = getString(R.string.app_name_fangzoudiu);
            // Any non-zero platformId uses the installed app label instead of the fixed string;
            // this build sets 12.
            if (AppRecord.platformId != 0) {
                appName = AppUtils.getAppName(this);
            }
            String text1 = getString(R.string.common_tip_permission_dialog_splash11, appName);
            String text2 = getString(R.string.common_tip_permission_dialog_splash2);
            String text3 = getString(R.string.common_tip_permission_dialog_splash3);
            String text4 = getString(R.string.common_tip_permission_dialog_splash12);
            String text5 = getString(R.string.common_tip_permission_dialog_splash13);
            String text6 = getString(R.string.common_tip_permission_dialog_splash14);
            String text7 = getString(R.string.common_tip_permission_dialog_splash15, appName);
            String text8 = getString(R.string.common_tip_permission_dialog_splash16);
            String text9 = getString(R.string.common_tip_permission_dialog_splash17);
            String text10 = getString(R.string.common_tip_permission_dialog_splash18);
            String text11 = getString(R.string.common_tip_permission_dialog_splash19);

            // These lengths act as offsets into the concatenated text. The lengths of text10 and
            // text11 are not needed because no span is placed after text9.
            int txt1Length = text1.length();
            int txt2Length = text2.length();
            int txt3Length = text3.length();
            int txt4Length = text4.length();
            int txt5Length = text5.length();
            int txt6Length = text6.length();
            int txt7Length = text7.length();
            int txt8Length = text8.length();
            int txt9Length = text9.length();
            String contentTip = text1 + text2 + text3 + text4 + text5 + text6 + text7 + text8 + text9 + text10 + text11;
            SpannableString spanContent = new SpannableString(contentTip);

            ForegroundColorSpan colorSpanNormal = new ForegroundColorSpan(Color.parseColor("#2b2b2b"));
            // Colors text2 dark; the span covers the range from the end of text1 to the end of
            // text2.
            spanContent.setSpan(colorSpanNormal, txt1Length, txt1Length + txt2Length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            int text3Start = txt1Length + txt2Length;
            // Worked example: if text1 through text6 have lengths 10, 5, 8, 6, 4 and 3, then
            // text3Start is 15 and text7Start is 15+8+6+4+3=36. The agreement link covers text7,
            // and the privacy link covers text9, which starts after text8.
            int text7Start = text3Start + txt3Length + txt4Length + txt5Length + txt6Length;
            // Each link passes its own label text, together with the URL, to the web view.
            ColorClickableSpan spanUserAgreement = new ColorClickableSpan("#4D8ACF", (v) -> openUserAgreement(text7, v));
            spanContent.setSpan(spanUserAgreement, text7Start, text7Start + txt7Length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ColorClickableSpan spanPrivacyPolicy = new ColorClickableSpan("#4D8ACF", (v) -> openPrivacyPolicy(text9, v));
            spanContent.setSpan(spanPrivacyPolicy, text7Start + txt7Length + txt8Length, text7Start + txt7Length + txt8Length + txt9Length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.tips)).setMessage(spanContent).setNegativeText(getString(R.string.common_ctrl_now_not_use)).setNegativeTextColor(R.color.common_title_tip_7)
                    .setPositiveText(getString(R.string.ctrl_agree)).setPositiveTextColor(R.color.color_main).setCancelable(true).setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                @Override
                public void onPositiveClick(DialogBuilder builder) {
                    builder.dismiss();
                    // Persisting 1 makes later runs skip this dialog.
                    SessionState.getInstance().setPermissionTipShown(1);//设置已查看
                    requestStoragePermission();
                }

                @Override
                public void onNegativeClick(DialogBuilder builder) {
                    builder.dismiss();
                    // Declining closes the gate without requesting anything.
                    finish();
                }
            });
            permissionDialog = dialogBuilder.create();
            permissionDialog.setCanceledOnTouchOutside(false);
            // Set before setupViews() builds the content.
            dialogBuilder.setContentGravity(Gravity.LEFT);
            dialogBuilder.setupViews();
            permissionDialog.show();
        } else {
            requestStoragePermission();
        }
    }

    private void openPrivacyPolicy(String text, View view) {
        // Opens the privacy URL, with AppRecord's extra parameters appended, in the shared web
        // view activity; openUserAgreement below does the same with the protocol URL.
        BaseWebViewActivity.start(this, text, AppRecord.appendExtParams(AppRecord.privacyUrl));
    }

    private void openUserAgreement(String text, View view) {
        BaseWebViewActivity.start(this, text, AppRecord.appendExtParams(AppRecord.protocolUrl));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag is cleared before forwarding, so a callback that starts the next request can
        // set it again.
        permissionRequestPending = false;
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.d("PERMISSION", "onPermissionsGranted ->" + requestCode);
        // When storage is granted, the chain moves on to the phone step; when phone state is
        // granted, the chain ends at the splash.
        if (requestCode == 200) {
            requestPhonePermission();
        } else if (requestCode == 100) {
            goToSplash();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("PERMISSION", "onPermissionsDenied ->" + requestCode);
        // When storage is permanently denied, the settings dialog opens under the same code 200,
        // and its return is handled in onActivityResult. The flag stays set so onResume does not
        // restart the chain on return. A phone-state denial of either kind goes to the splash.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 200) {
                permissionRequestPending = true;
                new AppSettingsDialog.Builder(this).setRequestCode(requestCode).setNegativeButton(R.string.ctrl_cancel).setPositiveButton(R.string.ctrl_ok).setTitle(R.string.ctrl_permission).setRationale(R.string.tip_permission_storage).build().show();
            } else {
                goToSplash();
            }
        } else {
            if (requestCode == 200) {
                // A storage denial that is not permanent is asked again right away, through
                // EasyPermissions, which shows the storage rationale.
                requestStoragePermission();
            } else {
                goToSplash();
            }
        }
    }

    private void requestStoragePermission() {
        // This is the first step of the chain; if storage is already granted, the flow goes
        // straight to the phone step.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPhonePermission();
        } else {
            permissionRequestPending = true;
            EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_storage), 200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestPhonePermission() {
        if (EasyPermissions.hasPermissions(this, phonePermissions)) {
            goToSplash();
        } else {
            permissionRequestPending = true;
            // This uses the framework request directly rather than EasyPermissions, so no
            // rationale is shown; the result still arrives through onRequestPermissionsResult.
            requestPermissions(phonePermissions, 100);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        LogUtils.d("PERMISSION", "onRationaleAccepted ->" + requestCode);
        // Accepting a rationale re-runs the step that matches the request code.
        if (requestCode == 200) {
            requestStoragePermission();
        } else if (requestCode == 100) {
            requestPhonePermission();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        LogUtils.d("PERMISSION", "onRationaleDenied ->" + requestCode);
        // Only a refused storage rationale ends the activity; other codes are ignored here.
        if (requestCode == 200) {
            ToastUtils.show(this, R.string.tip_permission_storage);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 here is the return from the app-settings screen that was opened for storage.
        // Storage is re-checked because the user may or may not have enabled it there.
        if (requestCode == 200) {
            permissionRequestPending = false;
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPhonePermission();
            } else {
                ToastUtils.show(this, R.string.tip_permission_storage);
                finish();
            }
        }
        LogUtils.d("PERMISSION", "onActivityResult ->" + resultCode);
    }

    private void goToSplash() {
        // Uses a custom transition pair, then finishes so that this gate is not left in the back
        // stack.
        startActivity(new Intent(this, SplashActivity.class));
        overridePendingTransition(R.anim.activity_splash_open, R.anim.activity_permission_close);
        finish();
    }
}
