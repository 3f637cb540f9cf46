// Stand-in for the newer WeChat open SDK (com.tencent.mm.opensdk): the app's handle on WeChat, for opening a mini
// program. There is no WeChat here: requests go nowhere.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public interface IWXAPI {
    boolean sendReq(WXLaunchMiniProgram.Req req);
}
