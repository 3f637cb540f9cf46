package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.callBack;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.dataReply;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.options;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.progressReply;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.result;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.stateReply;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Watch faces. Bands of chip scheme 3 (JieLi) name their faces; the others number them. Installs read the face
 * file from a path (relative paths are under the app's files) and report progress through invokeAndKeepAlive
 * before the end result.
 */
public class YcUniAppPluginWatchFace {

    public static void queryWatchFaceInfo(UniJSCallback callback) {
        YCBTClient.watchFaceList(dataReply(callback));
    }

    public static void changeWatchFace(int watchFaceId, UniJSCallback callback) {
        YCBTClient.watchFaceChange(watchFaceId, stateReply(callback));
    }

    public static void deleteWatchFace(int watchFaceId, UniJSCallback callback) {
        YCBTClient.watchFaceDelete(watchFaceId, stateReply(callback));
    }

    /** Two elements: the face id (Integer) and its file path. */
    public static void installWatchFace(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        byte[] data = values == null ? null : read(YcUniAppPluginInit.appContext, values.getString(1), callback);
        if (data != null) {
            YCBTClient.watchFaceInstall((Integer) values.get(0), data, progressReply(callback));
        }
    }

    public static void queryDeviceCustomWatchFaceInfo(String mac, UniJSCallback callback) {
        YCBTClient.customWatchFaceInfo(mac, dataReply(callback));
    }

    /** Two elements: the background image path and the colour of the time (Integer). */
    public static void installCustomWatchFace(Context context, Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        byte[] data = values == null ? null : read(context, values.getString(0), callback);
        if (data != null) {
            YCBTClient.customWatchFaceInstall(data, (Integer) values.get(1), progressReply(callback));
        }
    }

    public static void changeJieLiWatchFace(String params, UniJSCallback callback) {
        YCBTClient.jieLiWatchFaceChange(params, stateReply(callback));
    }

    public static void deleteJieLiWatchFace(String params, UniJSCallback callback) {
        YCBTClient.jieLiWatchFaceDelete(params, stateReply(callback));
    }

    /** Two elements: the face name and its file path. */
    public static void installJieLiWatchFace(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        byte[] data = values == null ? null : read(YcUniAppPluginInit.appContext, values.getString(1), callback);
        if (data != null) {
            YCBTClient.jieLiWatchFaceInstall(values.getString(0), data, progressReply(callback));
        }
    }

    public static void queryDeviceDisplayParametersInfo(UniJSCallback callback) {
        YCBTClient.getScreenInfo(dataReply(callback));
    }

    /** The same options as installCustomWatchFace. */
    public static void installJieLiCustomWatchFace(Context context, Object params, UniJSCallback callback) {
        installCustomWatchFace(context, params, callback);
    }

    /** The file's bytes; a file that can't be read answers "code" 1 and gives null. */
    private static byte[] read(Context context, String path, UniJSCallback callback) {
        File file = new File(path);
        if (!file.isAbsolute() && context != null) {
            file = new File(context.getFilesDir(), path);
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Log.e("YcUniAppPluginWatchFace", "read " + file, e);
            callBack(callback, result(1, null), false);
            return null;
        }
    }
}
