/*
 * Fills the shared static AppRecord fields with this build's settings, then derives a numeric
 * platform id from the package name and a display name from the app code. All of this runs before
 * the base application's own startup, so the values are already set when BaseApplication.onCreate
 * runs.
 */
package com.alreza.xiaojian;

import android.text.TextUtils;

import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.utils.AppUtils;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Called before super.onCreate so that AppRecord is populated before any base startup code
        // executes.
        initMainProcess();
        super.onCreate();
    }

    private void initMainProcess() {
        AppRecord.debugMode = false;
        AppRecord.appCode = "GZXJ";
        AppRecord.channelFlags = 2;
        AppRecord.versionCode = 0;
        AppRecord.pushAppKey = "";
        AppRecord.pushSecret = "";
        AppRecord.umengAppKey = "YOUR_UMENG_APP_KEY";
        AppRecord.wechatAppId = "YOUR_WECHAT_APP_ID";
        AppRecord.sinaAppId = "YOUR_SINA_APP_ID";
        AppRecord.qqAppId = "YOUR_QQ_APP_ID";
        AppRecord.jpushAppKey = "YOUR_JPUSH_APP_KEY";
        AppRecord.mobAppKey = "YOUR_MOB_APP_KEY";
        AppRecord.mobAppSecret = "YOUR_MOB_APP_SECRET";
        AppRecord.bugTrackerKey = "YOUR_BUG_TRACKER_KEY";
        AppRecord.shareKey = "YOUR_SHARE_KEY";
        AppRecord.smsSdkEnabled = true;
        AppRecord.packageName = "com.alreza.xiaojian";
        // Depends on packageName, so it must stay after that assignment; here it yields
        // "com.alreza.xiaojian.background".
        AppRecord.weiboAppId = AppRecord.packageName + ".background";

        // Numeric platform id derived from the package name
        if (AppRecord.packageName.equals("com.alreza.iotlocate")) {
            AppRecord.platformId = 10;
        } else if (AppRecord.packageName.equals("com.alreza.iotfzd")) {
            AppRecord.platformId = 11;
        } else if (AppRecord.packageName.equals("com.alreza.xiaojian")) {
            // This is the branch taken with the package name assigned above, so platformId becomes
            // 12 and the parsing fallback is never reached.
            AppRecord.platformId = 12;
        } else {
            try {
                // Fallback strips the prefix and parses the rest, e.g. "com.alreza.locate7"
                // gives 7. A non-numeric or empty remainder throws and is swallowed, leaving
                // platformId unchanged.
                AppRecord.platformId = Integer.valueOf(AppRecord.packageName.replace("com.alreza.locate", ""));
            } catch (Exception e) {
            }
        }

        // Display name chosen by app code
        if (TextUtils.isEmpty(AppRecord.appCode)) {
            // Reached only when appCode is empty; with "GZXJ" set above, the switch below runs
            // instead.
            AppRecord.appVersion = getString(R.string.app_name_fangzoudiu);
        } else {
            switch (AppRecord.appCode) {
                case "BH":
                    AppRecord.appVersion = getString(R.string.app_name_baihe);
                    break;
                case "LXM":
                    AppRecord.appVersion = getString(R.string.app_name_lxm);
                    break;
                case "XSL":
                    AppRecord.appVersion = getString(R.string.app_name_xsl);
                    break;
                default:
                    // "GZXJ" matches none of the cases, so the display name comes from
                    // AppUtils.getAppName for this application context.
                    AppRecord.appVersion = AppUtils.getAppName(this);
            }
        }
    }
}
