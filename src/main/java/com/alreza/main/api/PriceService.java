package com.alreza.main.api;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.vip.VIPPriceList;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about VIP: its prices, orders and their payment results, and the guard sessions. */
public class PriceService {
    private static PriceService instance;
    private final ApiClient apiClient;

    public static synchronized PriceService getInstance(Context context) {
        if (instance == null) {
            instance = new PriceService(context.getApplicationContext());
        }
        return instance;
    }

    private PriceService(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The prices of a kind of VIP (0 VIP, 1 no ads) for an action (0 normal, 1 promotion). */
    public void loadPrices(int type, int action, ResponseCallback<VIPPriceList> callback) {
        apiClient.post("vip/prices", VIPPriceList.class, callback, "Type", type, "Action", action);
    }

    /** Places an order for the price of that type; Data holds the order number (BNO) and what the payment needs. */
    public void createOrder(int isAd, int priceType, int payWay, int action, String source, String position, ResponseCallback<JSONObject> callback) {
        apiClient.post("vip/order", JSONObject.class, callback, "IsAd", isAd, "Type", priceType, "PayWay", payWay,
                "Action", action, "CSource", source, "Position", position);
    }

    /** Tells the server how the payment of the order ended (1 paid, 0 cancelled, -1 failed); Data's Status is the VIP state. */
    public void reportPayResult(String orderNo, int payWay, int status, String msg, ResponseCallback<JSONObject> callback) {
        apiClient.post("vip/payResult", JSONObject.class, callback, "BNO", orderNo, "PayWay", payWay, "Status", status, "Msg", msg);
    }

    /** Starts guarding the user for the time chosen. */
    public void startGuard(int time, ResponseCallback<JSONObject> callback) {
        apiClient.post("guard/start", JSONObject.class, callback, "Time", time);
    }

    /** Ends the user's guard session. */
    public void cancelGuard(ResponseCallback<JSONObject> callback) {
        apiClient.post("guard/cancel", JSONObject.class, callback);
    }
}
