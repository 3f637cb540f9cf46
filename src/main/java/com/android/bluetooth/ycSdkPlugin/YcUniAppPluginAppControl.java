package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.callBack;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.dataReply;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.options;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.result;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.stateReply;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * App-to-band commands and calibrations. Array options are read by position (Integers unless said otherwise);
 * too few elements answer "code" 1 and send nothing. Other replies carry "code" 0 and the converted SDK state in
 * "data".
 */
public class YcUniAppPluginAppControl {

    public static void sendPhoneUUIDToDevice(String id, UniJSCallback callback) {
        Log.d("YcUniAppPluginAppControl", "sendPhoneUUIDToDevice");
        YCBTClient.appSendUUID(id, stateReply(callback));
    }

    /** Five elements: year, month, day of the last period's start, period days, cycle days. */
    public static void sendDeviceMenstrualCycle(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 5, callback);
        if (values != null) {
            YCBTClient.appMenstrualCycle((Integer) values.get(0), (Integer) values.get(1), (Integer) values.get(2), (Integer) values.get(3),
                    (Integer) values.get(4), stateReply(callback));
        }
    }

    /** Three elements: on/off, how many times the band reminds, seconds between reminders. */
    public static void findDevice(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 3, callback);
        if (values != null) {
            YCBTClient.appFindDevice((Integer) values.get(0), (Integer) values.get(1), (Integer) values.get(2), stateReply(callback));
        }
    }

    public static void deviceSystemOperator(int operation, UniJSCallback callback) {
        YCBTClient.appDeviceOperate(operation, stateReply(callback));
    }

    /** Two elements: systolic and diastolic pressure the band is to read. */
    public static void bloodPressureCalibration(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        if (values != null) {
            YCBTClient.appBloodCalibration((Integer) values.get(0), (Integer) values.get(1), stateReply(callback));
        }
    }

    public static void temperatureCalibration(UniJSCallback callback) {
        YCBTClient.appTemperatureCalibration(stateReply(callback));
    }

    /** Two elements: blood sugar (mmol/L times ten) and the meal mode. */
    public static void bloodGlucoseCalibration(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        if (values != null) {
            YCBTClient.appBloodSugarCalibration((Integer) values.get(0), (Integer) values.get(1), stateReply(callback));
        }
    }

    /** Four elements: lowest, highest and current temperature, weather type. */
    public static void sendTodayWeather(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 4, callback);
        if (values != null) {
            YCBTClient.appTodayWeather((Integer) values.get(0), (Integer) values.get(1), (Integer) values.get(2), (Integer) values.get(3),
                    stateReply(callback));
        }
    }

    /** The same four elements as sendTodayWeather. */
    public static void sendTomorrowWeather(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 4, callback);
        if (values != null) {
            YCBTClient.appTomorrowWeather((Integer) values.get(0), (Integer) values.get(1), (Integer) values.get(2), (Integer) values.get(3),
                    stateReply(callback));
        }
    }

    public static void uricAcidCalibration(int value, UniJSCallback callback) {
        YCBTClient.appUricAcidCalibration(value, stateReply(callback));
    }

    /** json is an object whose "cholesterol" is an Integer; without it the reply is "code" 1. */
    public static void bloodFatCalibration(String json, UniJSCallback callback) {
        Integer cholesterol = JSONObject.parseObject(json).getInteger("cholesterol");
        if (cholesterol == null) {
            callBack(callback, result(1, null), false);
            return;
        }
        YCBTClient.appBloodFatCalibration(cholesterol, stateReply(callback));
    }

    /** Three elements: message type (Integer), title and content (Strings). */
    public static void appPushNotifications(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 3, callback);
        if (values != null) {
            YCBTClient.appSendMessage((Integer) values.get(0), (String) values.get(1), (String) values.get(2), stateReply(callback));
        }
    }

    /** Two elements: card type (Integer) and its content (String). */
    public static void sendBusinessCard(Object params, UniJSCallback callback) {
        JSONArray values = options(params, 2, callback);
        if (values != null) {
            YCBTClient.appSendBusinessCard((Integer) values.get(0), (String) values.get(1), stateReply(callback));
        }
    }

    /** Answers the card of that type held by the band; "code" is the converted SDK state. */
    public static void queryBusinessCard(int index, UniJSCallback callback) {
        YCBTClient.appQueryBusinessCard(index, dataReply(callback));
    }
}
