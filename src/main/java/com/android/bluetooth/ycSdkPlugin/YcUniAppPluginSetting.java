/*
 * Turns uni-app script calls into single setting or query calls on the YCBTClient SDK and answers
 * the script through its UniJSCallback once the SDK reports back. Array-shaped arguments arrive as
 * an Object that is cast to a fastjson JSONArray, checked against a minimum length, and read by
 * position; an array that is too short is answered at once with code 1 and no data, and the SDK is
 * not called. In most methods the SDK status passes through BluetoothPlugin.convertPluginState and
 * is sent as data, with code fixed at 0. The theme query puts that converted status in code
 * instead, and the sampling and MEMS calls forward the SDK's raw map and ignore the status. Every
 * reply leaves through the private callBack helper with keep-alive off, and the methods share no
 * state.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static methods and no fields, so each call stands alone and builds its own reply
 * object inside its own SDK callback.
 */
public class YcUniAppPluginSetting {
    /**
     * 同步手机时间到设备
     * @param uniJSCallback uniJSCallback
     */
    public static void setDeviceSyncPhoneTime(final UniJSCallback uniJSCallback){
        // The script is answered from inside the BleDataResponse rather than after this call
        // returns, so it hears back only when the SDK invokes onDataResponse.
        YCBTClient.settingTime(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // i is the SDK's raw status; convertPluginState maps it into the plugin's own code
                // values before it is placed in data.
                int code = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                // code is fixed at 0 here even if the device rejects the setting, so the script
                // must read data for the outcome; in this class code 1 is produced only by the
                // argument-length checks.
                resultJson.put("code",0);
                resultJson.put("data",code);
                // Passing false selects the one-shot invoke branch in callBack.
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Uses the same settingGoal entry as setDeviceSleepGoal but with first argument 0, stepGoal in
     * the second slot and zeros in the last two; for example, stepGoal 8000 becomes settingGoal(0,
     * 8000, 0, 0, callback).
     */
    public static void setDeviceStepGoal(int stepGoal, final UniJSCallback uniJSCallback){
        YCBTClient.settingGoal(0, stepGoal, 0, 0, new BleDataResponse() {
            @Override
            public void onDataResponse(int code, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(code);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Expects a JSONArray whose first two elements are Integers. They become the third and fourth
     * settingGoal arguments, with first argument 3 and the step slot 0, so [8, 30] sends
     * settingGoal(3, 0, 8, 30, callback). If json is not a JSONArray, the cast throws before any
     * reply is sent.
     */
    public static void setDeviceSleepGoal(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        // With fewer than two elements the reply is code 1 with no data key and nothing goes to
        // the SDK; elements after the second are never read.
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else {
            // Each element must be an Integer. A Long, a String or a null in either position makes
            // the cast or unboxing throw, and the script then gets no reply.
            YCBTClient.settingGoal(3, 0, (Integer) jsonValue.get(0), (Integer) jsonValue.get(1), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Needs at least four Integers, passed to settingUserInfo in array order, so [a, b, c, d] maps
     * straight onto its first four parameters.
     */
    public static void setDeviceUserInfo(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        // The threshold is 4, so a three-element array is answered with code 1 and never reaches
        // settingUserInfo.
        if (jsonValue.size() < 4) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else {
            YCBTClient.settingUserInfo((Integer) jsonValue.get(0), (Integer) jsonValue.get(1), (Integer) jsonValue.get(2), (Integer) jsonValue.get(3), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * The skin value is forwarded unchanged; this method makes no range check.
     */
    public static void setDeviceSkinColor(int skin ,  final UniJSCallback uniJSCallback){
        YCBTClient.settingSkin(skin, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Needs six Integers read in the order language, distance, temperature, hypo, hour and weight,
     * which is also the order settingUnit receives them.
     */
    public static void setDeviceUnit(Object json,  final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 6) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else {
            // All six values are unboxed into locals before the SDK call, so one bad element
            // throws here, no BLE request is made and no reply is sent.
            int language = (Integer) jsonValue.get(0);
            int distance = (Integer) jsonValue.get(1);
            int temperature = (Integer) jsonValue.get(2);
            int hypo = (Integer) jsonValue.get(3);
            int hour = (Integer) jsonValue.get(4);
            int weight = (Integer) jsonValue.get(5);
            YCBTClient.settingUnit(language, distance, temperature, hypo, hour, weight, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Maps the flag to the value sent to settingAntiLose: true sends 2 and false sends 0, so no
     * other value can reach the SDK from this method.
     */
    public static void setDeviceAntiLost(boolean enable,  final UniJSCallback uniJSCallback){
        int antiLose = 0;
        if(enable){
            antiLose = 2;
        }else {
            antiLose = 0;
        }
        YCBTClient.settingAntiLose(antiLose, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Needs five Integers: onoff, then sHour, sMin, eHour and eMin. For example, [1, 22, 0, 7, 30]
     * sends settingNotDisturb(1, 22, 0, 7, 30, callback) with no check that the hours or minutes
     * are in range.
     */
    public static void setDeviceNotDisturb(Object json,  final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 5) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else {
            int onoff = (Integer) jsonValue.get(0);
            int sHour = (Integer) jsonValue.get(1);
            int sMin = (Integer) jsonValue.get(2);
            int eHour = (Integer) jsonValue.get(3);
            int eMin = (Integer) jsonValue.get(4);
            YCBTClient.settingNotDisturb(onoff, sHour, sMin, eHour, eMin, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * Passes the language code straight through; setDeviceUnit also sends a language value, as the
     * first of its six elements, through a different SDK call.
     */
    public static void setDeviceLanguage(int language,  final UniJSCallback uniJSCallback){
        YCBTClient.settingLanguage(language, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }

    /**
     * Needs ten Integers: enable, low, then sHour1, sMinute1, eHour1, eMinute1 and sHour2, sMin2,
     * eHour2, eMin2, which settingLongsite receives in that same order.
     */
    public static void setDeviceSedentary(Object json,  final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        // The threshold is 10, so a nine-element array gets code 1 and the SDK is not called; only
        // the first ten elements are ever read.
        if (jsonValue.size() < 10) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else {
            int enable = (Integer) jsonValue.get(0);
            int low = (Integer) jsonValue.get(1);
            int sHour1 = (Integer) jsonValue.get(2);
            int sMinute1 = (Integer) jsonValue.get(3);
            int eHour1 = (Integer) jsonValue.get(4);
            int eMinute1 = (Integer) jsonValue.get(5);
            int sHour2 = (Integer) jsonValue.get(6);
            int sMin2 = (Integer) jsonValue.get(7);
            int eHour2 = (Integer) jsonValue.get(8);
            int eMin2 = (Integer) jsonValue.get(9);
            YCBTClient.settingLongsite(enable, low, sHour1, sMinute1, eHour1, eMinute1, sHour2, sMin2, eHour2, eMin2, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * The position value goes to settingHandWear as given, with no mapping or range check.
     */
    public static void setDeviceWearingPosition(int posistion,  final UniJSCallback uniJSCallback){
        YCBTClient.settingHandWear(posistion, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }

    /**
     * Takes nothing from the script: it sends a fixed 0 and Build.VERSION.RELEASE, the Android
     * release string of the running phone.
     */
    public static void setPhoneSystemInfo(final UniJSCallback uniJSCallback){
        YCBTClient.settingAppSystem(0, Build.VERSION.RELEASE, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }

    /**
     * true sends 1 and false sends 0 to settingRaiseScreen, whereas setDeviceAntiLost sends 2 for
     * true, so the on-value differs by setting.
     */
    public static void setDeviceWristBrightScreen(boolean enable, final UniJSCallback uniJSCallback){
        int value;
        if (enable) {
            value = 1;
        }else {
            value = 0;
        }
        YCBTClient.settingRaiseScreen(value, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * The brightness value is forwarded unchanged; there is no clamping here.
     */
    public static void setDeviceDisplayBrightness(int value, final UniJSCallback uniJSCallback){
        YCBTClient.settingDisplayBrightness(value, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Two Integers go to settingHeartMonitor in array order; this is the only SDK call the method
     * makes.
     */
    public static void setDeviceHealthMonitoringMode(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingHeartMonitor((Integer) jsonValue.get(0), (Integer) jsonValue.get(1), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * Element 0 becomes a boolean by comparison with zero: 0 gives false, and any other Integer,
     * such as 1 or 5, gives true. Element 1 passes through as an int.
     */
    public static void setDeviceTemperatureMonitoringMode(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingTemperatureMonitor((Integer) jsonValue.get(0) != 0 , (Integer) jsonValue.get(1), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * Needs three Integers, handed to settingHeartAlarm in array order.
     */
    public static void setDeviceHeartRateAlarm(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 3) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingHeartAlarm((Integer) jsonValue.get(0), (Integer) jsonValue.get(1), (Integer) jsonValue.get(2), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Needs five Integers, handed to settingBloodAlarm in array order; a four-element array gets
     * code 1.
     */
    public static void setDeviceBloodPressureAlarm(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 5) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingBloodAlarm((Integer) jsonValue.get(0),
                    (Integer) jsonValue.get(1),
                    (Integer) jsonValue.get(2),
                    (Integer) jsonValue.get(3),
                    (Integer) jsonValue.get(4), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * The (int) casts on Object values unbox through Integer, so the element rule is the same as
     * for the (Integer) casts elsewhere: each of the first two elements must be an Integer.
     */
    public static void setDeviceBloodOxygenAlarm(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingBloodOxygenAlarm((int)jsonValue.get(0),
                    (int)jsonValue.get(1), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Needs three Integers, handed to settingRespiratoryRateAlarm in array order with the same
     * unboxing rule.
     */
    public static void setDeviceRespirationRateAlarm(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 3) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingRespiratoryRateAlarm((int)jsonValue.get(0),
                    (int)jsonValue.get(1),
                    (int)jsonValue.get(2), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Element 0 is turned into a boolean the same way as in setDeviceTemperatureMonitoringMode,
     * and elements 1 to 4 stay Integers; [0, 1, 2, 3, 4] sends newSettingTemperatureAlarm(false,
     * 1, 2, 3, 4, callback).
     */
    public static void setDeviceTemperatureAlarm(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 5) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.newSettingTemperatureAlarm(((Integer) jsonValue.get(0)) != 0 ,
                    (Integer) jsonValue.get(1),
                    (Integer) jsonValue.get(2),
                    (Integer) jsonValue.get(3),
                    (Integer) jsonValue.get(4), new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }

    /**
     * Reads the current theme position and the theme total. Unlike the setters, this reply puts
     * the converted status in code and either a map or an empty string in data.
     */
    public static void queryDeviceTheme(final UniJSCallback uniJSCallback){
        YCBTClient.getThemeInfo(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                HashMap<String,Object> resultMap = new HashMap<>();
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                resultMap.put("code",codePlugin);
                // The success test uses the raw status i, not the converted value, and also needs
                // a non-null map; if either fails, the else branch runs.
                if (i == 0 && hashMap != null) {
                    HashMap<String,Object> dataMap = new HashMap<>();
                    // Both keys must hold Integer values: a missing key yields null and the
                    // unboxing throws inside the callback, so the script would get no reply.
                    int index = (int)hashMap.get("themeCurrentIndex");
                    int count = (int)hashMap.get("themeTotal");
                    // The keys are renamed for the script, so a map holding themeCurrentIndex 2
                    // and themeTotal 5 becomes {index: 2, count: 5}.
                    dataMap.put("index",index);
                    dataMap.put("count",count);
                    resultMap.put("data", dataMap);
                }else {
                    // On failure data is an empty string rather than absent, so the data key is
                    // present on every path of this method.
                    resultMap.put("data", "");
                }
                // The HashMap is wrapped in a fastjson JSONObject to match callBack's parameter
                // type.
                callBack(uniJSCallback, new JSONObject(resultMap), false);
            }
        });
    }
    /**
     * The index goes to settingMainTheme unchanged; queryDeviceTheme reports the current index and
     * the theme count the device gives.
     */
    public static void setDeviceTheme(int index,  final UniJSCallback uniJSCallback){
        YCBTClient.settingMainTheme(index, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Needs three Integers, handed to settingSleepRemind in array order.
     */
    public static void setDeviceSleepReminder(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 3) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingSleepRemind((Integer) jsonValue.get(0),
                    (Integer) jsonValue.get(1),
                    (Integer) jsonValue.get(2),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Needs four Integers, handed to settingNotify in array order.
     */
    public static void setDeviceInfoPush(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 4) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingNotify((Integer) jsonValue.get(0),
                    (Integer) jsonValue.get(1),
                    (Integer) jsonValue.get(2),
                    (Integer) jsonValue.get(3),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Needs eight elements. Elements 0 to 6 are Integers read as year, month, day, index, hour,
     * min and state, and element 7 is a String. They reach settingRegularReminder in that order.
     */
    public static void setDevicePeriodicReminderTask(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 8) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            int year = (Integer) jsonValue.get(0);
            int month = (Integer) jsonValue.get(1);
            int day = (Integer) jsonValue.get(2);
            int index = (Integer) jsonValue.get(3);
            int hour = (Integer) jsonValue.get(4);
            int min = (Integer) jsonValue.get(5);
            int state = (Integer) jsonValue.get(6);
            // Element 7 must really be a String; a number in that position makes this cast throw
            // and the script gets no reply.
            String value = (String) jsonValue.get(7);
            YCBTClient.settingRegularReminder(year,month,day,index,hour,min,state,value, new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Takes no arguments; the reply follows the setter pattern of code 0 with the converted status
     * in data.
     */
    public static void restoreFactorySettings(final UniJSCallback uniJSCallback){
        YCBTClient.settingRestoreFactory(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                int codePlugin = BluetoothPlugin.convertPluginState(i);
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",codePlugin);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Needs four Integers, handed to the SDK method of the same name in array order; the (int)
     * casts unbox and need Integer elements.
     */
    public static void settingDataCollect(Object json, final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 4) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.settingDataCollect((int)jsonValue.get(0),
                    (int)jsonValue.get(1),
                    (int)jsonValue.get(2),
                    (int)jsonValue.get(3),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    int codePlugin = BluetoothPlugin.convertPluginState(i);
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code", 0);
                    resultJson.put("data", codePlugin);
                    callBack(uniJSCallback, resultJson, false);
                }
            });
        }
    }
    /**
     * Unlike the array methods, json itself must be a single Integer here, unboxed by the (int)
     * cast; an array in its place throws.
     */
    public static void appQuerySampleRate(Object json, final UniJSCallback uniJSCallback){
        YCBTClient.appQuerySampleRate((int)json, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                // The status argument i is ignored: code is always 0 and data is whatever map the
                // SDK passes, sent unconverted.
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",hashMap);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }
    /**
     * Needs two Integers, handed to appConfigureSampleRate in array order.
     */
    public static void appConfigureSampleRate(Object json,final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            YCBTClient.appConfigureSampleRate((int)jsonValue.get(0),
                    (int)jsonValue.get(1),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    // As with the sample-rate query, the reply carries the SDK's raw map, and the
                    // status i is never checked or converted.
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code",0);
                    resultJson.put("data",hashMap);
                    callBack(uniJSCallback,resultJson,false);
                }
            });
        }
    }

    /**
     * Expects eight elements: element 1 an Integer, and elements 0 and 2 to 7 lists, each copied into an
     * ArrayList<Integer>.
     */
    public static void appConfigureRealTimePpg(Object json,final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        // Only the length is checked here; the element types are checked only when each element is
        // converted in the call below.
        if (jsonValue.size() < 8) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            // Element 1 is the only scalar; it sits between the first list and the remaining six
            // lists in the argument order.
            YCBTClient.appConfigureRealTimeAcquisitionOfPpg(new ArrayList<>(jsonValue.getJSONArray(0).toJavaList(Integer.class)),
                    (int)jsonValue.get(1),
                    new ArrayList<>(jsonValue.getJSONArray(2).toJavaList(Integer.class)),
                    new ArrayList<>(jsonValue.getJSONArray(3).toJavaList(Integer.class)),
                    new ArrayList<>(jsonValue.getJSONArray(4).toJavaList(Integer.class)),
                    new ArrayList<>(jsonValue.getJSONArray(5).toJavaList(Integer.class)),
                    new ArrayList<>(jsonValue.getJSONArray(6).toJavaList(Integer.class)),
                    new ArrayList<>(jsonValue.getJSONArray(7).toJavaList(Integer.class)),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    // No status conversion happens in this reply: code 0 plus the raw map, the
                    // same shape as the other sampling calls.
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code",0);
                    resultJson.put("data",hashMap);
                    callBack(uniJSCallback,resultJson,false);
                }
            });
        }
    }

    /**
     * json is accepted but never read, because appQueryMemsConfigure takes only the callback.
     */
    public static void appQueryMems(Object json,final UniJSCallback uniJSCallback){
        YCBTClient.appQueryMemsConfigure(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                JSONObject resultJson = new JSONObject();
                resultJson.put("code",0);
                resultJson.put("data",hashMap);
                callBack(uniJSCallback,resultJson,false);
            }
        });
    }

    /**
     * Expects an Integer switch value in element 0 and a list in element 1, copied into an
     * ArrayList<Integer>.
     */
    public static void appMemsSwitch(Object json,final UniJSCallback uniJSCallback){
        JSONArray jsonValue = (JSONArray) json;
        if (jsonValue.size() < 2) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code",1);
            callBack(uniJSCallback,resultJson,false);
        }else{
            // Element 0 is unboxed to int, and element 1 must be a nested array, whose values are
            // converted to Integers and copied into a list.
            YCBTClient.appMemsSwitch((int)jsonValue.get(0),
                    new ArrayList<>(jsonValue.getJSONArray(1).toJavaList(Integer.class)),
                    new BleDataResponse() {
                @Override
                public void onDataResponse(int i, float v, HashMap hashMap) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("code",0);
                    resultJson.put("data",hashMap);
                    callBack(uniJSCallback,resultJson,false);
                }
            });
        }
    }

    /**
     * Every reply in the class leaves through here. A null callback drops the result without
     * error. True uses invokeAndKeepAlive, which leaves the callback usable for later results, and
     * false uses invoke, the one-shot form. Every caller in this class passes false.
     */
    private static void callBack(UniJSCallback uniJSCallback, JSONObject resultJson,Boolean isKeepAlive){
        if (uniJSCallback != null) {
            if (isKeepAlive) {
                uniJSCallback.invokeAndKeepAlive(resultJson);
            }else {
                uniJSCallback.invoke(resultJson);
            }
        }
    }
}
