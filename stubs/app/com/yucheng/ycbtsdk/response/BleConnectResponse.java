// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a connect state and connect result.
package com.yucheng.ycbtsdk.response;

public interface BleConnectResponse {
    void onConnectResponse(int code);
}
