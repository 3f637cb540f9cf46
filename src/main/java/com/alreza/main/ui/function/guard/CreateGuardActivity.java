/*
 * Collects a guard duration in minutes and a four-character password, checks them, and opens
 * GuardActivity with both as the "TIME" and "PWD" extras. On creation it asks for the microphone
 * permission through a dialog that cannot be dismissed and then through EasyPermissions.
 * Cancelling the dialog or denying the permission closes the screen. Page views are reported
 * between onResume and onPause.
 */
package com.alreza.main.ui.function.guard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/main/fun/guard")
public class CreateGuardActivity extends BaseMeActivity implements EasyPermissions.PermissionCallbacks {
    private EditText timeInput;
    private EditText passwordInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CreateGuardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container view inherited from BaseMeActivity, which also
        // supplies titleView.
        LayoutInflater.from(this).inflate(R.layout.activity_create_guard, container);
        timeInput = findViewById(R.id.et_time);
        passwordInput = findViewById(R.id.et_pwd);
        titleView.setText(R.string.tip_guard_setting);
        findViewById(R.id.tv_start).setOnClickListener(
                view -> onStartClicked(view)
        );
        // The dialog appears only when RECORD_AUDIO is not yet held; otherwise the form is shown
        // directly.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            showMicPermissionDialog();
        }
    }

    private void onStartClicked(View view) {
        startGuard();
    }

    private void showMicPermissionDialog() {
        // When the lowercased language string contains "tr", a fixed word replaces the app name in
        // the message.
        String appName = AppUtils.getLanguage().toLowerCase().contains("tr")
                ? "Uygulama" : AppUtils.getAppName(this);
        new AlertDialog.Builder(this).setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_audio, appName))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Request code 204 routes the system result back through
                        // onRequestPermissionsResult to onPermissionsGranted or
                        // onPermissionsDenied.
                        EasyPermissions.requestPermissions(CreateGuardActivity.this
                                , getString(R.string.tip_permission_mic), 204, Manifest.permission.RECORD_AUDIO);
                    }
                }).setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        })
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finish();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: both fields are non-empty
     * after trimming, the password has exactly 4 characters, then the minutes are between 1 and
     * 180. For example "30" with "1234" opens GuardActivity with TIME 30, while "181" with "1234"
     * passes the first two checks and fails the range check.
     */
    void startGuard() {
        String timeString = timeInput.getText().toString().trim();
        String pwdString = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(timeString) || TextUtils.isEmpty(pwdString)) {
            ToastUtils.showToast(this, R.string.tip_guard_pwd_time_not_null);
            return;
        }
        if (pwdString.length() != 4) {
            ToastUtils.showToast(this, R.string.tip_guard_pwd_4);
            return;
        }
        int time = Integer.valueOf(timeString);
        if (time < 1 || time > 180) {
            ToastUtils.showToast(this, R.string.tip_guard_time_hint1);
            return;
        }
        Intent intent = new Intent(this, GuardActivity.class);
        // These keys must match the ones GuardActivity reads in setup and saves in
        // onSaveInstanceState.
        intent.putExtra("TIME", time).putExtra("PWD", pwdString);
        startActivity(intent);
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_SECURITY_GUARD");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_SECURITY_GUARD");
    }
}
