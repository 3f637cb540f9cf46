// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a real-time reading that the band pushes.
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleRealDataResponse {
    void onRealDataResponse(int dataType, HashMap data);
}
