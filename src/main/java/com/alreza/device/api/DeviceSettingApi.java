package com.alreza.device.api;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/** Calls the API server about the settings of the devices whose keys have other meanings (VK, WLKEY) and a reset. */
public class DeviceSettingApi {
    private static DeviceSettingApi instance;
    private final ApiClient apiClient;

    public static synchronized DeviceSettingApi getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceSettingApi(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceSettingApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The vital-signs key on or off. */
    public SimpleFuture<JSONObject> setVk(String deviceId, int on, ResponseCallback<String> callback) {
        return apiClient.post("device/setting", String.class, callback, "DeviceID", deviceId, "VK", on);
    }

    /** The walkie-talkie key on or off. */
    public SimpleFuture<JSONObject> setWlKey(String deviceId, int on, ResponseCallback<String> callback) {
        return apiClient.post("device/setting", String.class, callback, "DeviceID", deviceId, "WLKEY", on);
    }

    /** Has the device go back to its factory settings. */
    public SimpleFuture<JSONObject> reset(String deviceId, ResponseCallback<String> callback) {
        return apiClient.post("device/command", String.class, callback, "DeviceID", deviceId, "Cmd", "reset");
    }
}
