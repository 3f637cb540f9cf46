/*
 * Base for splash screens: it gets the data, account and cookie singletons, then runs two startup
 * steps through a main-thread handler. Message 1 is sent with no delay and message 0 after 200 ms,
 * so initApp (config, plus push when a cookie exists) runs before the image, group, API, startup
 * and router setup. Subclasses call launchMain to replace the whole task with the main screen.
 */
package com.alreza.main.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alreza.common.group.GroupApi;
import com.alreza.common.group.ImageController;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.storage.CookieStore;
import com.alreza.common.manager.DataManager;
import com.alreza.common.manager.StartupHelper;
import com.alreza.common.push.PushManager;
import com.alreza.common.utils.ConfigUtils;
import com.alreza.xiaojian.ui.Main;

/**
 * 启动页BaseActiviy
 */
public class BaseSplashActivity extends FragmentActivity {
    protected DataManager accountManager;
    protected AccountHelper accountHelper;
    protected CookieStore sessionManager;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ImageController.getInstance(getApplication());
                GroupApi.getInstance(getApplication());
                ApiClient.getInstance(getApplication());
                StartupHelper.init(getApplication());
                BaseApplication.getInstance().initRouter();
            } else if (msg.what == 1) {
                initApp();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = DataManager.getInstance(getApplication());
        accountHelper = AccountHelper.getInstance(getApplication());
        sessionManager = CookieStore.getInstance(getApplication());
        // The 200 ms delay puts message 0 behind message 1 in the queue; swapping the delays would
        // run the library setup before initApp.
        handler.sendEmptyMessageDelayed(0, 200);
        handler.sendEmptyMessage(1);
    }

    private void initApp() {
        ConfigUtils.init(this);
        // ConfigUtils.init runs in every case, but push starts only when a session cookie exists.
        if (isLoggedIn()) {
            startServices();
        }
    }

    protected void launchMain(Context context) {
        // The router is initialized here as well as in message 0, so it is ready even when this
        // runs within the first 200 ms.
        BaseApplication.getInstance().initRouter();
        startActivity(new Intent(context, Main.class) {
            {
                // NEW_TASK together with CLEAR_TASK clears the existing task, so Main becomes its
                // only activity and back does not return to the splash screen.
                setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        });
    }

    public boolean isLoggedIn() {
        // A non-empty stored cookie is the only test for a logged-in session.
        return !TextUtils.isEmpty(CookieStore.getInstance(this).getCookie());
    }

    private void startServices() {
        onStartComplete();
        PushManager.getInstance().start();

    }

    private void onStartComplete() {
    }

}
