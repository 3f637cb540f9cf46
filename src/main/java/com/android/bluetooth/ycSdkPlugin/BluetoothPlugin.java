/*
 * Exposes a device SDK to a uni-app JavaScript page. Each @UniJSMethod passes its JS arguments and
 * callback to one of the YcUniAppPlugin* helper classes, and adds the page Context from
 * mUniSDKInstance where the helper takes one. initPlugin also links SDK push channels to uni-app
 * global events, so JS gets connection-state changes and real-time readings without asking for
 * them. Real-time records arrive as an int dataType plus a raw HashMap. The listener picks a
 * branch by dataType, unboxes the named fields and sends them again under its own event names.
 * convertPluginState is a separate static mapping from an SDK state int to 0, 1 or 2.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Every JS-visible method here has uiThread = true, so uni-app calls it on the Android main
 * thread, and any helper work that is not moved elsewhere runs on that thread too.
 */
public class BluetoothPlugin extends UniModule {
    private boolean isInit = false;

    /**
     * Besides passing init to the helpers, this registers two SDK listeners and starts one SDK
     * request. From then on the module sends global events that JS has to listen for by exact
     * name.
     */
    @UniJSMethod(uiThread = true)
    public void initPlugin(final UniJSCallback callback) {
        // mUniSDKInstance belongs to UniModule and supplies the page Context. The same callback
        // object then goes to the device-control observer setup, so both helpers can answer JS
        // through it.
        YcUniAppPluginInit.initPlugin(mUniSDKInstance.getContext(), callback);
        YcUniAppPluginDeviceControl.setupDeviceControlObserver(callback, mUniSDKInstance);

        // The lambda runs once for each state change the SDK reports. It converts the raw value
        // with setupBlutetoothState (name as it stands) before anything reaches JS.
        YCBTClient.registerBleStateChange(bluetoothState -> {
            // Only the converted int is logged and sent; the raw SDK value is not passed on.
            int state = YcUniAppPluginDevice.setupBlutetoothState(bluetoothState);
            Log.d("BluetoothPlugin", "蓝牙状态" + state);
            // A new single-entry map is built for each change. JS reads the state from the
            // bluetoothStateChange key of a bleStateChangeEvent global event.
            Map<String, Object> magr = new HashMap<>();
            magr.put("bluetoothStateChange", state);
            mUniSDKInstance.fireGlobalEventCallback("bleStateChangeEvent", magr);
        });

        // One listener handles every real-time record. A dataType that matches no branch is logged
        // and then dropped without any event. Because realMap is a raw HashMap, each field comes
        // out as Object and has to be cast.
        YCBTClient.appRegisterRealDataCallBack(new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int dataType, HashMap realMap) {
                // This logs every record, matched or not, so it is the place to see dataType codes
                // that are not handled here.
                Log.d("appRegisterRealDataCallBack", dataType + "," + realMap);
                if (dataType == 1536) {
                    // This is the only branch that also needs a non-empty map. An empty map is
                    // skipped here, but in the other branches it passes the null check, get
                    // returns null, and the first unboxing cast throws NullPointerException.
                    if (realMap != null && realMap.size() > 0) {
                        // Casting Object to int casts to Integer and then unboxes. A missing key
                        // throws NullPointerException and a Long or Double value throws
                        // ClassCastException, so each field read this way must be an Integer.
                        int sportStep = (int) realMap.get("sportStep");//步数
                        int sportDistance = (int) realMap.get("sportDistance");//运动距离
                        int sportCalorie = (int) realMap.get("sportCalorie");//运动卡路里
                        Map<String, Object> magr = new HashMap<>();
                        magr.put("sportStep", sportStep);
                        magr.put("sportDistance", sportDistance);
                        magr.put("sportCalorie", sportCalorie);
                        // JS gets sportRealDataEvent with three flat numeric keys that keep the
                        // SDK's field names.
                        mUniSDKInstance.fireGlobalEventCallback("sportRealDataEvent", magr);
                        Log.e("BluetoothPlugin appRegisterRealDataCallBack", "实时监听步数" + realMap.toString());
                    }
                } else if (dataType == 1537) {
                    if (realMap != null) {
                        // The event name HeartEvent starts with a capital letter, unlike the other
                        // event names here. JS listeners must use this exact case to receive it.
                        int heartValue = (int) realMap.get("heartValue");//心率值
                        Map<String, Object> magr = new HashMap<>();
                        magr.put("heartValue", heartValue);
                        mUniSDKInstance.fireGlobalEventCallback("HeartEvent", magr);
                    }
                } else if (dataType == 1538) {
                    if (realMap != null) {
                        // The value is sent unchanged under the same key in bloodOxygenEvent.
                        int bloodOxygenValue = (int) realMap.get("bloodOxygenValue");//血氧值
                        Map<String, Object> magr = new HashMap<>();
                        magr.put("bloodOxygenValue", bloodOxygenValue);
                        mUniSDKInstance.fireGlobalEventCallback("bloodOxygenEvent", magr);
                    }
                } else if (dataType == 1539) {
                    if (realMap != null) {
                        // The SDK keys are renamed on the way out: bloodSBP becomes
                        // systolicBloodPressure and bloodDBP becomes diastolicBloodPressure. JS
                        // sees only the new names.
                        int bloodSBP = (int) realMap.get("bloodSBP");//收缩压值
                        int bloodDBP = (int) realMap.get("bloodDBP");//舒张压值
                        Map<String, Object> magr = new HashMap<>();
                        magr.put("systolicBloodPressure", bloodSBP);
                        magr.put("diastolicBloodPressure", bloodDBP);
                        mUniSDKInstance.fireGlobalEventCallback("bloodPressureEvent", magr);
                    }
                } else if (dataType == 1546) {
                    if (realMap != null) {

                        // The two temperature parts are sent as two separate numbers and are not
                        // combined here, so the JS side has to join tempInteger and tempFloat
                        // itself.
                        int tempFloat = (int) realMap.get("tempFloat");//体温小数部分
                        int tempInteger = (int) realMap.get("tempInteger");//体温整数部分
                        int bloodSugar = (int) realMap.get("bloodSugar");//血糖值
                        // The raw Map type lets this map hold Integer values and the String
                        // glucose value side by side without generics.
                        Map magr = new HashMap<>();
                        magr.put("tempFloat", tempFloat);
                        magr.put("tempInteger", tempInteger);
                        // bloodSugar is in tenths, so 57 becomes "5.7". This value reaches JS as a
                        // String, while every other field in these events stays a number.
                        magr.put("bloodGlucose", "" + bloodSugar / 10.0);
                        // Blood glucose goes out inside tempEvent, so it has no event of its own.
                        // JS must read it from bloodGlucose in the temperature event.
                        mUniSDKInstance.fireGlobalEventCallback("tempEvent", magr);
                    }
                } else if (dataType == 1539) {
                    if (realMap != null) {
                        int bloodSBP = (int) realMap.get("bloodSBP");//收缩压值
                        int bloodDBP = (int) realMap.get("bloodDBP");//舒张压值
                        Map<String, Object> magr = new HashMap<>();
                        magr.put("systolicBloodPressure", bloodSBP);
                        magr.put("diastolicBloodPressure", bloodDBP);
                        mUniSDKInstance.fireGlobalEventCallback("bloodPressureEvent", magr);
                    }
                } else if (dataType == 1549) {
                    // This logs before the null check, so a null map shows up in the log as "null"
                    // even though no event follows.
                    Log.e("BluetoothPlugin appRegisterRealDataCallBack", "运动数据" + realMap);
                    if (realMap != null) {
                        // Casting to Integer without unboxing keeps a missing key as null, so
                        // time, heartRate, step, distance and calories can reach JS as null. The
                        // vo2max line calls intValue, so a missing maximalOxygenIntake throws
                        // NullPointerException instead.
                        Integer time = (Integer) realMap.get("recordTime");//时间
                        Integer heartRate = (Integer) realMap.get("heartRate");//心率
                        Integer step = (Integer) realMap.get("sportsRealSteps");//步数
                        Integer distance = (Integer) realMap.get("sportsRealDistance");//距离
                        Integer calories = (Integer) realMap.get("sportsRealCalories");//卡路里
                        Integer vo2max = ((Integer) realMap.get("maximalOxygenIntake")).intValue();//最大摄氧量
                        // The SDK keys are renamed: recordTime becomes time, sportsRealSteps
                        // becomes step, sportsRealDistance becomes distance, sportsRealCalories
                        // becomes calories and maximalOxygenIntake becomes vo2max.
                        Map map = new HashMap();
                        map.put("time", time);
                        map.put("heartRate", heartRate);
                        map.put("step", step);
                        map.put("distance", distance);
                        map.put("calories", calories);
                        map.put("vo2max", vo2max);
                        // Unlike every other event here, this payload is nested one level down. JS
                        // reads the values as data.step, data.heartRate and so on, not as
                        // top-level keys.
                        Map<String, Object> magrmap = new HashMap<>();
                        magrmap.put("data", map);

                        mUniSDKInstance.fireGlobalEventCallback("sportDataEvent", magrmap);
                    }

                }
            }
        });

        //实时运动数据
        YCBTClient.appRealSportFromDevice(1, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {

            }
        });
    }

    /**
     * From here on most methods only forward their arguments. Each one passes its JS arguments and
     * callback unchanged, so the helper decides the reply shape, its timing and any validation. JS
     * must pass arguments in the order declared in each signature.
     */
    @UniJSMethod(uiThread = true)
    public void setReconnectEnabled(boolean enabled, final UniJSCallback callback) {
        YcUniAppPluginInit.setReconnectEnabled(enabled, callback);
    }

    /**
     * Takes only the callback; no arguments from JS are read.
     */
    @UniJSMethod(uiThread = true)
    public void resetBond(final UniJSCallback callback) {
        YcUniAppPluginInit.resetBond(callback);
    }

    @UniJSMethod(uiThread = true)
    public void exitScanDevice(final UniJSCallback callback) {
        YcUniAppPluginInit.exitScanDevice(callback);
    }

    /**
     * The state reply is produced entirely by YcUniAppPluginDevice. Note that convertPluginState
     * below is not applied on this path in this file.
     */
    @UniJSMethod(uiThread = true)
    public void getBluetoothState(final UniJSCallback callback) {
        YcUniAppPluginDevice.getBluetoothState(callback);
    }

    /**
     * Of the device-connection methods, only scanDevice gives the helper the page Context along
     * with the int type and callback.
     */
    @UniJSMethod(uiThread = true)
    public void scanDevice(int type, final UniJSCallback callback) {
        YcUniAppPluginDevice.scanDevice(mUniSDKInstance.getContext(), type, callback);
    }

    @UniJSMethod(uiThread = true)
    public void stopScanDevice(final UniJSCallback callback) {
        YcUniAppPluginDevice.stopScanDevice(callback);
    }

    /**
     * The mac string is passed as is, with no format or null check at this level.
     */
    @UniJSMethod(uiThread = true)
    public void connectDevice(String mac, final UniJSCallback callback) {
        YcUniAppPluginDevice.connectDevice(mac, callback);
    }

    /**
     * The JS name disconnectDevice maps to the helper method spelled disConnectDevice.
     */
    @UniJSMethod(uiThread = true)
    public void disconnectDevice(final UniJSCallback callback) {
        YcUniAppPluginDevice.disConnectDevice(callback);
    }

    /**
     * InterruptedException is declared because the helper's signature declares it. Nothing here
     * catches it, so it goes up to the uni-app caller.
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceHealthData(int type, final UniJSCallback callback) throws InterruptedException {
        YcUniAppPluginHealthData.queryDeviceHealthData(type, callback);
    }

    @UniJSMethod(uiThread = true)
    public void deleteDeviceHealthData(int type, final UniJSCallback callback) {
        YcUniAppPluginHealthData.deleteDeviceHealthData(type, callback);
    }

    /**
     * The query methods below take only the callback, and all of them pass through to
     * YcUniAppPluginQuery.
     */
    @UniJSMethod(uiThread = true)
    public void getDeviceFeature(final UniJSCallback callback) {
        YcUniAppPluginQuery.getDeviceFeature(callback);
    }

    @UniJSMethod(uiThread = true)
    public void queryDeviceBasicInfo(final UniJSCallback callback) {
        YcUniAppPluginQuery.queryDeviceBasicInfo(callback);
    }

    @UniJSMethod(uiThread = true)
    public void queryDeviceMacAddress(final UniJSCallback callback) {
        YcUniAppPluginQuery.queryDeviceMacAddress(callback);
    }

    @UniJSMethod(uiThread = true)
    public void queryDeviceModel(final UniJSCallback callback) {
        YcUniAppPluginQuery.queryDeviceModel(callback);
    }

    @UniJSMethod(uiThread = true)
    public void queryDeviceMCU(final UniJSCallback callback) {
        YcUniAppPluginQuery.queryDeviceMCU(callback);
    }

    /**
     * The setting methods below mix typed arguments (int, boolean) with untyped Object params. An
     * Object reaches YcUniAppPluginSetting exactly as uni-app delivered it from JS.
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSyncPhoneTime(final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceSyncPhoneTime(callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceStepGoal(int steps, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceStepGoal(steps, callback);
    }

    /**
     * The sleep goal comes as an untyped Object. The step goal, by contrast, comes as a plain int.
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSleepGoal(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceSleepGoal(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceUserInfo(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceUserInfo(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceSkinColor(int skin, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceSkinColor(skin, callback);
    }

    /**
     * Unit choices arrive as one untyped Object, not as separate typed arguments.
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceUnit(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceUnit(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceAntiLost(boolean enabled, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceAntiLost(enabled, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceNotDisturb(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceNotDisturb(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceLanguage(int language, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceLanguage(language, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceSedentary(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceSedentary(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceWearingPosition(int position, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceWearingPosition(position, callback);
    }

    /**
     * No JS input is read here; any phone details the helper sends are collected by the helper
     * itself.
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSystemInfo(final UniJSCallback callback) {

        YcUniAppPluginSetting.setPhoneSystemInfo(callback);

    }

    /**
     * The call goes straight to the helper with no confirmation step in this layer.
     */
    @UniJSMethod(uiThread = true)
    public void restoreFactorySettings(final UniJSCallback callback) {
        YcUniAppPluginSetting.restoreFactorySettings(callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceWristBrightScreen(boolean enabled, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceWristBrightScreen(enabled, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceDisplayBrightness(int brightness, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceDisplayBrightness(brightness, callback);
    }

    /**
     * Both monitoring-mode setters take an untyped Object and hand it unchanged to
     * YcUniAppPluginSetting.
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceTemperatureMonitoringMode(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceTemperatureMonitoringMode(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void setDeviceHealthMonitoringMode(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceHealthMonitoringMode(params, callback);
    }

    /**
     * Each alarm setter, from heart rate through temperature, follows the same pattern: an Object
     * params and the callback go to the matching YcUniAppPluginSetting method.
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceHeartRateAlarm(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceHeartRateAlarm(params, callback);

    }

    /**
     * 设置设备血压预警
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceBloodPressureAlarm(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceBloodPressureAlarm(params, callback);

    }

    /**
     * 设置设备血氧预警
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceBloodOxygenAlarm(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceBloodOxygenAlarm(params, callback);

    }

    /**
     * 设置设备呼吸频率预警
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceRespirationRateAlarm(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceRespirationRateAlarm(params, callback);

    }

    /**
     * 设置设备体温预警
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceTemperatureAlarm(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceTemperatureAlarm(params, callback);

    }

    /**
     * 查询设备主题颜色
     *
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void queryDeviceTheme(final UniJSCallback callback) {

        // Reading the theme goes through the setting helper, not through YcUniAppPluginQuery.
        YcUniAppPluginSetting.queryDeviceTheme(callback);

    }

    /**
     * 设置设备主题颜色
     *
     * @param color
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void setDeviceTheme(int color, final UniJSCallback callback) {

        // The colour is a plain int from JS and is forwarded without any range check here.
        YcUniAppPluginSetting.setDeviceTheme(color, callback);

    }

    /**
     * 设置睡眠提醒
     *
     * @param params
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void setDeviceSleepReminder(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDeviceSleepReminder(params, callback);

    }

    /**
     * 设置周期提醒任务
     *
     * @param params
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void setDevicePeriodicReminderTask(Object params, final UniJSCallback callback) {

        YcUniAppPluginSetting.setDevicePeriodicReminderTask(params, callback);

    }

    /**
     * 设置信息推送
     *
     * @param params
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void setDeviceInfoPush(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.setDeviceInfoPush(params, callback);
    }

    /**
     * App发送手机UUID到设备
     *
     * @param id
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void sendPhoneUUIDToDevice(String id, final UniJSCallback callback) {

        // The id string is forwarded unchanged to YcUniAppPluginAppControl.
        YcUniAppPluginAppControl.sendPhoneUUIDToDevice(id, callback);

    }

    /**
     * 发送设备经期
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void sendDeviceMenstrualCycle(Object params, final UniJSCallback callback) {

        // The methods below, through queryBusinessCard, pass through to YcUniAppPluginAppControl.
        YcUniAppPluginAppControl.sendDeviceMenstrualCycle(params, callback);

    }


    /**
     * 手机找手表
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void findDevice(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.findDevice(params, callback);

    }


    /**
     * 设备系统操作
     *
     * @param operation
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void deviceSystemOperator(int operation, final UniJSCallback callback) {

        // operation is a bare int. Any meaning for its values is defined in the helper, not here.
        YcUniAppPluginAppControl.deviceSystemOperator(operation, callback);

    }

    /**
     * 设备血压校准
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void bloodPressureCalibration(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.bloodPressureCalibration(params, callback);

    }


    /**
     * 温度校准
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void temperatureCalibration(final UniJSCallback callback) {

        // Unlike the other calibrations, this one takes no parameters from JS.
        YcUniAppPluginAppControl.temperatureCalibration(callback);

    }

    /**
     * 血糖校准
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void bloodGlucoseCalibration(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.bloodGlucoseCalibration(params, callback);

    }

    /**
     * 发送今日天气
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void sendTodayWeather(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.sendTodayWeather(params, callback);

    }

    /**
     * 发送明日天气
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void sendTomorrowWeather(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.sendTomorrowWeather(params, callback);


    }

    /**
     * 尿酸校准
     *
     * @param value
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void uricAcidCalibration(int value, final UniJSCallback callback) {

        // Uric acid calibration takes one int value, while the blood pressure and glucose
        // calibrations take an Object.
        YcUniAppPluginAppControl.uricAcidCalibration(value, callback);


    }


    /**
     * 设置血脂校准
     *
     * @param json
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void bloodFatCalibration(String json, final UniJSCallback callback) {

        // This is the only calibration that takes a String, so JS must pass already serialised
        // JSON text rather than an object.
        YcUniAppPluginAppControl.bloodFatCalibration(json, callback);
    }


    /**
     * app主动推送消息到设备
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appPushNotifications(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.appPushNotifications(params, callback);

    }


    /**
     * 发送电子名片
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void sendBusinessCard(Object params, final UniJSCallback callback) {

        YcUniAppPluginAppControl.sendBusinessCard(params, callback);

    }

    /**
     * 查询电子名片
     *
     * @param index
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void queryBusinessCard(int index, final UniJSCallback callback) {

        // index is an int, and any bounds checking is up to the helper.
        YcUniAppPluginAppControl.queryBusinessCard(index, callback);

    }

    /**
     * App控制设备拍照
     *
     * @param enable
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appControlTakePhoto(boolean enable, final UniJSCallback callback) {

        // Photo, sport and measurement control go to YcUniAppPluginDeviceControl, the same helper
        // whose observer initPlugin set up.
        YcUniAppPluginDeviceControl.appControlTakePhoto(enable, callback);

    }


    /**
     * app控制设备运动
     *
     * @param params
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void appControlSport(Object params, final UniJSCallback callback) {
        YcUniAppPluginDeviceControl.appControlSport(params, callback);
    }

    /**
     * app控制设备进行测量
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appControlMeasureHealthData(Object params, final UniJSCallback callback) {
        YcUniAppPluginDeviceControl.appControlMeasureHealthData(params, callback);
    }

    @UniJSMethod(uiThread = true)
    public void realTimeDataUpload(Object data, final UniJSCallback callback) {
        // The data argument is forwarded untyped, in the same way as the params objects elsewhere.
        YcUniAppPluginDeviceControl.realTimeDataUpload(data, callback);

    }


    /**
     * 心电
     */

    /**
     * 开始心电测量
     */

    @UniJSMethod(uiThread = true)
    public void startECGMeasurement(final UniJSCallback callback) {
        // Start and stop each take only the callback and go to YcUniAppPluginECG.
        YcUniAppPluginECG.startECGMeasurement(callback);
    }

    /**
     * 停止心电测量
     */

    @UniJSMethod(uiThread = true)
    public void stopECGMeasurement(final UniJSCallback callback) {
        YcUniAppPluginECG.stopECGMeasurement(callback);
    }

    /**
     * 获取心电测量结果
     */

    @UniJSMethod(uiThread = true)
    public void getECGResult(Object params, final UniJSCallback callback) {
        // The helper's second argument is always null here, so only params and callback come from
        // JS.
        YcUniAppPluginECG.getECGResult(params, null, callback);
    }


    /**
     * 获取收集数据的基本信息
     */
    @UniJSMethod(uiThread = true)
    public void queryCollectDataBasicInfo(int type, final UniJSCallback callback) {

        // The collect-data methods below go to YcUniAppPluginCollectData. The basic-info query
        // takes an int type, while the detail and delete calls take an Object.
        YcUniAppPluginCollectData.queryCollectDataBasicInfo(type, callback);

    }

    /**
     * 获取收集数据的具体信息
     */
    @UniJSMethod(uiThread = true)
    public void queryCollectDataInfo(Object params, final UniJSCallback callback) {

        YcUniAppPluginCollectData.queryCollectDataInfo(params, callback);

    }

    /**
     * 删除收集数据
     */

    @UniJSMethod(uiThread = true)
    public void deleteCollectData(Object params, final UniJSCallback callback) {

        YcUniAppPluginCollectData.deleteCollectData(params, callback);

    }


    /**
     * 查询设备已安装的表盘信息
     */
    @UniJSMethod(uiThread = true)
    public void queryWatchFaceInfo(final UniJSCallback callback) {

        // The watch-face methods below go to YcUniAppPluginWatchFace. Set and delete take an int
        // id, and install takes an Object.
        YcUniAppPluginWatchFace.queryWatchFaceInfo(callback);

    }


    /**
     * 设置表盘
     */
    @UniJSMethod(uiThread = true)
    public void changeWatchFace(int watchFaceId, final UniJSCallback callback) {

        YcUniAppPluginWatchFace.changeWatchFace(watchFaceId, callback);

    }

    /**
     * 删除表盘
     */
    @UniJSMethod(uiThread = true)
    public void deleteWatchFace(int watchFaceId, final UniJSCallback callback) {

        YcUniAppPluginWatchFace.deleteWatchFace(watchFaceId, callback);

    }

    /**
     * 安装表盘
     */
    @UniJSMethod(uiThread = true)
    public void installWatchFace(Object params, final UniJSCallback callback) {

        YcUniAppPluginWatchFace.installWatchFace(params, callback);

    }

    /**
     * 查询设备自定义表盘信息
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceCustomWatchFaceInfo(String mac, final UniJSCallback callback) {
        // The custom-face query needs a mac string from JS.
        YcUniAppPluginWatchFace.queryDeviceCustomWatchFaceInfo(mac, callback);

    }

    /**
     * 安装自定义表盘
     */

    @UniJSMethod(uiThread = true)
    public void installCustomWatchFace(Object params, final UniJSCallback callback) {

        // Custom face installation also gets the page Context, unlike the plain install above.
        YcUniAppPluginWatchFace.installCustomWatchFace(mUniSDKInstance.getContext(), params, callback);

    }

    /**
     * 设置杰里表盘
     */

    @UniJSMethod(uiThread = true)
    public void changeJieLiWatchFace(String params, final UniJSCallback callback) {
        // The JieLi set and delete methods take a String params, not the Object the other
        // watch-face calls use.
        YcUniAppPluginWatchFace.changeJieLiWatchFace(params, callback);
    }

    /**
     * 删除杰里表盘
     */

    @UniJSMethod(uiThread = true)
    public void deleteJieLiWatchFace(String params, final UniJSCallback callback) {

        YcUniAppPluginWatchFace.deleteJieLiWatchFace(params, callback);
    }

    /**
     * 安装杰理表盘
     */
    @UniJSMethod(uiThread = true)
    public void installJieLiWatchFace(Object params, final UniJSCallback callback) {

        YcUniAppPluginWatchFace.installJieLiWatchFace(params, callback);

    }

    /**
     * 查询设备屏幕参数
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceDisplayParametersInfo(final UniJSCallback callback) {

        YcUniAppPluginWatchFace.queryDeviceDisplayParametersInfo(callback);

    }

    /**
     * 安装杰理自定义表盘
     */

    @UniJSMethod(uiThread = true)
    public void installJieLiCustomWatchFace(Object params, final UniJSCallback callback) {

        // Like the custom install, the JieLi custom install is given the page Context.
        YcUniAppPluginWatchFace.installJieLiCustomWatchFace(mUniSDKInstance.getContext(), params, callback);

    }

    /**
     * 更新杰里设备联系人
     *
     * @param params
     * @param callback
     */

    @UniJSMethod(uiThread = true)
    public void updateJieLiDeviceContacts(Object params, final UniJSCallback callback) {

        // All three contact methods give YcUniAppPluginContact the page Context.
        YcUniAppPluginContact.updateJieLiDeviceContacts(mUniSDKInstance.getContext(), params, callback);

    }


    /**
     * 获取杰里设备联系人
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void queryJieLiDeviceContacts(final UniJSCallback callback) {
        YcUniAppPluginContact.queryJieLiDeviceContacts(mUniSDKInstance.getContext(), callback);
    }

    /**
     * 更新设备联系人
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void updateDeviceContacts(Object params, final UniJSCallback callback) {

        YcUniAppPluginContact.updateDeviceContacts(mUniSDKInstance.getContext(), params, callback);
    }


    /**
     * 获取日志文件路径
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getLogFilePath(Object params, final UniJSCallback callback) {
        // The logger helper receives the Context together with the JS params.
        YcUniAppPluginLogger.getLogFilePath(mUniSDKInstance.getContext(), params, callback);
    }

    /**
     * 设备数据采集
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void settingDataCollect(Object params, final UniJSCallback callback) {
        // Data-collection settings go to the setting helper, not to YcUniAppPluginCollectData.
        YcUniAppPluginSetting.settingDataCollect(params, callback);
    }

    /**
     * 开始调用起血压测量
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appStartBloodMeasurement(Object params, final UniJSCallback callback) {
        YcUniAppPluginDeviceControl.appStartBloodMeasurement(params, callback);
    }

    /**
     * 查询设备中的 ECG 数据
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void collectEcgList(final UniJSCallback callback) {
        // The ECG list query takes only the callback.
        YcUniAppPluginECG.collectEcgList(callback);

    }

    /**
     * app查询ecg采样率
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appQuerySampleRate(Object params, final UniJSCallback callback) {
        // The sample-rate, PPG and Mems methods all forward an Object params to
        // YcUniAppPluginSetting.
        YcUniAppPluginSetting.appQuerySampleRate(params, callback);
    }

    /**
     * App配置ECG采样率
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appConfigureSampleRate(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.appConfigureSampleRate(params, callback);
    }

    /**
     * App配置实时PPG数据
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appConfigureRealTimePpg(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.appConfigureRealTimePpg(params, callback);
    }

    /**
     * app 查询 Mems 数据
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appQueryMems(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.appQueryMems(params, callback);
    }


    /**
     * App 开/关 Mems 采集
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void appMemsSwitch(Object params, final UniJSCallback callback) {
        YcUniAppPluginSetting.appMemsSwitch(params, callback);
    }

    /**
     * 根据 index 获取设备中的 ECG数据
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void collectEcgDataWithIndex(Object params, final UniJSCallback callback) {
        // The index-based ECG data and result lookups both pass an untyped Object to
        // YcUniAppPluginECG.
        YcUniAppPluginECG.collectEcgDataWithIndex(params, callback);


    }

    /**
     * 根据 index 获取设备中的 ECG 算法结果
     *
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getEcgResultWithIndex(Object params, final UniJSCallback callback) {

        YcUniAppPluginECG.getEcgResultWithIndex(params, callback);

    }


    /**
     * Maps an SDK state int to 2 when its low byte is 0xFC or 0xFD. It maps to 0 only when the
     * whole value is zero, and to 1 otherwise.
     */
    public static int convertPluginState(int sdkBt) {
        // Masking keeps only the low byte, so higher bits are ignored for this test. For example,
        // 0x1FC and -4 (0xFFFFFFFC) both mask to 0xFC and return 2.
        switch (sdkBt & 0xFF) {
            case 0xFC:
            case 0xFD:
                return 2;
        }
        // This comparison uses the full unmasked value. So 0x100, whose low byte is 0, is not zero
        // and falls through to 1.
        if (sdkBt == 0x0) {
            return 0;
        } else {
            // Every other value, including negatives whose low byte is not 0xFC or 0xFD, returns
            // 1.
            return 1;
        }

    }


}
