package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.alreza.xiaojian.ui.login.PermissionActivity;
import com.alreza.xiaojian.ui.login.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The permission gate: consent, then storage, then phone, then the splash; a refusal is explained. */
@RunWith(AppTestRunner.class)
public class PermissionTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private PermissionActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    private void answer(int requestCode, String permission, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void grantedPermissionsLeadToTheSplash() {
        answer(200, STORAGE, true);
        assertEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(100, PHONE, true);
        TestSupport.nextStarted(SplashActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPhoneStillLeadsToTheSplash() {
        answer(200, STORAGE, true);
        answer(100, PHONE, false);
        TestSupport.nextStarted(SplashActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStorageIsExplained() {
        answer(200, STORAGE, false);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.tip_permission_storage), message.getText().toString());
    }
}
