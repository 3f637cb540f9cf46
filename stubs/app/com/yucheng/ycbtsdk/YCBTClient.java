// Stand-in for the Yucheng band SDK's client (com.yucheng.ycbtsdk.YCBTClient). It simulates two bands instead of
// talking Bluetooth: "YC Band" (chip scheme 0: watch faces by number) and "YC Band J" (chip scheme 3: watch faces
// and contacts by name). A scan finds the ones not connected; connecting reports its states; each setting is held
// by the connected band and each query answered from what it holds; measurements and real-time uploads report the
// band's readings (changed by calibrations) through the registered responses and keep them as its health history.
// Result codes: 0 done, 1 refused, 0xFC not supported by this band, 0xFD no band connected.
package com.yucheng.ycbtsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCBTClient {
    static final int DISCONNECTED = 1, CONNECTING = 2, CONNECT_FAILED = 3, CONNECTED = 10;
    static final int OK = 0, FAILED = 1, NOT_SUPPORTED = 0xFC, NOT_CONNECTED = 0xFD;
    static final int JIELI = 3;
    /** Real-time data type of each health type 0 heart rate, 1 blood pressure, 2 blood oxygen, 3 temperature and
     * blood sugar, 4 steps. */
    private static final int[] REAL_TYPES = {1537, 1539, 1538, 1546, 1536};

    static class Band {
        final String mac, name, model, mcu;
        final int chipScheme, width, height;
        final Map<String, List<Object>> settings = new HashMap<>();
        final Map<String, Integer> vitals = new HashMap<>();
        final Map<Integer, List<HashMap<String, Object>>> history = new HashMap<>();
        final Map<Integer, List<HashMap<String, Object>>> collected = new HashMap<>();
        final Map<Integer, String> cards = new HashMap<>();
        final List<HashMap<String, String>> contacts = new ArrayList<>();
        final List<String> faces = new ArrayList<>();
        final Map<Integer, Integer> sampleRates = new HashMap<>();
        String face;
        HashMap<String, Object> customFace;
        byte[] ecgRecording;
        int themeIndex, nextIndex = 1;

        Band(String mac, String name, String model, String mcu, int chipScheme, int width, int height, String... faces) {
            this.mac = mac;
            this.name = name;
            this.model = model;
            this.mcu = mcu;
            this.chipScheme = chipScheme;
            this.width = width;
            this.height = height;
            this.faces.addAll(Arrays.asList(faces));
            face = faces[0];
            String[] keys = {"heartValue", "bloodSBP", "bloodDBP", "bloodOxygenValue", "temperature", "bloodSugar",
                    "sportStep", "sportDistance", "sportCalorie", "hrv", "vo2max", "battery"};
            int[] values = {72, 118, 76, 98, 365, 57, 3200, 2300, 120, 45, 42, 80};
            for (int i = 0; i < keys.length; i++) {
                vitals.put(keys[i], values[i]);
            }
            sampleRates.put(0, 250);
            sampleRates.put(1, 25);
        }
    }

    static final List<Band> BANDS = Arrays.asList(
            new Band("C4:7C:8D:6A:00:01", "YC Band", "YC-B1", "SIM-MCU-A", 0, 240, 280, "1", "2", "3"),
            new Band("C4:7C:8D:6A:00:02", "YC Band J", "YC-J1", "SIM-MCU-J", JIELI, 360, 360, "WATCH1", "WATCH2"));

    private static Band band;
    private static int state = DISCONNECTED;
    private static boolean reconnect, realSport;
    private static String lastMac;
    private static File logFile;
    private static BleConnectResponse stateListener;
    private static BleRealDataResponse realDataListener;
    private static BleDeviceToAppDataResponse deviceListener;

    // ---- client, scan, connection ----

    /** Keeps its log in the app's files; with reconnect on it connects the band it was last connected to. */
    public static void initClient(Context context, boolean reconnect) {
        logFile = new File(context.getFilesDir(), "ycbt/ycbt.log");
        YCBTClient.reconnect = reconnect;
        if (reconnect && lastMac != null && state != CONNECTED) {
            connectBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lastMac), code -> { });
        }
    }

    public static void setReconnect(boolean enabled) {
        reconnect = enabled;
    }

    /** Drops the link and forgets the band, so nothing reconnects it. */
    public static void resetBond() {
        disconnectBle();
        lastMac = null;
    }

    public static String getLogFilePath() {
        return logFile == null ? null : logFile.getPath();
    }

    public static void registerBleStateChange(BleConnectResponse response) {
        stateListener = response;
    }

    public static void appRegisterRealDataCallBack(BleRealDataResponse response) {
        realDataListener = response;
    }

    public static void deviceToApp(BleDeviceToAppDataResponse response) {
        deviceListener = response;
    }

    /** Reports each simulated band that is not connected (a connected band does not advertise). */
    public static void startScanBle(BleScanResponse response, int timeOutSeconds, int mode) {
        log("startScanBle");
        for (Band b : BANDS) {
            if (b != band) {
                response.onScanResponse(OK, new ScanDeviceBean(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(b.mac), b.name));
            }
        }
    }

    public static void stopScanBle() {
        log("stopScanBle");
    }

    public static void connectBleDevice(BluetoothDevice device, BleConnectResponse response) {
        log("connectBleDevice " + (device == null ? null : device.getAddress()));
        if (band != null) {
            disconnectBle();
        }
        setState(CONNECTING);
        for (Band b : BANDS) {
            if (device != null && b.mac.equalsIgnoreCase(device.getAddress())) {
                band = b;
                lastMac = b.mac;
                setState(CONNECTED);
                response.onConnectResponse(OK);
                return;
            }
        }
        setState(CONNECT_FAILED);
        response.onConnectResponse(FAILED);
    }

    public static void disconnectBle() {
        log("disconnectBle");
        band = null;
        setState(DISCONNECTED);
    }

    public static int connectState() {
        return state;
    }

    public static int getChipScheme() {
        return band == null ? 0 : band.chipScheme;
    }

    // ---- device queries ----

    public static void getDeviceInfo(BleDataResponse response) {
        if (ready("getDeviceInfo", response)) {
            answer(response, OK, map("deviceId", band.mac.replace(":", ""), "deviceVersion", "1.0." + band.chipScheme,
                    "deviceBatteryValue", band.vitals.get("battery"), "deviceBatteryState", 0));
        }
    }

    public static void getDeviceMac(BleDataResponse response) {
        if (ready("getDeviceMac", response)) {
            answer(response, OK, map("macAddress", band.mac));
        }
    }

    public static void getDeviceName(BleDataResponse response) {
        if (ready("getDeviceName", response)) {
            answer(response, OK, map("deviceModel", band.model, "deviceName", band.name));
        }
    }

    public static void getChipInfo(BleDataResponse response) {
        if (ready("getChipInfo", response)) {
            answer(response, OK, map("mcu", band.mcu, "chipScheme", band.chipScheme));
        }
    }

    public static void getDeviceFeature(BleDataResponse response) {
        if (ready("getDeviceFeature", response)) {
            boolean jieLi = band.chipScheme == JIELI;
            answer(response, OK, map("heartRate", true, "bloodPressure", true, "bloodOxygen", true, "temperature", true,
                    "bloodSugar", true, "ecg", true, "contacts", true, "customWatchFace", true,
                    "watchFaceById", !jieLi, "watchFaceByName", jieLi));
        }
    }

    public static void getScreenInfo(BleDataResponse response) {
        if (ready("getScreenInfo", response)) {
            answer(response, OK, map("width", band.width, "height", band.height));
        }
    }

    public static void getThemeInfo(BleDataResponse response) {
        if (ready("getThemeInfo", response)) {
            answer(response, OK, map("themeCurrentIndex", band.themeIndex, "themeTotal", 3));
        }
    }

    // ---- settings: held by the band ----

    public static void settingTime(BleDataResponse r) {
        set("time", r, System.currentTimeMillis());
    }

    public static void settingGoal(int type, int steps, int sleepHour, int sleepMinute, BleDataResponse r) {
        set("goal" + type, r, steps, sleepHour, sleepMinute);
    }

    public static void settingUserInfo(int height, int weight, int sex, int age, BleDataResponse r) {
        set("userInfo", r, height, weight, sex, age);
    }

    public static void settingSkin(int skin, BleDataResponse r) {
        set("skin", r, skin);
    }

    public static void settingUnit(int language, int distance, int temperature, int hypo, int hour, int weight, BleDataResponse r) {
        set("unit", r, language, distance, temperature, hypo, hour, weight);
    }

    public static void settingAntiLose(int mode, BleDataResponse r) {
        set("antiLose", r, mode);
    }

    public static void settingNotDisturb(int onOff, int sHour, int sMin, int eHour, int eMin, BleDataResponse r) {
        set("notDisturb", r, onOff, sHour, sMin, eHour, eMin);
    }

    public static void settingLanguage(int language, BleDataResponse r) {
        set("language", r, language);
    }

    public static void settingLongsite(int enable, int interval, int sHour1, int sMin1, int eHour1, int eMin1,
                                       int sHour2, int sMin2, int eHour2, int eMin2, BleDataResponse r) {
        set("sedentary", r, enable, interval, sHour1, sMin1, eHour1, eMin1, sHour2, sMin2, eHour2, eMin2);
    }

    public static void settingHandWear(int position, BleDataResponse r) {
        set("handWear", r, position);
    }

    public static void settingAppSystem(int system, String version, BleDataResponse r) {
        set("appSystem", r, system, version);
    }

    public static void settingRaiseScreen(int onOff, BleDataResponse r) {
        set("raiseScreen", r, onOff);
    }

    public static void settingDisplayBrightness(int level, BleDataResponse r) {
        set("brightness", r, level);
    }

    public static void settingHeartMonitor(int mode, int interval, BleDataResponse r) {
        set("heartMonitor", r, mode, interval);
    }

    public static void settingTemperatureMonitor(boolean on, int interval, BleDataResponse r) {
        set("temperatureMonitor", r, on, interval);
    }

    public static void settingHeartAlarm(int onOff, int high, int low, BleDataResponse r) {
        set("heartAlarm", r, onOff, high, low);
    }

    public static void settingBloodAlarm(int onOff, int sbpHigh, int sbpLow, int dbpHigh, int dbpLow, BleDataResponse r) {
        set("bloodAlarm", r, onOff, sbpHigh, sbpLow, dbpHigh, dbpLow);
    }

    public static void settingBloodOxygenAlarm(int onOff, int low, BleDataResponse r) {
        set("bloodOxygenAlarm", r, onOff, low);
    }

    public static void settingRespiratoryRateAlarm(int onOff, int high, int low, BleDataResponse r) {
        set("respiratoryRateAlarm", r, onOff, high, low);
    }

    public static void newSettingTemperatureAlarm(boolean on, int highInteger, int highDecimal, int lowInteger, int lowDecimal, BleDataResponse r) {
        set("temperatureAlarm", r, on, highInteger, highDecimal, lowInteger, lowDecimal);
    }

    /** Refuses an index outside the band's three themes. */
    public static void settingMainTheme(int index, BleDataResponse r) {
        if (ready("settingMainTheme", r)) {
            if (index < 0 || index >= 3) {
                answer(r, FAILED, map());
            } else {
                band.themeIndex = index;
                answer(r, OK, map());
            }
        }
    }

    public static void settingSleepRemind(int onOff, int hour, int min, BleDataResponse r) {
        set("sleepRemind", r, onOff, hour, min);
    }

    public static void settingNotify(int onOff, int type1, int type2, int type3, BleDataResponse r) {
        set("notify", r, onOff, type1, type2, type3);
    }

    public static void settingRegularReminder(int year, int month, int day, int index, int hour, int min, int state,
                                              String content, BleDataResponse r) {
        set("regularReminder" + index, r, year, month, day, hour, min, state, content);
    }

    /** Forgets every setting, card and contact and goes back to the first theme. */
    public static void settingRestoreFactory(BleDataResponse r) {
        if (ready("settingRestoreFactory", r)) {
            band.settings.clear();
            band.cards.clear();
            band.contacts.clear();
            band.themeIndex = 0;
            answer(r, OK, map());
        }
    }

    public static void settingDataCollect(int onOff, int type, int interval, int duration, BleDataResponse r) {
        set("dataCollect" + type, r, onOff, interval, duration);
    }

    public static void appQuerySampleRate(int type, BleDataResponse r) {
        if (ready("appQuerySampleRate", r)) {
            answer(r, OK, map("type", type, "sampleRate", band.sampleRates.get(type)));
        }
    }

    public static void appConfigureSampleRate(int type, int sampleRate, BleDataResponse r) {
        if (ready("appConfigureSampleRate", r)) {
            band.sampleRates.put(type, sampleRate);
            answer(r, OK, map("type", type, "sampleRate", sampleRate));
        }
    }

    public static void appConfigureRealTimeAcquisitionOfPpg(ArrayList<Integer> channels, int onOff, ArrayList<Integer> currents,
            ArrayList<Integer> gains, ArrayList<Integer> leds, ArrayList<Integer> pds, ArrayList<Integer> rates,
            ArrayList<Integer> bits, BleDataResponse r) {
        if (ready("appConfigureRealTimeAcquisitionOfPpg", r)) {
            band.settings.put("ppg", Arrays.asList(channels, onOff, currents, gains, leds, pds, rates, bits));
            answer(r, OK, map("onOff", onOff, "channels", channels));
        }
    }

    public static void appQueryMemsConfigure(BleDataResponse r) {
        if (ready("appQueryMemsConfigure", r)) {
            List<Object> mems = band.settings.get("mems");
            answer(r, OK, mems == null ? map("onOff", 0, "axes", new ArrayList<>()) : map("onOff", mems.get(0), "axes", mems.get(1)));
        }
    }

    public static void appMemsSwitch(int onOff, ArrayList<Integer> axes, BleDataResponse r) {
        if (ready("appMemsSwitch", r)) {
            band.settings.put("mems", Arrays.asList(onOff, axes));
            answer(r, OK, map("onOff", onOff, "axes", axes));
        }
    }

    // ---- app control ----

    public static void appSendUUID(String uuid, BleDataResponse r) {
        set("uuid", r, uuid);
    }

    public static void appMenstrualCycle(int year, int month, int day, int periodDays, int cycleDays, BleDataResponse r) {
        set("menstrualCycle", r, year, month, day, periodDays, cycleDays);
    }

    public static void appFindDevice(int onOff, int count, int interval, BleDataResponse r) {
        set("findDevice", r, onOff, count, interval);
    }

    public static void appDeviceOperate(int operation, BleDataResponse r) {
        set("operation", r, operation);
    }

    public static void appTodayWeather(int low, int high, int current, int type, BleDataResponse r) {
        set("weatherToday", r, low, high, current, type);
    }

    public static void appTomorrowWeather(int low, int high, int current, int type, BleDataResponse r) {
        set("weatherTomorrow", r, low, high, current, type);
    }

    public static void appSendMessage(int type, String title, String content, BleDataResponse r) {
        set("message", r, type, title, content);
    }

    public static void appSendBusinessCard(int type, String content, BleDataResponse r) {
        if (ready("appSendBusinessCard", r)) {
            band.cards.put(type, content);
            answer(r, OK, map());
        }
    }

    public static void appQueryBusinessCard(int type, BleDataResponse r) {
        if (ready("appQueryBusinessCard", r)) {
            String content = band.cards.get(type);
            answer(r, content == null ? FAILED : OK, content == null ? map() : map("type", type, "content", content));
        }
    }

    public static void appControlTakePhoto(int onOff, BleDataResponse r) {
        set("takePhoto", r, onOff);
    }

    /** The band reports its new sport state (1036) and, with real-time sport on, a sport sample (1549). */
    public static void appRunMode(int sportState, int sportType, BleDataResponse r) {
        if (ready("appRunMode", r)) {
            answer(r, OK, map());
            toApp(1036, new byte[]{(byte) sportState, (byte) sportType});
            if (sportState == 1 && realSport && realDataListener != null) {
                Map<String, Integer> v = band.vitals;
                realDataListener.onRealDataResponse(1549, map("recordTime", 0, "heartRate", v.get("heartValue"),
                        "sportsRealSteps", 0, "sportsRealDistance", 0, "sportsRealCalories", 0, "maximalOxygenIntake", v.get("vo2max")));
            }
        }
    }

    // ---- calibrations: they change what the band measures ----

    public static void appBloodCalibration(int sbp, int dbp, BleDataResponse r) {
        calibrate("appBloodCalibration", r, sbp > dbp && dbp > 0, "bloodSBP", sbp, "bloodDBP", dbp);
    }

    public static void appTemperatureCalibration(BleDataResponse r) {
        set("temperatureCalibration", r, System.currentTimeMillis());
    }

    public static void appBloodSugarCalibration(int value, int mode, BleDataResponse r) {
        calibrate("appBloodSugarCalibration", r, value > 0, "bloodSugar", value, "bloodSugarMode", mode);
    }

    public static void appUricAcidCalibration(int value, BleDataResponse r) {
        calibrate("appUricAcidCalibration", r, value > 0, "uricAcid", value);
    }

    public static void appBloodFatCalibration(int cholesterol, BleDataResponse r) {
        calibrate("appBloodFatCalibration", r, cholesterol > 0, "cholesterol", cholesterol);
    }

    // ---- health data ----

    public static void appRealSportFromDevice(int onOff, BleDataResponse r) {
        if (ready("appRealSportFromDevice", r)) {
            realSport = onOff == 1;
            answer(r, OK, map());
        }
    }

    /** Turned on, the band sends its current reading of that health type. */
    public static void appRealDataFromDevice(int onOff, int type, BleDataResponse r) {
        if (readyType("appRealDataFromDevice", type, r)) {
            answer(r, OK, map());
            if (onOff == 1) {
                push(type);
            }
        }
    }

    /** A started measurement reports measuring (1038: type, 1), the reading, then done (type, 2). */
    public static void appStartMeasurement(int onOff, int type, BleDataResponse r) {
        if (readyType("appStartMeasurement", type, r)) {
            answer(r, OK, map());
            if (onOff == 1) {
                toApp(1038, new byte[]{(byte) type, 1});
                push(type);
                toApp(1038, new byte[]{(byte) type, 2});
            } else {
                toApp(1038, new byte[]{(byte) type, 0});
            }
        }
    }

    /** Measures blood pressure and reports it (1040: status, systolic, diastolic). */
    public static void appStartBloodMeasurement(int mode, int refSbp, int refDbp, int refHeart, int height, int weight,
                                                int age, int sex, BleDataResponse r) {
        if (ready("appStartBloodMeasurement", r)) {
            answer(r, OK, map());
            HashMap<String, Object> reading = reading(1);
            toApp(1040, new byte[]{0, (byte) (int) reading.get("bloodSBP"), (byte) (int) reading.get("bloodDBP")});
        }
    }

    public static void healthHistoryData(int type, BleDataResponse r) {
        if (readyType("healthHistoryData", type, r)) {
            answer(r, OK, map("data", new ArrayList<>(history(band.history, type))));
        }
    }

    public static void deleteHealthHistoryData(int type, BleDataResponse r) {
        if (readyType("deleteHealthHistoryData", type, r)) {
            history(band.history, type).clear();
            answer(r, OK, map());
        }
    }

    // ---- ECG and collected data (type 0 ECG, 1 PPG) ----

    /** Streams 5 s of ECG (1541), PPG (1540), blood pressure (1539), RR interval (1777) and HRV (1776). */
    public static void appEcgTestStart(BleDataResponse r, BleRealDataResponse stream) {
        if (!ready("appEcgTestStart", r)) {
            return;
        }
        answer(r, OK, map());
        Map<String, Integer> v = band.vitals;
        int beat = 60 * AITools.SAMPLE_RATE / v.get("heartValue");
        byte[] ecg = new byte[5 * AITools.SAMPLE_RATE * 2];
        ArrayList<Integer> original = new ArrayList<>(), ppg = new ArrayList<>();
        for (int i = 0, next = beat / 2, k = 0; i < ecg.length / 2; i++) {
            int d = Math.abs(i - next);
            int sample = d < 3 ? 1000 - 300 * d : 20;
            if (i == next + 3) {
                next += beat + (k++ % 2 == 0 ? 4 : -4);
            }
            ecg[2 * i] = (byte) sample;
            ecg[2 * i + 1] = (byte) (sample >> 8);
            original.add(sample);
            if (i % 10 == 0) {
                ppg.add(500 + (int) (400 * Math.sin(2 * Math.PI * i / beat)));
            }
        }
        band.ecgRecording = ecg;
        stream.onRealDataResponse(1541, map("originalData", original,
                "data", new ArrayList<>(AITools.getInstance().ecgRealWaveFiltering(ecg))));
        stream.onRealDataResponse(1540, map("data", ppg));
        stream.onRealDataResponse(1539, map("heartValue", v.get("heartValue"), "bloodSBP", v.get("bloodSBP"),
                "bloodDBP", v.get("bloodDBP"), "hrv", v.get("hrv")));
        stream.onRealDataResponse(1777, map("data", beat / (float) AITools.SAMPLE_RATE));
        stream.onRealDataResponse(1776, map("data", (float) v.get("hrv")));
    }

    /** Ends the test and keeps its recording as collected ECG data. */
    public static void appEcgTestEnd(BleDataResponse r) {
        if (ready("appEcgTestEnd", r)) {
            if (band.ecgRecording != null) {
                history(band.collected, 0).add(map("index", band.nextIndex++, "time", System.currentTimeMillis() / 1000,
                        "data", band.ecgRecording));
                band.ecgRecording = null;
            }
            answer(r, OK, map());
        }
    }

    public static void collectEcgList(BleDataResponse r) {
        collectDataBasicInfo(0, r);
    }

    public static void collectEcgDataWithIndex(int index, BleDataResponse r) {
        collectDataWithIndex(0, index, r);
    }

    /** The records of a type without their data: index, time, size. */
    public static void collectDataBasicInfo(int type, BleDataResponse r) {
        if (ready("collectDataBasicInfo", r)) {
            ArrayList<Object> list = new ArrayList<>();
            for (HashMap<String, Object> record : history(band.collected, type)) {
                list.add(map("index", record.get("index"), "time", record.get("time"), "size", ((byte[]) record.get("data")).length));
            }
            answer(r, OK, map("count", list.size(), "list", list));
        }
    }

    public static void collectDataWithIndex(int type, int index, BleDataResponse r) {
        if (ready("collectDataWithIndex", r)) {
            HashMap<String, Object> record = record(type, index);
            answer(r, record == null ? FAILED : OK, record == null ? map() : new HashMap<>(record));
        }
    }

    public static void deleteCollectData(int type, int index, BleDataResponse r) {
        if (ready("deleteCollectData", r)) {
            HashMap<String, Object> record = record(type, index);
            answer(r, record != null && history(band.collected, type).remove(record) ? OK : FAILED, map());
        }
    }

    // ---- watch faces: by number on chip scheme 0, by name on chip scheme 3 ----

    public static void watchFaceList(BleDataResponse r) {
        if (ready("watchFaceList", r)) {
            ArrayList<Object> list = new ArrayList<>();
            for (String f : band.faces) {
                list.add(faceValue(f));
            }
            answer(r, OK, map("current", faceValue(band.face), "list", list, "count", list.size()));
        }
    }

    public static void watchFaceChange(int id, BleDataResponse r) {
        if (family("watchFaceChange", false, r)) {
            changeFace(String.valueOf(id), r);
        }
    }

    public static void watchFaceDelete(int id, BleDataResponse r) {
        if (family("watchFaceDelete", false, r)) {
            deleteFace(String.valueOf(id), r);
        }
    }

    public static void watchFaceInstall(int id, byte[] data, BleDataResponse r) {
        if (family("watchFaceInstall", false, r) && send(data, r)) {
            addFace(String.valueOf(id), r);
        }
    }

    public static void jieLiWatchFaceChange(String name, BleDataResponse r) {
        if (family("jieLiWatchFaceChange", true, r)) {
            changeFace(name, r);
        }
    }

    public static void jieLiWatchFaceDelete(String name, BleDataResponse r) {
        if (family("jieLiWatchFaceDelete", true, r)) {
            deleteFace(name, r);
        }
    }

    public static void jieLiWatchFaceInstall(String name, byte[] data, BleDataResponse r) {
        if (family("jieLiWatchFaceInstall", true, r) && send(data, r)) {
            addFace(name, r);
        }
    }

    /** A face made of a background image and a time colour; the band keeps one. */
    public static void customWatchFaceInstall(byte[] background, int textColor, BleDataResponse r) {
        if (ready("customWatchFaceInstall", r) && send(background, r)) {
            band.customFace = map("textColor", textColor, "backgroundSize", background.length);
            r.onDataResponse(OK, 100, map());
        }
    }

    /** Answers only for the connected band's MAC. */
    public static void customWatchFaceInfo(String mac, BleDataResponse r) {
        if (ready("customWatchFaceInfo", r)) {
            if (!band.mac.equalsIgnoreCase(mac)) {
                answer(r, FAILED, map());
                return;
            }
            HashMap<String, Object> info = map("width", band.width, "height", band.height, "installed", band.customFace != null);
            if (band.customFace != null) {
                info.putAll(band.customFace);
            }
            answer(r, OK, info);
        }
    }

    // ---- contacts ----

    public static void contactsUpdate(List<HashMap<String, String>> contacts, BleDataResponse r) {
        if (family("contactsUpdate", false, r)) {
            replaceContacts(contacts, r);
        }
    }

    public static void jieLiContactsUpdate(List<HashMap<String, String>> contacts, BleDataResponse r) {
        if (family("jieLiContactsUpdate", true, r)) {
            replaceContacts(contacts, r);
        }
    }

    public static void jieLiContactsQuery(BleDataResponse r) {
        if (family("jieLiContactsQuery", true, r)) {
            answer(r, OK, map("list", new ArrayList<>(band.contacts)));
        }
    }

    // ---- the band's own workings ----

    private static void setState(int newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onConnectResponse(newState);
        }
    }

    private static boolean ready(String command, BleDataResponse r) {
        log(command);
        if (band == null) {
            answer(r, NOT_CONNECTED, map());
            return false;
        }
        return true;
    }

    private static boolean readyType(String command, int type, BleDataResponse r) {
        if (!ready(command, r)) {
            return false;
        }
        if (type < 0 || type >= REAL_TYPES.length) {
            answer(r, FAILED, map());
            return false;
        }
        return true;
    }

    private static boolean family(String command, boolean jieLi, BleDataResponse r) {
        if (!ready(command, r)) {
            return false;
        }
        if ((band.chipScheme == JIELI) != jieLi) {
            answer(r, NOT_SUPPORTED, map());
            return false;
        }
        return true;
    }

    private static void answer(BleDataResponse r, int code, HashMap<String, Object> data) {
        log("  -> " + code);
        r.onDataResponse(code, 0, data);
    }

    private static void set(String name, BleDataResponse r, Object... values) {
        if (ready(name, r)) {
            band.settings.put(name, Arrays.asList(values));
            answer(r, OK, map());
        }
    }

    private static void calibrate(String command, BleDataResponse r, boolean valid, Object... keysAndValues) {
        if (ready(command, r)) {
            if (!valid) {
                answer(r, FAILED, map());
                return;
            }
            for (int i = 0; i < keysAndValues.length; i += 2) {
                band.vitals.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
            }
            answer(r, OK, map());
        }
    }

    /** The band's reading of a health type; each reading is kept in its history. */
    private static HashMap<String, Object> reading(int type) {
        Map<String, Integer> v = band.vitals;
        HashMap<String, Object> reading;
        switch (type) {
            case 0:
                reading = map("heartValue", v.get("heartValue"));
                break;
            case 1:
                reading = map("heartValue", v.get("heartValue"), "bloodSBP", v.get("bloodSBP"), "bloodDBP", v.get("bloodDBP"), "hrv", v.get("hrv"));
                break;
            case 2:
                reading = map("bloodOxygenValue", v.get("bloodOxygenValue"));
                break;
            case 3:
                reading = map("tempInteger", v.get("temperature") / 10, "tempFloat", v.get("temperature") % 10, "bloodSugar", v.get("bloodSugar"));
                break;
            default:
                reading = map("sportStep", v.get("sportStep"), "sportDistance", v.get("sportDistance"), "sportCalorie", v.get("sportCalorie"));
        }
        HashMap<String, Object> record = new HashMap<>(reading);
        record.put("time", System.currentTimeMillis() / 1000);
        history(band.history, type).add(record);
        return reading;
    }

    private static void push(int type) {
        HashMap<String, Object> reading = reading(type);
        if (realDataListener != null) {
            realDataListener.onRealDataResponse(REAL_TYPES[type], reading);
        }
    }

    private static void toApp(int dataType, Object datas) {
        if (deviceListener != null) {
            deviceListener.onDataResponse(OK, map("dataType", dataType, "datas", datas));
        }
    }

    private static List<HashMap<String, Object>> history(Map<Integer, List<HashMap<String, Object>>> store, int type) {
        return store.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static HashMap<String, Object> record(int type, int index) {
        for (HashMap<String, Object> record : history(band.collected, type)) {
            if (record.get("index").equals(index)) {
                return record;
            }
        }
        return null;
    }

    private static Object faceValue(String face) {
        return face == null || band.chipScheme == JIELI ? face : Integer.valueOf(face);
    }

    private static void changeFace(String face, BleDataResponse r) {
        if (!band.faces.contains(face)) {
            answer(r, FAILED, map());
            return;
        }
        band.face = face;
        answer(r, OK, map());
        int id = band.chipScheme == JIELI ? 0 : Integer.parseInt(face);
        toApp(1037, band.chipScheme == JIELI ? "/" + face : new byte[]{(byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24)});
    }

    private static void deleteFace(String face, BleDataResponse r) {
        if (!band.faces.remove(face)) {
            answer(r, FAILED, map());
            return;
        }
        if (face.equals(band.face)) {
            band.face = band.faces.isEmpty() ? null : band.faces.get(0);
        }
        answer(r, OK, map());
    }

    private static void addFace(String face, BleDataResponse r) {
        if (!band.faces.contains(face)) {
            band.faces.add(face);
        }
        r.onDataResponse(OK, 100, map());
    }

    /** Sends a file in 4 KB packets, reporting the percentage sent before the last; refuses an empty one. */
    private static boolean send(byte[] data, BleDataResponse r) {
        if (data == null || data.length == 0) {
            answer(r, FAILED, map());
            return false;
        }
        for (int sent = 4096; sent < data.length; sent += 4096) {
            r.onDataResponse(OK, sent * 100f / data.length, map());
        }
        return true;
    }

    private static void replaceContacts(List<HashMap<String, String>> contacts, BleDataResponse r) {
        band.contacts.clear();
        band.contacts.addAll(contacts);
        answer(r, OK, map());
    }

    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void log(String line) {
        if (logFile == null) {
            return;
        }
        logFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            logFile = null;
        }
    }
}
