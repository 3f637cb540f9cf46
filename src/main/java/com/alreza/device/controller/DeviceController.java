package com.alreza.device.controller;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.device.model.DevicePhone10Model;
import com.alreza.device.model.DevicePhone50Model;
import com.alreza.device.model.SleepInfo2List;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/** Calls the API server about a device's phone book, temperature and nightly sleep (beside {@link com.alreza.device.api.DeviceApi}). */
public class DeviceController {
    private static DeviceController instance;
    private final ApiClient apiClient;

    public static synchronized DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceController(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceController(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The phone book of a 50-entry device (PSL, PNL, PIL). */
    public SimpleFuture<JSONObject> getPhoneBook50(String deviceId, ResponseCallback<DevicePhone50Model> callback) {
        return apiClient.post("device/info", DevicePhone50Model.class, callback, "DeviceID", deviceId);
    }

    /** The phone book of a 10-entry device (SL, NL, IL). */
    public SimpleFuture<JSONObject> getPhoneBook10(String deviceId, ResponseCallback<DevicePhone10Model> callback) {
        return apiClient.post("device/info", DevicePhone10Model.class, callback, "DeviceID", deviceId);
    }

    /** Numbers, names and pictures, each comma-separated, in the same order. */
    public SimpleFuture<JSONObject> savePhoneBook50(String deviceId, String phones, String names, String images, ResponseCallback<String> callback) {
        return apiClient.post("device/setting", String.class, callback, "DeviceID", deviceId, "PSL", phones, "PNL", names, "PIL", images);
    }

    public SimpleFuture<JSONObject> savePhoneBook10(String deviceId, String phones, String names, String images, ResponseCallback<String> callback) {
        return apiClient.post("device/setting", String.class, callback, "DeviceID", deviceId, "SL", phones, "NL", names, "IL", images);
    }

    /** The temperature readings of a day (date "yyyyMMdd"). */
    public SimpleFuture<JSONObject> getTempRecords(String deviceId, String date, ResponseCallback<JSONObject> callback) {
        return apiClient.post("health/day", JSONObject.class, callback, "DeviceID", deviceId, "Type", "temp", "Date", date);
    }

    /** Temperature measured every seconds (0: off; 1: once, now). */
    public SimpleFuture<JSONObject> setTempInterval(String deviceId, int seconds, ResponseCallback<JSONObject> callback) {
        if (seconds == 1) {
            return apiClient.post("device/command", JSONObject.class, callback, "DeviceID", deviceId, "Cmd", "temp");
        }
        return apiClient.post("device/setting", JSONObject.class, callback, "DeviceID", deviceId, "TmpItvl", seconds);
    }

    /** The deep and light sleep of the last nights, up to the day (yyyy-MM-dd; empty: today). */
    public SimpleFuture<JSONObject> getSleepInfo(String deviceId, String day, ResponseCallback<SleepInfo2List> callback) {
        return apiClient.post("health/sleepInfo", SleepInfo2List.class, callback, "DeviceID", deviceId, "Day", day);
    }
}
