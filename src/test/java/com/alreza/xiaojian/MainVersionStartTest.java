package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.splash.BaseSplashActivity;
import com.alreza.main.ui.splash.PermissionActivity;
import com.alreza.main.ui.splash.SplashAdActivity;
import com.alreza.xiaojian.ui.login.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The other version's start: its permission screen, its splash base and its start receiver. */
@RunWith(AppTestRunner.class)
public class MainVersionStartTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void permissionScreenAsksAndMovesOnToTheSplash() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                new Intent(app, RouteUtil.classForPath("/main/splash/permission"))).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        String[] device = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, device[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(device);
        activity.onRequestPermissionsResult(100, device, new int[]{0, 0, 0});
        assertTrue(activity.isFinishing());
        TestSupport.follow(SplashAdActivity.class);
        TestSupport.nextStarted(SplashActivity.class);
    }

    @Test
    public void splashBaseSeesTheSession() throws Exception {
        assertFalse(Robolectric.buildActivity(BaseSplashActivity.class).setup().get().isLoggedIn());
        TestSupport.registerUser();
        assertTrue(Robolectric.buildActivity(BaseSplashActivity.class).setup().get().isLoggedIn());
    }

    @Test
    public void startReceiverStartsTheLocateServiceAndRearmsItsCheck() throws Exception {
        TestSupport.registerUser();
        app.sendBroadcast(new Intent("isCheckService"));
        TestSupport.waitFor(() -> true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.alreza.common.service.LocateService", service.getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
