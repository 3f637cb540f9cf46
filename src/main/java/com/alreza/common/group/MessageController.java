package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

import org.json.JSONArray;

/** Fetches the signed-in user's messages and notices from the API server. */
public class MessageController {
    private static MessageController instance;
    private final ApiClient apiClient;
    private final Context context;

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
        apiClient.post("message/list", JSONArray.class, callback);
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
}
