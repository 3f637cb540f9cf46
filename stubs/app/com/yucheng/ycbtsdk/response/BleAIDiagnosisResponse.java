// Stand-in for the Yucheng band SDK (com.yucheng.ycbtsdk): the callback for a ECG diagnosis result.
package com.yucheng.ycbtsdk.response;

import com.yucheng.ycbtsdk.bean.AIDataBean;

public interface BleAIDiagnosisResponse {
    void onAIDiagnosisResponse(AIDataBean result);
}
