package com.alreza.main.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.main.model.redpacket.RedPacketList;
import com.alreza.main.model.redpacket.RedPacketModel;

import org.json.JSONObject;

/** Location red packets: the fee rate, creating and paying one, the user's list and refunds. */
public class RedPacketApi {
    private static RedPacketApi instance;
    private final ApiClient apiClient;

    public static synchronized RedPacketApi getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketApi(context.getApplicationContext());
        }
        return instance;
    }

    private RedPacketApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Data's "SC": the fee in percent of the amount. */
    public SimpleFuture<JSONObject> getRate(ResponseCallback<JSONObject> callback) {
        return apiClient.post("redpacket/rate", JSONObject.class, callback);
    }

    /** Creates a packet for obj (amount in yuan) and its order; Data holds the order number (BNO) and what the payment needs. */
    public SimpleFuture<JSONObject> createRedPacket(String obj, float money, int payWay, String msg, ResponseCallback<JSONObject> callback) {
        return apiClient.post("redpacket/create", JSONObject.class, callback, "Obj", obj, "Money", money, "PayWay", payWay, "Msg", msg);
    }

    /** Tells how the payment of the order ended (1 paid, 0 cancelled, -1 failed); Data is the packet. */
    public SimpleFuture<JSONObject> reportPayResult(String orderNo, int payWay, int status, String msg, ResponseCallback<RedPacketModel> callback) {
        return apiClient.post("redpacket/payResult", RedPacketModel.class, callback, "BNO", orderNo, "PayWay", payWay, "Status", status, "Msg", msg);
    }

    /** The user's packets, newest first, older than lastTime (seconds; 0 for the first page). */
    public SimpleFuture<JSONObject> getRedPacketList(long lastTime, ResponseCallback<RedPacketList> callback) {
        return apiClient.post("redpacket/list", RedPacketList.class, callback, "Time", lastTime);
    }

    public SimpleFuture<JSONObject> refundRedPacket(String id, ResponseCallback<JSONObject> callback) {
        return apiClient.post("redpacket/refund", JSONObject.class, callback, "ID", id);
    }
}
