/*
 * Receives WeChat payment results: the IWXAPI created in onCreate handles the launching intent,
 * and any later one delivered through onNewIntent, then calls onResp. onResp logs the error code,
 * broadcasts a PAY_DONE intent carrying that code only for pay responses, and finishes the
 * Activity on every response.
 */
package com.alreza.locate1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.utils.LogUtils;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // A new API object is created for each Activity instance, without calling registerApp.
        mWxApi = WXAPIFactory.createWXAPI(this, AppRecord.wechatAppId);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            Intent intent = new Intent("PAY_DONE");
            // Receivers read the result from the errCode extra and compare it with the
            // BaseResp.ErrCode values.
            intent.putExtra("errCode",resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }


}
