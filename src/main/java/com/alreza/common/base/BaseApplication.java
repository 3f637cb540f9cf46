package com.alreza.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alreza.common.AppRecord;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/** The app's Application: starts the libraries the screens use and keeps the sign-in SDK handles. */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private Tencent tencent;
    private IWXAPI wxApi;
    /** The activities alive, oldest first. */
    private final List<Activity> activities = new ArrayList<>();

    public static android.content.Context getAppContext() {
        return getInstance();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sun.mappal.Config.init(this);
        tencent = Tencent.createInstance(AppRecord.qqAppId, this);
        wxApi = WXAPIFactory.createWXAPI(this, AppRecord.wechatAppId, true);
        wxApi.registerApp(AppRecord.wechatAppId);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** Makes the routes of the screens ready. */
    public void initRouter() {
        com.alibaba.android.arouter.launcher.ARouter.init(this);
    }

    /** The login screens are done with: closes those still open. */
    public void onLeaveLogin() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getName().startsWith("com.alreza.main.ui.login.")) {
                activities.get(i).finish();
            }
        }
    }

    /** The user has signed in: push messages are now theirs, and the login screens are done with. */
    public void onUserLogin() {
        com.alreza.common.push.PushManager.getInstance().onLogin();
        onLeaveLogin();
    }

    /** A new user's first groups are made: the login screens are done with. */
    public void onGroupsAdded() {
        onLeaveLogin();
    }

    /** The user has logged out: forgets the session and the user kept on this phone. */
    public void clearLoginData() {
        com.alreza.common.group.account.AccountHelper.getInstance(this).clearSession();
    }

    /** Closes every activity of the app. */
    public void exitApp() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    /** Closes every activity opened after the newest one of the given screen, so that screen is on top again. */
    public void backTo(Class<? extends Activity> screen) {
        for (int i = activities.size() - 1; i >= 0 && !screen.isInstance(activities.get(i)); i--) {
            activities.get(i).finish();
        }
    }

    /** The newest activity alive; null when none is. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Tencent getTencent() {
        return tencent;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /** Goes back to the background sync once a screen that drove it closes: the BLE tags' scan, when it is on. */
    public void initMessageSync() {
        if (com.alreza.common.sp.UserSettingSP.getInstance().getBleScanType() == 5) {
            com.alreza.common.task.SyncManager.getInstance().scan(8);
        }
    }
}
