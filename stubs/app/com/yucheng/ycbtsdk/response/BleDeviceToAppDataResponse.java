// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a event that the band starts itself (its dataType in the map).
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDeviceToAppDataResponse {
    void onDataResponse(int code, HashMap data);
}
