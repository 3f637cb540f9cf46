// Stand-in for the newer WeChat open SDK (com.tencent.mm.opensdk): no WeChat app to open, so no request is sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> false;
    }
}
