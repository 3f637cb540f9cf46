// Stand-in for the Alipay SDK's payment (com.alipay.sdk.app.PayTask). There is no Alipay here: the payer leaves
// every order unpaid (resultStatus 6001, cancelled by the user) unless a test's own call, payOrders(true), has
// the payer pay the orders that follow (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paying;

    /** For tests only: whether the orders that follow are paid. */
    public static void payOrders(boolean pay) {
        paying = pay;
    }

    public PayTask(Activity activity) {
    }

    /** Pays the order that orderInfo describes; answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paying ? "9000" : "6001");
        result.put("result", paying ? orderInfo : "");
        result.put("memo", paying ? "" : "unpaid");
        return result;
    }
}
