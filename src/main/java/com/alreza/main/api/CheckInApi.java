package com.alreza.main.api;

import android.content.Context;
import android.util.Base64;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Check-ins: the photos of one (uploaded first, deleted again) and sending it to members of a group. */
public class CheckInApi {
    private static CheckInApi instance;
    private final ApiClient apiClient;

    public static synchronized CheckInApi getInstance(Context context) {
        if (instance == null) {
            instance = new CheckInApi(context.getApplicationContext());
        }
        return instance;
    }

    private CheckInApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Sends the check-in (text and photo ids, comma-separated) to the members (ids, comma-separated) of the group. */
    public void checkIn(String gid, String members, String content, String images, ResponseCallback<JSONObject> callback) {
        apiClient.post("checkin/send", JSONObject.class, callback, "GID", gid, "UIDs", members, "Content", content, "Img", images);
    }

    /** Uploads a photo; Data holds its ImgID. */
    public void uploadImage(byte[] image, ResponseCallback<JSONObject> callback) {
        apiClient.post("checkin/uploadImage", JSONObject.class, callback, "Img", Base64.encodeToString(image, Base64.NO_WRAP));
    }

    public void deleteImage(String imageId, ResponseCallback<JSONObject> callback) {
        apiClient.post("checkin/deleteImage", JSONObject.class, callback, "ImgID", imageId);
    }
}
