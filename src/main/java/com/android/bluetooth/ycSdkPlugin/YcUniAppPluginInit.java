package com.android.bluetooth.ycSdkPlugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Starts the SDK for the plugin, and holds the replies that the other plugin helpers share.
 */
public class YcUniAppPluginInit {
    /** The app's Context that initPlugin was given: relative watch-face paths are under its files. */
    static Context appContext;

    /**
     * Starts the SDK with reconnect on. The callback is kept alive, since BluetoothPlugin hands the same one to the
     * device-control observer for the band's later events.
     */
    public static void initPlugin(Context context, UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "initPlugin");
        appContext = context;
        YCBTClient.initClient(context, true);
        callBack(callback, result(0, true), true);
    }

    public static void setReconnectEnabled(boolean enabled, UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "setReconnectEnabled");
        YCBTClient.setReconnect(enabled);
        callBack(callback, result(0, true), false);
    }

    /** Disconnects and forgets the band, so it is not reconnected. */
    public static void resetBond(UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "resetBond");
        YCBTClient.resetBond();
        callBack(callback, result(0, true), false);
    }

    /** Stops scanning and clears the bands that scans listed, which scanDevice itself keeps. */
    public static void exitScanDevice(UniJSCallback callback) {
        Log.d("YcUniAppPluginInit", "exitScanDevice");
        YCBTClient.stopScanBle();
        YcUniAppPluginDevice.list.clear();
        YcUniAppPluginDevice.uniAppList.clear();
        callBack(callback, result(0, true), false);
    }

    static JSONObject result(int code, Object data) {
        JSONObject resObj = new JSONObject();
        resObj.put("code", code);
        if (data != null) {
            resObj.put("data", data);
        }
        return resObj;
    }

    /** Answers a command: code 0 and the converted SDK state in data. */
    static BleDataResponse stateReply(UniJSCallback callback) {
        return (i, v, hashMap) -> callBack(callback, result(0, BluetoothPlugin.convertPluginState(i)), false);
    }

    /** Answers a query: the converted SDK state in code, and the SDK map in data, or "" when it failed. */
    static BleDataResponse dataReply(UniJSCallback callback) {
        return (i, v, hashMap) -> callBack(callback,
                result(BluetoothPlugin.convertPluginState(i), i == 0 && hashMap != null ? hashMap : ""), false);
    }

    /** A file transfer: each progress (percent below 100) through invokeAndKeepAlive, then the end as stateReply. */
    static BleDataResponse progressReply(UniJSCallback callback) {
        return (i, v, hashMap) -> {
            if (i == 0 && v < 100) {
                JSONObject progress = new JSONObject();
                progress.put("progress", v);
                callBack(callback, result(0, progress), true);
            } else {
                callBack(callback, result(0, BluetoothPlugin.convertPluginState(i)), false);
            }
        };
    }

    /** Casts options to a JSONArray; with fewer than size elements it answers code 1 and gives null. */
    static JSONArray options(Object json, int size, UniJSCallback callback) {
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < size) {
            callBack(callback, result(1, null), false);
            return null;
        }
        return jsonValue;
    }

    static void callBack(UniJSCallback callback, JSONObject resultJson, Boolean isKeepAlive) {
        if (callback != null) {
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(resultJson);
            } else {
                callback.invoke(resultJson);
            }
        }
    }
}
