// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a answer to one command (result code, a number such as a progress, the data).
package com.yucheng.ycbtsdk.response;

import java.util.HashMap;

public interface BleDataResponse {
    void onDataResponse(int code, float value, HashMap data);
}
