/*
 * Carries device control between the JavaScript side and YCBTClient in both directions.
 * setupDeviceControlObserver registers one device-to-app listener that turns incoming events into
 * JSON, picked by dataType. Photo, find-phone, sport and watch-face events go to the caller's
 * callback, kept alive for repeated use. Measurement-state and blood-pressure events are fired as
 * global events on the given AbsSDKInstance. The remaining methods read arguments from a
 * JSONArray, make a single SDK request and answer once with code 0 and the SDK result, after
 * BluetoothPlugin.convertPluginState, in "data". Too few arguments give code 1 with no SDK call.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;

public class YcUniAppPluginDeviceControl {
    /**
     * The callback is stored by the listener and invoked with keep-alive, so one JavaScript
     * callback receives every later event of the callback-bound types.
     */
    public static void setupDeviceControlObserver(UniJSCallback callback, AbsSDKInstance instance) {
        Log.d("YcUniAppPluginDeviceControl", "setupDeviceControlObserver");
        YCBTClient.deviceToApp(new BleDeviceToAppDataResponse() {
            @Override
            public void onDataResponse(int code, HashMap hashMap) {
                Log.e("deviceToApp", code + "," + hashMap);
                // Only successful responses (code 0) with a payload are handled; everything else
                // is only logged.
                if (hashMap != null && code == 0) {
                    Integer dataType = (Integer) hashMap.get("dataType");
                    // Unboxes dataType for the switch; types not listed here are ignored without a
                    // reply.
                    switch (dataType) {
                        case 1027: {//手机拍照状态
                            // The "data" entry must be an Integer for this cast; the value is
                            // passed on unchanged under the event key.
                            int dataInt = (int) hashMap.get("data");
                            HashMap eventData = new HashMap();
                            eventData.put("deviceControlPhotoStateChange", dataInt);
                            JSONObject resObj = new JSONObject();
                            resObj.put("data", eventData);
                            resObj.put("code", 0);
                            callBack(callback, resObj, true);
                        }
                        break;
                        case 1024: {//查找手机状态
                            int dataInt = (int) hashMap.get("data");
                            HashMap eventData = new HashMap();
                            eventData.put("deviceControlFindPhoneStateChange", dataInt);
                            JSONObject resObj = new JSONObject();
                            resObj.put("data", eventData);
                            resObj.put("code", 0);
                            callBack(callback, resObj, true);
                        }
                        break;
                        case
                                1036://设备运动模式状态
                        {
                            // Needs at least two bytes: byte 0 is the state and byte 1 the sport
                            // type. Both are widened as signed, so 0xFF arrives as -1.
                            byte[] bytes = (byte[]) hashMap.get("datas");
                            byte sportState = bytes[0];
                            byte sportMode = bytes[1];
                            HashMap<String, Integer> sportStatus = new HashMap<>();
                            sportStatus.put("state", (int) sportState);
                            sportStatus.put("sportType", (int) sportMode);

                            HashMap eventData = new HashMap();
                            eventData.put("deviceSportStateChange", sportStatus);
                            JSONObject resObj = new JSONObject();
                            resObj.put("data", eventData);
                            resObj.put("code", 0);
                            callBack(callback, resObj, true);
                        }
                        break;
                        case 1037://表盘切换
                        {
                            // Under chip scheme 3 the watch-face payload is handled as text;
                            // otherwise as four raw bytes.
                            if (YCBTClient.getChipScheme() == 3) {
                                String watchFace = hashMap.get("datas").toString();
                                Log.d("WATCH", "onDataResponse: " + watchFace);
                                if (!watchFace.isEmpty()) {
                                    // Drops the first character of the text, e.g. "a12" becomes
                                    // "12"; an empty string is passed on as is.
                                    watchFace = watchFace.substring(1);
                                }
                                HashMap eventData = new HashMap();
                                eventData.put("deviceJieLiWatchFaceChange", watchFace);
                                JSONObject resObj = new JSONObject();
                                resObj.put("data", eventData);
                                resObj.put("code", 0);
                                callBack(callback, resObj, true);
                            } else {
                                byte[] bytes = (byte[]) hashMap.get("datas");
                                // Little-endian 32-bit value: bytes {0x01, 0x02, 0x00, 0x00} give
                                // 1 + (2 << 8) = 513. Masking with 0xFF keeps each byte unsigned
                                // before the shift.
                                int dataInt = (bytes[0] & 0xFF) + ((bytes[1] & 0xFF) << 8) + ((bytes[2] & 0xFF) << 16) + ((bytes[3] & 0xFF) << 24);
                                HashMap eventData = new HashMap();
                                eventData.put("deviceWatchFaceChange", dataInt);
                                JSONObject resObj = new JSONObject();
                                resObj.put("data", eventData);
                                resObj.put("code", 0);
                                callBack(callback, resObj, true);
                            }
                        }
                        break;
                        case 1038://健康数据测量状态
                        {
                            byte[] bytes = (byte[]) hashMap.get("datas");
                            // Order is the reverse of the output keys: byte 1 is the state and
                            // byte 0 the health data type, both taken as signed.
                            int dataInt = bytes[1];
                            int healthDataType = bytes[0];
                            HashMap masuredStatus = new HashMap<>();
                            masuredStatus.put("state", dataInt);
                            masuredStatus.put("healthDataType", healthDataType);
                            HashMap eventData = new HashMap();
                            eventData.put("deviceHealthDataMeasureStateChange", masuredStatus);
                            JSONObject resObj = new JSONObject();
                            resObj.put("data", eventData);
                            resObj.put("code", 0);
                            // Sent as the global event "deviceMeasurementResult" rather than
                            // through the callback, so listeners registered on the instance
                            // receive it.
                            instance.fireGlobalEventCallback("deviceMeasurementResult", resObj);
                        }
                        break;
                        case 1040://血压数据
                        {
                            HashMap eventData = new HashMap();
                            byte[] bytes = (byte[]) hashMap.get("datas");
                            // With fewer than three bytes, or no bytes, eventData stays an empty
                            // map and the event is still fired.
                            if (bytes != null && bytes.length > 2 ) {
                                byte status = bytes[0];
                                byte bloodSBP = bytes[1];
                                byte bloodDBP = bytes[2];
                                HashMap blood = new HashMap<>();
                                blood.put("status", (int) status);
                                // Pressures are masked to 0–255, so byte 0x96 (-106 signed)
                                // becomes 150; status stays signed.
                                blood.put("bloodSBP", bloodSBP & 0xFF);
                                blood.put("bloodDBP", bloodDBP & 0xFF);
                                eventData = blood;
                            }

                            JSONObject resObj = new JSONObject();
                            resObj.put("data", eventData);
                            resObj.put("code", 0);
                            instance.fireGlobalEventCallback("BloodDataEvent", resObj);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * true sends 1 and false sends 0 to the SDK; the reply comes once, when the SDK responds.
     */
    public static void appControlTakePhoto(boolean isOn, UniJSCallback callback) {
        Log.d("YcUniAppPluginDeviceControl", "appControlTakePhoto");
        YCBTClient.appControlTakePhoto(isOn ? 1 : 0, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // The envelope code is always 0 here; the converted SDK result in "data" tells
                // whether the device accepted the command.
                int resultCode = BluetoothPlugin.convertPluginState(i);
                JSONObject resObj = new JSONObject();
                resObj.put("data", resultCode);
                resObj.put("code", 0);
                callBack(callback, resObj, false);
            }
        });
    }

    /**
     * args must be a JSONArray holding at least two Integers, passed to appRunMode in order. A
     * shorter array answers with code 1 and no data, and makes no SDK call.
     */
    public static void appControlSport(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginDeviceControl", "appControlSport");
        JSONArray array = (JSONArray) args;
        if (array.size() < 2) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 1);
            callBack(callback, resObj, false);
            return;
        }
        YCBTClient.appRunMode(
                (Integer) array.get(0),
                (Integer) array.get(1),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        // Same reply shape as the other control calls: code 0, converted SDK
                        // status in data.
                        int resultCode = BluetoothPlugin.convertPluginState(i);
                        JSONObject resObj = new JSONObject();
                        resObj.put("data", resultCode);
                        resObj.put("code", 0);
                        callBack(callback, resObj, false);
                    }
                });
    }

    public static void appControlMeasureHealthData(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginDeviceControl", "appControlMeasureHealthData");
        JSONArray array = (JSONArray) args;
        // args must be a JSONArray whose element 0 is a Boolean and element 1 an Integer; the
        // casts below throw on other types.
        if (array.size() < 2) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 1);
            callBack(callback, resObj, false);
            return;
        }
        // The Boolean start/stop flag becomes 1 or 0, and the Integer type is passed as is.
        YCBTClient.appStartMeasurement(
                (boolean) array.get(0) ? 1 : 0,
                (Integer) array.get(1),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int resultCode = BluetoothPlugin.convertPluginState(i);
                        JSONObject resObj = new JSONObject();
                        resObj.put("data", resultCode);
                        resObj.put("code", 0);
                        callBack(callback, resObj, false);
                    }
                });
    }

    public static void realTimeDataUpload(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginDeviceControl", "realTimeDataUpload");
        JSONArray array = (JSONArray) args;
        // Same argument rules as appControlMeasureHealthData: a Boolean on/off flag and an Integer
        // type.
        if (array.size() < 2) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 1);
            callBack(callback, resObj, false);
            return;
        }
        YCBTClient.appRealDataFromDevice(
                (boolean) array.get(0) ? 1 : 0,
                (Integer) array.get(1),
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int resultCode = BluetoothPlugin.convertPluginState(i);
                        JSONObject resObj = new JSONObject();
                        resObj.put("data", resultCode);
                        resObj.put("code", 0);
                        callBack(callback, resObj, false);
                    }
                });
    }

    public static void appStartBloodMeasurement(Object args, UniJSCallback callback) {
        Log.d("YcUniAppPluginDeviceControl", "appStartBloodMeasurement");
        JSONArray array = (JSONArray) args;
        // Needs only one element, which must be an Integer for the unboxing cast below.
        if (array.size() < 1) {
            JSONObject resObj = new JSONObject();
            resObj.put("code", 1);
            callBack(callback, resObj, false);
            return;
        }
        // Only the first argument comes from JavaScript; the seven values after it are fixed
        // literals passed unchanged on every call.
        YCBTClient.appStartBloodMeasurement(
                (int) array.get(0),
                120,
                80,
                70,
                160,
                50,
                20,
                1,
                new BleDataResponse() {
                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {
                        int resultCode = BluetoothPlugin.convertPluginState(i);
                        JSONObject resObj = new JSONObject();
                        resObj.put("data", resultCode);
                        resObj.put("code", 0);
                        callBack(callback, resObj, false);
                    }
                });
    }

    /**
     * Same helper as in YcUniAppPluginDevice: a null callback is skipped, and keep-alive decides
     * whether the JavaScript callback can be invoked again.
     */
    private static void callBack(UniJSCallback callback, JSONObject resultJson, Boolean isKeepAlive) {
        if (callback != null) {
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(resultJson);
            } else {
                callback.invoke(resultJson);
            }
        }
    }
}
