package com.alreza.main.api.recharge;

import android.content.Context;

import com.alreza.common.model.vip.VIPPriceList;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about recharging a device (id): its packages, orders and payment results. */
public class ApiClient {
    private static ApiClient instance;
    private final com.alreza.common.api.client.ApiClient apiClient;

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    private ApiClient(Context context) {
        apiClient = com.alreza.common.api.client.ApiClient.getInstance(context);
    }

    public void loadPrices(String id, ResponseCallback<VIPPriceList> callback) {
        apiClient.post("recharge/prices", VIPPriceList.class, callback, "ID", id);
    }

    public void createOrder(String id, int priceType, int payWay, ResponseCallback<JSONObject> callback) {
        apiClient.post("recharge/order", JSONObject.class, callback, "ID", id, "Type", priceType, "PayWay", payWay);
    }

    public void reportPayResult(String orderNo, int payWay, int status, String msg, ResponseCallback<JSONObject> callback) {
        apiClient.post("recharge/payResult", JSONObject.class, callback, "BNO", orderNo, "PayWay", payWay, "Status", status, "Msg", msg);
    }
}
