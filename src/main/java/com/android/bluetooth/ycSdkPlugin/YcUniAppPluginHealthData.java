package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.callBack;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.result;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.stateReply;

import android.util.Log;

import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Health data stored on the band, by health type (0 heart rate, 1 blood pressure, 2 blood oxygen, 3 temperature
 * and blood sugar, 4 steps).
 */
public class YcUniAppPluginHealthData {

    /** Answers the converted SDK state in "code" and the list of stored records in "data" ("" when it failed). */
    public static void queryDeviceHealthData(int type, UniJSCallback callback) {
        Log.d("YcUniAppPluginHealthData", "queryDeviceHealthData");
        YCBTClient.healthHistoryData(type, (i, v, hashMap) -> callBack(callback,
                result(BluetoothPlugin.convertPluginState(i), i == 0 && hashMap != null ? hashMap.get("data") : ""), false));
    }

    public static void deleteDeviceHealthData(int type, UniJSCallback callback) {
        Log.d("YcUniAppPluginHealthData", "deleteDeviceHealthData");
        YCBTClient.deleteHealthHistoryData(type, stateReply(callback));
    }
}
