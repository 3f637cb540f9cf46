package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.dataReply;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.options;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.stateReply;

import com.alibaba.fastjson.JSONArray;
import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Data the band collected (type 0 ECG), by record index. params are a JSONArray of type and index; fewer answer
 * "code" 1.
 */
public class YcUniAppPluginCollectData {

    public static void queryCollectDataBasicInfo(int type, UniJSCallback callback) {
        YCBTClient.collectDataBasicInfo(type, dataReply(callback));
    }

    public static void queryCollectDataInfo(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        if (values != null) {
            YCBTClient.collectDataWithIndex((Integer) values.get(0), (Integer) values.get(1), dataReply(callback));
        }
    }

    public static void deleteCollectData(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        if (values != null) {
            YCBTClient.deleteCollectData((Integer) values.get(0), (Integer) values.get(1), stateReply(callback));
        }
    }
}
