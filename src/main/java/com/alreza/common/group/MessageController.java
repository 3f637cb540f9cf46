package com.alreza.common.group;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;
import com.alreza.common.db.model.V3LocationMsg;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Fetches the signed-in user's messages and notices from the API server; keeps the messages last fetched. */
public class MessageController {
    private static MessageController instance;
    private final ApiClient apiClient;
    private final Context context;
    private final Map<String, V3LocationMsg> messages = new ConcurrentHashMap<>();

    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController(context.getApplicationContext());
        }
        return instance;
    }

    private MessageController(Context context) {
        apiClient = ApiClient.getInstance(context);
        this.context = context;
    }

    public void requestMessages(ResponseCallback<JSONArray> callback) {
        apiClient.post("message/list", JSONArray.class, new ResponseCallback<JSONArray>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String msgId, String msg) {
                for (int i = 0; data != null && i < data.length(); i++) {
                    V3LocationMsg message = JSON.parseObject(data.optJSONObject(i).toString(), V3LocationMsg.class);
                    messages.put(message.getMyId(), message);
                }
                if (callback != null) {
                    callback.onSuccess(e, response, status, data, msgId, msg);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                if (callback != null) {
                    callback.onFailure(e, response, status, errorMsg, errorCode, raw);
                }
            }
        });
    }

    public void requestNotices(ResponseCallback<JSONArray> callback) {
        apiClient.post("notice/list", JSONArray.class, callback);
    }

    /** Sends the user's SOS with the phone's last position (Lat, Lon), its address and when it was located. */
    public SimpleFuture<JSONObject> sendUrgentHelp(ResponseCallback<JSONObject> callback) {
        DataManager user = DataManager.getInstance(context);
        return apiClient.post("sos/send", JSONObject.class, callback, "Lat", user.getLatitude(), "Lon", user.getLongitude(),
                "Addr", user.getAddress().fromAddress(), "Time", user.getLocationTime());
    }

    /** A message last fetched, by its id. */
    public V3LocationMsg getMsgById(String msgId) {
        return msgId == null ? null : messages.get(msgId);
    }

    /** The place of the message from its parts: province, city, district and street. */
    public static String formatAddress(V3LocationMsg msg) {
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{msg.getPro(), msg.getCity(), msg.getDist(), msg.getStr()}) {
            if (!TextUtils.isEmpty(part)) {
                address.append(part);
            }
        }
        return address.toString();
    }

    /** The message's address, or its place from its parts. */
    public static String getAddress(V3LocationMsg msg) {
        return TextUtils.isEmpty(msg.getAddr()) ? formatAddress(msg) : msg.getAddr();
    }
}
