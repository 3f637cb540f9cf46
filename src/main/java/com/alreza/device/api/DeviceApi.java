package com.alreza.device.api;

import android.content.Context;
import android.util.Base64;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/** Calls the API server about one device: its info, settings, commands, camera and footprints. */
public class DeviceApi {
    private static DeviceApi instance;
    private final ApiClient apiClient;

    public static synchronized DeviceApi getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceApi(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** The device with its settings. */
    public SimpleFuture getDevice(String deviceId, ResponseCallback<DeviceModel> callback) {
        return apiClient.post("device/info", DeviceModel.class, callback, "DeviceID", deviceId);
    }

    public SimpleFuture getDeviceInfo(String deviceId, ResponseCallback<DeviceModel> callback) {
        return getDevice(deviceId, callback);
    }

    /** Sets one of the device's settings (a DeviceModel field) to the value. */
    private <T> SimpleFuture set(String deviceId, String field, Object value, Class<T> type, ResponseCallback<T> callback) {
        return apiClient.post("device/setting", type, callback, "DeviceID", deviceId, "Field", field, "Value", value);
    }

    public SimpleFuture setLowBattery(String deviceId, int on, ResponseCallback<String> callback) {
        return set(deviceId, "LowBat", on, String.class, callback);
    }

    public SimpleFuture setWear(String deviceId, int on, ResponseCallback<String> callback) {
        return set(deviceId, "Wear", on, String.class, callback);
    }

    public SimpleFuture setFall(String deviceId, int on, ResponseCallback<String> callback) {
        return set(deviceId, "Fall", on, String.class, callback);
    }

    public SimpleFuture setShake(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return set(deviceId, "Shake", on, JSONObject.class, callback);
    }

    public SimpleFuture setKeyboard(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return set(deviceId, "Keybrd", on, JSONObject.class, callback);
    }

    public SimpleFuture setRecord(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return set(deviceId, "Record", on, JSONObject.class, callback);
    }

    public SimpleFuture setAiRecord(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return set(deviceId, "AIRec", on, JSONObject.class, callback);
    }

    /** How often (seconds) the device reports its position. */
    public SimpleFuture setLocationFrequency(String deviceId, int seconds, ResponseCallback<String> callback) {
        return set(deviceId, "FQCY", seconds, String.class, callback);
    }

    /** The do-not-disturb periods, as the silence dialog writes them. */
    public SimpleFuture setSilenceTime(String deviceId, String value, ResponseCallback<String> callback) {
        return set(deviceId, "ST", value, String.class, callback);
    }

    /** The SOS numbers, comma-separated. */
    public SimpleFuture setSos(String deviceId, String phones, ResponseCallback<String> callback) {
        return set(deviceId, "SOS", phones, String.class, callback);
    }

    /** The sound profile, 1 to 4. */
    public SimpleFuture setProfile(String deviceId, int profile, ResponseCallback<String> callback) {
        return set(deviceId, "Profile", profile, String.class, callback);
    }

    /** The guardian's number (encoded). */
    public SimpleFuture setGuarder(String deviceId, String phone, ResponseCallback<String> callback) {
        return apiClient.post("device/guarder", String.class, callback, "DeviceID", deviceId, "Phone", phone);
    }

    public SimpleFuture setCameraSwitch(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return set(deviceId, "CC", on, JSONObject.class, callback);
    }

    public SimpleFuture setPedometerSwitch(String deviceId, int on, ResponseCallback<String> callback) {
        return set(deviceId, "PEDO", on, String.class, callback);
    }

    /** The device's name, phone number and tag. */
    public SimpleFuture updateInfo(String deviceId, String sim, String name, String tag, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/update", JSONObject.class, callback, "DeviceID", deviceId, "SIM", sim, "Name", name, "Tag", tag);
    }

    public SimpleFuture modifyDeviceInfo(String deviceId, String sim, String name, String tag, ResponseCallback<JSONObject> callback) {
        return updateInfo(deviceId, sim, name, tag, callback);
    }

    /** Binds the device found by its code with its phone number, name and tag. */
    public SimpleFuture bindDevice(String deviceId, String sim, String name, String tag, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/bindInfo", JSONObject.class, callback, "DeviceID", deviceId, "SIM", sim, "Name", name, "Tag", tag);
    }

    /** The device's picture (PNG bytes). */
    public SimpleFuture uploadAvatar(String deviceId, byte[] image, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/uploadImg", JSONObject.class, callback, "DeviceID", deviceId,
                "Img", Base64.encodeToString(image, Base64.NO_WRAP));
    }

    /** Takes the device out of the group. */
    public SimpleFuture removeDevice(String gid, String deviceId, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/remove", JSONObject.class, callback, "GID", gid, "DeviceID", deviceId);
    }

    /** Commands sent to the device: power off, locate now, ring (find), call back to listen. */
    public SimpleFuture powerOff(String deviceId, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/command", JSONObject.class, callback, "DeviceID", deviceId, "Cmd", "powerOff");
    }

    public SimpleFuture locate(String deviceId, ResponseCallback<String> callback) {
        return apiClient.post("device/command", String.class, callback, "DeviceID", deviceId, "Cmd", "locate");
    }

    public SimpleFuture find(String deviceId, ResponseCallback<String> callback) {
        return apiClient.post("device/command", String.class, callback, "DeviceID", deviceId, "Cmd", "find");
    }

    public SimpleFuture listen(String deviceId, ResponseCallback<String> callback) {
        return apiClient.post("device/command", String.class, callback, "DeviceID", deviceId, "Cmd", "listen");
    }

    /** Asks the device for a photo; the answer waits up to timeout ms for it and gives its CapID. */
    public SimpleFuture remoteCapture(String deviceId, int timeout, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/capture", JSONObject.class, callback, "DeviceID", deviceId, "TO", timeout);
    }

    /** The device's daily step counts, today first ("data"). */
    public SimpleFuture getFootprint(String deviceId, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/footprint", JSONObject.class, callback, "DeviceID", deviceId);
    }
}
