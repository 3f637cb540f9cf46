package com.alreza.common.api;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about one member's settings. */
public class MemberApi {
    private static MemberApi instance;
    private final ApiClient apiClient;

    public static synchronized MemberApi getInstance(Context context) {
        if (instance == null) {
            instance = new MemberApi(context.getApplicationContext());
        }
        return instance;
    }

    private MemberApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Whether the member's track is pushed to the user (1) or not (0). */
    public void setPositionPush(String uid, int push, ResponseCallback<JSONObject> callback) {
        apiClient.post("member/positionPush", JSONObject.class, callback, "UID", uid, "Push", push);
    }
}
