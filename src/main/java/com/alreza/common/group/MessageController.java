package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONArray;

/** Fetches the signed-in user's messages and notices from the API server. */
public class MessageController {
    private static MessageController instance;
    private final ApiClient apiClient;

    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController(context.getApplicationContext());
        }
        return instance;
    }

    private MessageController(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    public void requestMessages(ResponseCallback<JSONArray> callback) {
        apiClient.post("message/list", JSONArray.class, callback);
    }

    public void requestNotices(ResponseCallback<JSONArray> callback) {
        apiClient.post("notice/list", JSONArray.class, callback);
    }
}
