// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a band found while scanning.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;

public interface BleScanResponse {
    void onScanResponse(int code, ScanDeviceBean device);
}
