package com.alreza.main.api.pay;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.vip.VIPPriceList;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about call-time packages: their prices, orders and payment results. */
public class PayService {
    private static PayService instance;
    private final ApiClient apiClient;

    public static synchronized PayService getInstance(Context context) {
        if (instance == null) {
            instance = new PayService(context.getApplicationContext());
        }
        return instance;
    }

    private PayService(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    public void loadPrices(ResponseCallback<VIPPriceList> callback) {
        apiClient.post("call/prices", VIPPriceList.class, callback);
    }

    /** Orders the package of that type for the device (id) given. */
    public void createOrder(int priceType, int payWay, String id, ResponseCallback<JSONObject> callback) {
        apiClient.post("call/order", JSONObject.class, callback, "Type", priceType, "PayWay", payWay, "ID", id);
    }

    public void reportPayResult(String orderNo, int payWay, int status, String msg, ResponseCallback<JSONObject> callback) {
        apiClient.post("call/payResult", JSONObject.class, callback, "BNO", orderNo, "PayWay", payWay, "Status", status, "Msg", msg);
    }
}
