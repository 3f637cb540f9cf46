package com.alreza.common.base;

import android.app.Application;

import com.alreza.common.AppRecord;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/** The app's Application: starts the libraries the screens use and keeps the sign-in SDK handles. */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private Tencent tencent;
    private IWXAPI wxApi;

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
    }

    public Tencent getTencent() {
        return tencent;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
