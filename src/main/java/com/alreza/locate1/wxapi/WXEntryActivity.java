/*
 * Receives WeChat login and share results: onCreate and onNewIntent pass the current intent to the
 * IWXAPI, which calls onReq or onResp. onResp toasts and broadcasts after a successful share,
 * forwards the authorization's transaction, code and url to the static WXListener when the state
 * is wx_sso or wx_bind, and reports cancellation or other errors through onCancel or onError. The
 * listener is set only through registerWXListener and is cleared in onDestroy, so it must be
 * registered again before each flow.
 */
package com.alreza.locate1.wxapi;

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

/**
 * 微信登录，分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Comes from the application when available; otherwise it is created and registered here with
     * the app id.
     */
    public IWXAPI mWxApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = BaseApplication.getInstance().getWxApi();
        if (mWxApi == null){
            // Create api to communicate with wechat
            mWxApi = WXAPIFactory.createWXAPI(this,AppRecord.wechatAppId,false);
            mWxApi.registerApp(AppRecord.wechatAppId);
        }
        // Intent跳转时调用
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so that getIntent returns the new intent, not the launching one.
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.d("WXEntryActivity","onReq -->"+(baseReq!=null?baseReq.toString():null));
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK){
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                ToastUtils.show(this,getString(R.string.tip_share_success));
                //发送广播
                sendBroadcast(new Intent("wx.share.sus"));
                finish();
            }else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                try {
                    SendAuth.Resp authResp = (SendAuth.Resp)resp;
                    // An empty code returns early, and the finally block still finishes the
                    // Activity.
                    if (authResp.code.isEmpty()){
                        LogUtils.d("WXEntryActivity","code is empty");
                        return;
                    }
                    // Both states produce the same map; the listener tells them apart by the state
                    // argument, and any other state gets no callback.
                    if (authResp.state.equals("wx_sso")){
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("transaction",authResp.transaction);
                        map.put("code",authResp.code);
                        map.put("url",authResp.url);
                        if (mWxListener != null){
                            mWxListener.onSuccess(authResp.state,map);
                        }
                    }

                    if (authResp.state.equals("wx_bind")){
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("transaction",authResp.transaction);
                        map.put("code",authResp.code);
                        map.put("url",authResp.url);

                        if (mWxListener != null){
                            mWxListener.onSuccess(authResp.state,map);
                        }
                    }
                }finally {
                    // Finishes on every path out of the try, including the early return and a
                    // failed cast.
                    finish();
                }
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
            if (mWxListener != null){
                mWxListener.onCancel();
            }
            finish();
        }else {
            if (mWxListener != null){
                mWxListener.onError();
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing here unhooks the listener once the Activity ends.
        mWxListener = null;
        super.onDestroy();
    }

    /**
     * Static so it can be set before this Activity is created; this class offers no separate way
     * to unregister it.
     */
    private static WXListener mWxListener;
    public static void registerWXListener(WXListener wxListener){
        mWxListener = wxListener;
    }

    public static interface WXListener{
        void onSuccess(String state,Map<String,String> map);
        void onError();
        void onCancel();
    }
}
