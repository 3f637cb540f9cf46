package com.alreza.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system pages where the user lets the app keep running in the background: battery optimisation,
 * auto-start (the app's details page, where the phone has no page of its own), the app's details and its
 * notifications. A page the phone lacks falls back to the app's details.
 */
public class WhiteListHelper {
    private final Activity activity;

    public WhiteListHelper(Activity activity) {
        this.activity = activity;
    }

    public void openBatterySetting() {
        open(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    public void openAutoStartSetting() {
        openAppDetailSetting(activity);
    }

    public void openAppDetailSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public void openNotificationSetting(Activity activity) {
        open(activity, new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }

    private void open(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppDetailSetting(activity);
        }
    }
}
