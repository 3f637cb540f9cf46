/*
 * Receives WeChat SDK result intents: onCreate and onNewIntent hand the current intent to the
 * IWXAPI, which calls back onReq or onResp. On a successful share, onResp shows a toast and sends
 * a broadcast. On a successful authorization whose state is wx_sso or wx_bind, it forwards the
 * transaction, code and url to the static WXListener, while cancellation and other errors go to
 * onCancel or onError. The listener is static and shared, set through registerWXListener before
 * the WeChat flow starts, and onDestroy clears it, so each flow needs a fresh registration.
 */
package com.alreza.locate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String LTAG = "WXEntryActivity";
    public static final String WX_SSO_RESP_ACTION = "WX_SSO_RESP_ACTION";
    /**
     * Reuses the application's API object and creates and registers one with the app id only when
     * that returns null.
     */
    public IWXAPI mWxApi;
    /**
     * Static so that a caller can register before this Activity exists; it stays set until
     * unregistered, replaced or cleared in onDestroy.
     */
    private static WXListener mWxListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = BaseApplication.getInstance().getWxApi();
        if (mWxApi == null) {
            // Create api to communicate with wechat
            mWxApi = WXAPIFactory.createWXAPI(this, AppRecord.wechatAppId, false);
            mWxApi.registerApp(AppRecord.wechatAppId);
        }
        // Intent跳转时调用
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent rather than the one that first launched
        // the Activity.
        setIntent(intent);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.d(LTAG, "onReq -->" + (baseReq != null ? baseReq.toString() : null));
    }


    @Override
    public void onResp(BaseResp resp) {

        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                ToastUtils.show(this, getString(R.string.tip_share_success));
                //发送广播
                sendBroadcast(new Intent("wx.share.sus"));
                finish();
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                try {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // An empty code returns early, but the finally block still finishes the
                    // Activity.
                    if (authResp.code.isEmpty()) {
                        LogUtils.d(LTAG, "code is empty");
                        return;
                    }
                    // Both states send the same three fields, and the state string tells the
                    // listener which flow it belongs to; any other state gets no callback.
                    if (authResp.state.equals("wx_sso")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("transaction", authResp.transaction);
                        map.put("code", authResp.code);
                        map.put("url", authResp.url);
                        if (mWxListener != null) {
                            mWxListener.onSuccess(authResp.state, map);
                        }
                    }

                    if (authResp.state.equals("wx_bind")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("transaction", authResp.transaction);
                        map.put("code", authResp.code);
                        map.put("url", authResp.url);
                        if (mWxListener != null) {
                            mWxListener.onSuccess(authResp.state, map);
                        }
                    }
                } finally {
                    // Runs on every exit from the try, including the early return and a failed
                    // cast.
                    finish();
                }
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (mWxListener != null) {
                mWxListener.onCancel();
            }
            finish();
        } else {
            if (mWxListener != null) {
                mWxListener.onError();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener when this Activity ends, so a later flow must register again.
        mWxListener = null;
        super.onDestroy();
    }

    public static void registerWXListener(WXListener wxListener) {
        mWxListener = wxListener;
    }

    public static void unregisterWXListener() {
        mWxListener = null;
    }

    public interface WXListener {
        void onSuccess(String state, Map<String, String> map);

        void onError();

        void onCancel();
    }
}
