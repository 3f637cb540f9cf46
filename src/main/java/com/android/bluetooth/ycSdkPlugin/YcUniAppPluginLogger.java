package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.callBack;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.result;

import android.content.Context;

import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The SDK's log file, which it keeps under the app's files once initPlugin has run.
 */
public class YcUniAppPluginLogger {

    /** params are not read. Answers the path in "data", or "code" 1 before the SDK is started. */
    public static void getLogFilePath(Context context, Object params, UniJSCallback callback) {
        String path = YCBTClient.getLogFilePath();
        callBack(callback, path == null ? result(1, null) : result(0, path), false);
    }
}
