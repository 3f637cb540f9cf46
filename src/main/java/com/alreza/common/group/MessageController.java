package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;

/** Fetches the signed-in user's messages and notices from the API server and keeps the latest of each. */
public class MessageController {
    private static MessageController instance;
    private final ApiClient apiClient;
    private JSONArray messages = new JSONArray();
    private JSONArray notices = new JSONArray();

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
        apiClient.post("message/list", JSONArray.class, new Keeper(callback, true));
    }

    public void requestNotices(ResponseCallback<JSONArray> callback) {
        apiClient.post("notice/list", JSONArray.class, new Keeper(callback, false));
    }

    public JSONArray getMessages() {
        return messages;
    }

    public JSONArray getNotices() {
        return notices;
    }

    private class Keeper extends ResponseCallback<JSONArray> {
        private final ResponseCallback<JSONArray> callback;
        private final boolean isMessages;

        Keeper(ResponseCallback<JSONArray> callback, boolean isMessages) {
            this.callback = callback;
            this.isMessages = isMessages;
        }

        @Override
        public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONArray data, String msgId, String msg) {
            JSONArray list = data == null ? new JSONArray() : data;
            if (isMessages) {
                messages = list;
            } else {
                notices = list;
            }
            if (callback != null) {
                callback.onSuccess(e, response, status, list, msgId, msg);
            }
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
            if (callback != null) {
                callback.onFailure(e, response, status, errorMsg, errorCode, rawResponse);
            }
        }
    }
}
