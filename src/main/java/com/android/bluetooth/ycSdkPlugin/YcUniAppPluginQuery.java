package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.dataReply;

import android.util.Log;

import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Device queries. Each reply has the converted SDK state in "code" and what the band answered in "data".
 */
public class YcUniAppPluginQuery {

    public static void getDeviceFeature(UniJSCallback callback) {
        Log.d("YcUniAppPluginQuery", "getDeviceFeature");
        YCBTClient.getDeviceFeature(dataReply(callback));
    }

    public static void queryDeviceBasicInfo(UniJSCallback callback) {
        Log.d("YcUniAppPluginQuery", "queryDeviceBasicInfo");
        YCBTClient.getDeviceInfo(dataReply(callback));
    }

    public static void queryDeviceMacAddress(UniJSCallback callback) {
        Log.d("YcUniAppPluginQuery", "queryDeviceMacAddress");
        YCBTClient.getDeviceMac(dataReply(callback));
    }

    public static void queryDeviceModel(UniJSCallback callback) {
        Log.d("YcUniAppPluginQuery", "queryDeviceModel");
        YCBTClient.getDeviceName(dataReply(callback));
    }

    public static void queryDeviceMCU(UniJSCallback callback) {
        Log.d("YcUniAppPluginQuery", "queryDeviceMCU");
        YCBTClient.getChipInfo(dataReply(callback));
    }
}
