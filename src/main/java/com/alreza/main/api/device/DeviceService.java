package com.alreza.main.api.device;

import android.content.Context;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;

import org.json.JSONObject;

/** Calls the API server about binding devices. */
public class DeviceService {
    private static DeviceService instance;
    private final ApiClient apiClient;

    public static synchronized DeviceService getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceService(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceService(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Binds the device (its IMEI) into the group, with the device's phone number and name. */
    public void bindDevice(String gid, String imei, String phone, String name, ResponseCallback<DeviceModel> callback) {
        apiClient.post("device/bind", DeviceModel.class, callback, "GID", gid, "IMEI", imei, "Phone", phone, "Name", name);
    }

    /** Binds the device to the logged-in user, without naming a group. */
    public void bindDeviceWithoutGroup(String imei, String phone, String name, ResponseCallback<DeviceModel> callback) {
        apiClient.post("device/bind", DeviceModel.class, callback, "IMEI", imei, "Phone", phone, "Name", name);
    }

    /** Asks whoever bound the device to let the logged-in user see it too. */
    public void requestBind(String imei, ResponseCallback<JSONObject> callback) {
        apiClient.post("device/requestBind", JSONObject.class, callback, "IMEI", imei);
    }

    /** A bound device's details (its family numbers in SL). */
    public void getDeviceInfo(String deviceId, ResponseCallback<DeviceModel> callback) {
        apiClient.post("device/info", DeviceModel.class, callback, "DeviceID", deviceId);
    }

    /** Tells the device to switch itself off. */
    public void powerOff(String deviceId, ResponseCallback<JSONObject> callback) {
        apiClient.post("device/powerOff", JSONObject.class, callback, "DID", deviceId);
    }

    /** Unbinds the device from the group. */
    public void removeDevice(String gid, String deviceId, ResponseCallback<JSONObject> callback) {
        apiClient.post("device/remove", JSONObject.class, callback, "GID", gid, "DeviceID", deviceId);
    }
}
