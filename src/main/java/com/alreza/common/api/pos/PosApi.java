package com.alreza.common.api.pos;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.pos.PosOneDayInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/** Calls the API server about a member's positions. */
public class PosApi {
    private static PosApi instance;
    private final ApiClient apiClient;

    public static synchronized PosApi getInstance(Context context) {
        if (instance == null) {
            instance = new PosApi(context.getApplicationContext());
        }
        return instance;
    }

    private PosApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The member's positions on one day (date "yyyyMMdd"), grouped by the cities passed through, in order. */
    public SimpleFuture<JSONObject> getOneDayPos(String uid, String date, ResponseCallback<PosOneDayInfo> callback) {
        return apiClient.post("pos/oneDay", PosOneDayInfo.class, callback, "UID", uid, "Date", date);
    }
}
