package com.alreza.device.api;

import android.content.Context;
import android.util.Base64;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.device.model.BloodList;
import com.alreza.device.model.HeartList;
import com.alreza.device.model.OxygenList;
import com.alreza.device.model.SleepDataModel;
import com.alreza.device.model.vedio.PayList;
import com.alreza.device.model.vedio.Records;
import com.koushikdutta.async.future.SimpleFuture;

import org.json.JSONObject;

/**
 * Calls the API server about one device (its DeviceID): its settings, which the server keeps in the fields of
 * {@link DeviceModel} ("device/setting", read back by "device/info"), commands the device is to carry out
 * ("device/command"), and the health readings and records it reported.
 */
public class DeviceApi {
    private static DeviceApi instance;
    private final ApiClient apiClient;

    public static synchronized DeviceApi getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceApi(context.getApplicationContext());
        }
        return instance;
    }

    public static DeviceApi get(Context context) {
        return getInstance(context);
    }

    private DeviceApi(Context context) {
        apiClient = ApiClient.getInstance(context);
    }

    /** Sets fields of the device's settings (name/value pairs, named as in {@link DeviceModel}). */
    private <T> SimpleFuture<JSONObject> setting(String deviceId, Class<T> type, ResponseCallback<T> callback, Object... fields) {
        Object[] params = new Object[fields.length + 2];
        params[0] = "DeviceID";
        params[1] = deviceId;
        System.arraycopy(fields, 0, params, 2, fields.length);
        return apiClient.post("device/setting", type, callback, params);
    }

    /** Asks the device to carry out a command (Cmd) now. */
    private <T> SimpleFuture<JSONObject> command(String deviceId, String cmd, Class<T> type, ResponseCallback<T> callback, Object... args) {
        Object[] params = new Object[args.length + 4];
        params[0] = "DeviceID";
        params[1] = deviceId;
        params[2] = "Cmd";
        params[3] = cmd;
        System.arraycopy(args, 0, params, 4, args.length);
        return apiClient.post("device/command", type, callback, params);
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    // The device and its owner's details

    public SimpleFuture<JSONObject> getDeviceInfo(String deviceId, ResponseCallback<DeviceModel> callback) {
        return apiClient.post("device/info", DeviceModel.class, callback, "DeviceID", deviceId);
    }

    public SimpleFuture<JSONObject> getDevice(String deviceId, ResponseCallback<DeviceModel> callback) {
        return getDeviceInfo(deviceId, callback);
    }

    /** Binds the device found by its code (deviceId) to the user, under its phone number, name and the family tag of its wearer. */
    public SimpleFuture<JSONObject> bindDevice(String deviceId, String phone, String name, String tag, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/bindInfo", JSONObject.class, callback, "DeviceID", deviceId, "SIM", phone, "Name", name, "Tag", tag);
    }

    public SimpleFuture<JSONObject> updateDeviceInfo(String deviceId, String phone, String name, String tag, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "SIM", phone, "Name", name, "Tag", tag);
    }

    /** As updateDeviceInfo, with the family numbers joined by commas (SL). */
    public SimpleFuture<JSONObject> modifyDeviceInfo(String deviceId, String phone, String name, String tag, String sims, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "SIM", phone, "Name", name, "Tag", tag, "SL", sims);
    }

    public SimpleFuture<JSONObject> updateInfo(String deviceId, String sim, String name, String tag, ResponseCallback<JSONObject> callback) {
        return updateDeviceInfo(deviceId, sim, name, tag, callback);
    }

    /** Uploads the device's picture; Data's ImgID names it. */
    public SimpleFuture<JSONObject> uploadAvatar(String deviceId, byte[] image, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/uploadImage", JSONObject.class, callback, "DeviceID", deviceId, "Avatar", 1, "Img", base64(image));
    }

    /** Uploads a picture of a phone book entry; Data's ImgID names it. */
    public SimpleFuture<JSONObject> uploadPhoneImage(String deviceId, byte[] image, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/uploadImage", JSONObject.class, callback, "DeviceID", deviceId, "Avatar", 0, "Img", base64(image));
    }

    public SimpleFuture<JSONObject> removeDevice(String groupId, String deviceId, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/remove", JSONObject.class, callback, "GID", groupId, "DeviceID", deviceId);
    }

    public SimpleFuture<JSONObject> setGuarder(String deviceId, String guarder, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Guarder", guarder);
    }

    // Settings

    public SimpleFuture<JSONObject> updateAlarms(String deviceId, String clocks, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Clock", clocks);
    }

    public SimpleFuture<JSONObject> updateAlarm(String deviceId, String clocks, ResponseCallback<String> callback) {
        return updateAlarms(deviceId, clocks, callback);
    }

    /** The silence (class-time) periods, "HH:mm-HH:mm-on-days" each, comma-separated. */
    public SimpleFuture<JSONObject> setSilenceTimes(String deviceId, String times, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "ST2", times);
    }

    public SimpleFuture<JSONObject> submitClocks(String deviceId, String times, ResponseCallback<JSONObject> callback) {
        return setSilenceTimes(deviceId, times, callback);
    }

    public SimpleFuture<JSONObject> setSilenceTime(String deviceId, String times, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "ST", times);
    }

    /** The silence periods again, after the days of one of them were changed. */
    public SimpleFuture<JSONObject> updateFreqs(String deviceId, String times, ResponseCallback<JSONObject> callback) {
        return setSilenceTimes(deviceId, times, callback);
    }

    public SimpleFuture<JSONObject> setLocationFrequency(String deviceId, int frequency, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Itvl", frequency);
    }

    /** Timed boot and shutdown: "switch,boot,off". */
    public SimpleFuture<JSONObject> setTimer(String deviceId, String config, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "BO", config);
    }

    public SimpleFuture<JSONObject> setSleepTime(String deviceId, String sleepTime, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "SleepT", sleepTime);
    }

    /** Wi-Fi for the device: "ssid,password". */
    public SimpleFuture<JSONObject> setWifi(String deviceId, String wifi, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "Wifi", wifi);
    }

    public SimpleFuture<JSONObject> setTimeZone(String deviceId, String timeZone, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "TZone", timeZone);
    }

    /** The phone book of a 10-entry device: numbers and names, comma-separated. */
    public SimpleFuture<JSONObject> updateContacts(String deviceId, String phones, String names, String images, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "SL", phones, "NL", names, "IL", images);
    }

    public SimpleFuture<JSONObject> setSos(String deviceId, String sos, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "SOS", sos);
    }

    public SimpleFuture<JSONObject> setProfile(String deviceId, int profile, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Profile", profile);
    }

    public SimpleFuture<JSONObject> setLowBattery(String deviceId, int on, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "LowBat", on);
    }

    public SimpleFuture<JSONObject> setWear(String deviceId, int on, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Wear", on);
    }

    public SimpleFuture<JSONObject> setFall(String deviceId, int on, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "Fall", on);
    }

    public SimpleFuture<JSONObject> setShake(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "Shake", on);
    }

    public SimpleFuture<JSONObject> setKeyboard(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "Keybrd", on);
    }

    public SimpleFuture<JSONObject> setRecord(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "Record", on);
    }

    public SimpleFuture<JSONObject> setAiRecord(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "AIRecord", on);
    }

    public SimpleFuture<JSONObject> setPedometerSwitch(String deviceId, int on, ResponseCallback<String> callback) {
        return setting(deviceId, String.class, callback, "PEDO", on);
    }

    public SimpleFuture<JSONObject> setCameraSwitch(String deviceId, int on, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "CC", on);
    }

    /** Heart rate measured every interval seconds (0: off); 1 asks for one measurement now. */
    public SimpleFuture<JSONObject> setHeartRateInterval(String deviceId, int interval, ResponseCallback<JSONObject> callback) {
        if (interval == 1) {
            return command(deviceId, "heart", JSONObject.class, callback);
        }
        return setting(deviceId, JSONObject.class, callback, "HrtItvl", interval);
    }

    /** Blood pressure measured every interval seconds (0: off); 1 asks for one measurement now. */
    public SimpleFuture<JSONObject> setBloodPressureInterval(String deviceId, int interval, ResponseCallback<JSONObject> callback) {
        if (interval == 1) {
            return command(deviceId, "blood", JSONObject.class, callback);
        }
        return setting(deviceId, JSONObject.class, callback, "BldItvl", interval);
    }

    /** Temperature measured every interval seconds (0: off); 1 asks for one measurement now. */
    public SimpleFuture<JSONObject> setTempMeasure(String deviceId, int interval, ResponseCallback<JSONObject> callback) {
        if (interval == 1) {
            return command(deviceId, "temp", JSONObject.class, callback);
        }
        return setting(deviceId, JSONObject.class, callback, "TmpItvl", interval);
    }

    public SimpleFuture<JSONObject> setTempRate(String deviceId, int minutes, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "TmpItvl", minutes);
    }

    public SimpleFuture<JSONObject> setSpo2Rate(String deviceId, int minutes, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "OxyLow", minutes);
    }

    public SimpleFuture<JSONObject> setPulseRate(String deviceId, int minutes, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "HrtItvl", minutes);
    }

    public SimpleFuture<JSONObject> setBloodPressureRate(String deviceId, int minutes, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "BldItvl", minutes);
    }

    public SimpleFuture<JSONObject> setOxygenThreshold(String deviceId, int threshold, ResponseCallback<JSONObject> callback) {
        return setting(deviceId, JSONObject.class, callback, "OxyLow", threshold);
    }

    // Commands

    public SimpleFuture<JSONObject> locate(String deviceId, ResponseCallback<String> callback) {
        return command(deviceId, "locate", String.class, callback);
    }

    public SimpleFuture<JSONObject> find(String deviceId, ResponseCallback<String> callback) {
        return command(deviceId, "find", String.class, callback);
    }

    public SimpleFuture<JSONObject> listen(String deviceId, ResponseCallback<String> callback) {
        return command(deviceId, "listen", String.class, callback);
    }

    public SimpleFuture<JSONObject> powerOff(String deviceId, ResponseCallback<JSONObject> callback) {
        return command(deviceId, "powerOff", JSONObject.class, callback);
    }

    /** Asks the device for a picture, waiting up to timeoutMillis for it. */
    public SimpleFuture<JSONObject> remoteCapture(String deviceId, int timeoutMillis, ResponseCallback<JSONObject> callback) {
        return command(deviceId, "capture", JSONObject.class, callback, "Timeout", timeoutMillis);
    }

    // Reported data

    /** Blood pressure readings before time (0: the newest). */
    public SimpleFuture<JSONObject> getBloodList(String deviceId, long time, ResponseCallback<BloodList> callback) {
        return apiClient.post("health/list", BloodList.class, callback, "DeviceID", deviceId, "Type", "blood", "Time", time);
    }

    public SimpleFuture<JSONObject> getHeartList(String deviceId, long time, ResponseCallback<HeartList> callback) {
        return apiClient.post("health/list", HeartList.class, callback, "DeviceID", deviceId, "Type", "heart", "Time", time);
    }

    public SimpleFuture<JSONObject> getOxygenList(String deviceId, long time, ResponseCallback<OxygenList> callback) {
        return apiClient.post("health/list", OxygenList.class, callback, "DeviceID", deviceId, "Type", "oxygen", "Time", time);
    }

    /** The heart rate readings of a day (date "yyyyMMdd"). */
    public SimpleFuture<JSONObject> getHeartRateData(String deviceId, String date, ResponseCallback<JSONObject> callback) {
        return apiClient.post("health/day", JSONObject.class, callback, "DeviceID", deviceId, "Type", "heart", "Date", date);
    }

    public SimpleFuture<JSONObject> getTempData(String deviceId, String date, ResponseCallback<JSONObject> callback) {
        return apiClient.post("health/day", JSONObject.class, callback, "DeviceID", deviceId, "Type", "temp", "Date", date);
    }

    public SimpleFuture<JSONObject> getSleepData(String deviceId, ResponseCallback<SleepDataModel> callback) {
        return apiClient.post("health/sleep", SleepDataModel.class, callback, "DeviceID", deviceId);
    }

    public SimpleFuture<JSONObject> getFootprint(String deviceId, ResponseCallback<JSONObject> callback) {
        return apiClient.post("device/footprint", JSONObject.class, callback, "DeviceID", deviceId);
    }

    public SimpleFuture<JSONObject> getPayRecords(String deviceId, long lastTime, ResponseCallback<PayList> callback) {
        return apiClient.post("device/payRecords", PayList.class, callback, "DeviceID", deviceId, "Time", lastTime);
    }

    public SimpleFuture<JSONObject> getCallRecords(String deviceId, long lastTime, ResponseCallback<Records> callback) {
        return apiClient.post("device/callRecords", Records.class, callback, "DeviceID", deviceId, "Time", lastTime);
    }
}
