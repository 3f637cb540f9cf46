/*
 * Broadcast receiver acting as a watchdog: on each broadcast it checks whether the location
 * service, the push service and the third-party push service are running, restarts what it can,
 * and arms a ten-minute alarm that fires an "isCheckService" broadcast. onReceive fills the shared
 * context, AlarmManager and PendingIntent fields first, and ensureServicesRunning and
 * scheduleAlarm depend on them, so they must run after createPendingIntent. On API 19 and later
 * each alarm wake-up sets the next one-shot alarm, while older devices get a repeating alarm from
 * the non-alarm branch.
 */
package com.alreza.main.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.manager.DataManager;
import com.alreza.common.push.PushManager;
import com.alreza.common.utils.ConfigUtils;
import com.alreza.common.utils.LogUtils;

import java.util.List;

public class StartReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private DataManager settingsManager;
    private PendingIntent pendingIntent = null;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.settingsManager = DataManager.getInstance(this.context);
        createPendingIntent();
        // If getBroadcast threw, no service check runs and no alarm is set for this broadcast.
        if (pendingIntent == null) {
            return;
        }
        // "isCheckService" is the action the scheduled PendingIntent carries; a broadcast with no
        // action makes getAction() return null and this call throw.
        if (intent.getAction().equals("isCheckService")) {//闹钟提醒
            LogUtils.d("StartReceiver", "API:" + Build.VERSION.SDK_INT + " Receive MyTimer Broadcast");
            ensureServicesRunning();
            scheduleAlarm();
        } else {
            LogUtils.d("StartReceiver", intent.getAction());
            ensureServicesRunning();
            scheduleAlarm();
            // Before API 19 scheduleAlarm sets nothing, so this branch installs a repeating
            // wall-clock alarm every 600000 ms (10 * 60 * 1000); the alarm branch does not need to
            // rearm it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 60 * 1000,
                        10 * 60 * 1000, pendingIntent);
            }
        }
    }

    /**
     * Sets one alarm 600000 ms ahead with the shared pendingIntent; the same request code 0 and
     * FLAG_UPDATE_CURRENT make a new call replace the pending alarm rather than add another.
     */
    public void scheduleAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 23+ uses setAndAllowWhileIdle on elapsed realtime so the alarm can fire in Doze
            // and ignores wall-clock changes; API 19 to 22 uses setExact on wall time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 60 * 1000, pendingIntent);
            }
        }
    }

    /**
     * The location service starts only for a logged-in account, and push is re-registered through
     * PushManager only when the third-party push service is absent and the account is logged in; a
     * missing PushService is only logged.
     */
    private void ensureServicesRunning() {
        String pkgName = BaseApplication.getInstance().getPackageName();
        // Names are full class names built from the application package and compared with
        // ComponentName.getClassName in checkRunningServices.
        boolean[] bs = checkRunningServices(context, pkgName + ".service.LocateService", pkgName + ".service.PushService", "com.tencent.android.tpush.service.XGPushServiceV3");
        if (!bs[0] && AccountHelper.getInstance(context).isLoggedIn()) {
            LogUtils.d("StartReceiver", "LocateService is not start, start it now ....");
            ConfigUtils.startLocateService(context);
        }
        if (!bs[1]) {
            LogUtils.d("StartReceiver", "PushService is not start, start it now ....");
        }
        if (!bs[2]) {
            LogUtils.d("StartReceiver", "XGPushService is not start, start it now ....");
            if (AccountHelper.getInstance(context).isLoggedIn()) {
                PushManager.getInstance().register();
            }
        }
    }

    /**
     * Returns flags in argument order {location, push, third-party push}, each set true once a
     * running service with that exact class name is seen; it reads at most 1000 entries and stops
     * early once all three are found.
     */
    public boolean[] checkRunningServices(Context context, String locServiceName, String pushServiceName, String xPushserviceName) {
        boolean isLocRunning = false;
        boolean isPushRunning = false;
        boolean isXpushRunning = false;
        boolean[] bs = new boolean[]{isLocRunning, isPushRunning, isXpushRunning};
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(1000);
        // An empty list returns all false, so ensureServicesRunning treats every service as
        // stopped.
        if (!(serviceList.size() > 0)) {
            return bs;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).service.getClassName().toString();
            // The !bs guards skip names already found, so a duplicate entry cannot change a
            // result.
            if (!bs[0] && serviceName.equals(locServiceName)) {
                bs[0] = true;
            } else if (!bs[1] && serviceName.equals(pushServiceName)) {
                bs[1] = true;

            } else if (!bs[2] && serviceName.equals(xPushserviceName)) {
                bs[2] = true;
            }
            if (bs[0] && bs[1] && bs[2])
                break;
        }
        return bs;
    }

    /**
     * Builds the PendingIntent only while the field is null; if creation throws, the field stays
     * null and onReceive returns early.
     */
    private void createPendingIntent() {
        if (this.pendingIntent == null) {
            Intent intent = new Intent();
            intent.setAction("isCheckService");
            try {
                this.pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } catch (Exception e) {
                LogUtils.d("StartReceiver", "create PendingIntent fail" + e.toString());
            }
        }
    }

}
