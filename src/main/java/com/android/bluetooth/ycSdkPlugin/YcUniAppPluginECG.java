/*
 * Bridges a uni-app JS caller to the YCBTClient SDK and AITools for ECG work: running a live ECG
 * test, stopping it, listing and fetching stored ECG records, and computing an AI diagnosis for a
 * stored record. Each public method starts one asynchronous SDK or AITools call. Its listener
 * answers by wrapping the result in a JSON object with a "code" field (0 for a delivered result, 1
 * for missing arguments or a failed response) and, where there is one, a "data" field. Every
 * answer goes through callBack. The live test keeps the JS callback alive so it can receive many
 * frames, while the other methods answer through a one-shot invoke. getEcgResultWithIndex feeds
 * its filtered wave into getECGResult, and both the live test and that chain call AITools init
 * before use.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.AITools;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.AIDataBean;
import com.yucheng.ycbtsdk.bean.HealthNormBean;
import com.yucheng.ycbtsdk.response.BleAIDiagnosisResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心电测量
 */
public class YcUniAppPluginECG {

    // 单次心电开始测量
    public static void startECGMeasurement(UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "startECGMeasurement");
        // AITools is initialized before the SDK test begins, the same step getEcgResultWithIndex
        // takes before it filters and diagnoses a stored record.
        AITools.getInstance().init();
        Log.d("YcUniAppPluginECG", "YCBTClient.appEcgTestStart");
        // Two listeners are registered: the first receives the start command's status, and the
        // second receives the streamed frames, each tagged by an integer type and carrying its
        // values in a HashMap.
        YCBTClient.appEcgTestStart(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "onDataResponse");
                // The raw SDK status is mapped through BluetoothPlugin.convertPluginState and sent
                // as data with code 0, keeping the callback alive so later stream frames can still
                // reach the same JS function.
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("data", state);
                callBack(groupCallback, json, true);
            }
        }, new BleRealDataResponse() {
            @Override
            public void onRealDataResponse(int i, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "onRealDataResponse");
                // 实时心电数据
                if (i == 1541 && hashMap != null) {
                    // Both the original and the filtered sample lists are forwarded as received,
                    // under separate keys, so the JS side can draw either one.
                    ArrayList originDataListECG = (ArrayList) hashMap.get("originalData");
                    ArrayList filteredDataListECG = (ArrayList) hashMap.get("data");
                    Map<String, Object> mapECGData = new HashMap<>();
                    mapECGData.put("deviceRealECGData", originDataListECG);
                    mapECGData.put("deviceRealECGFilteredData", filteredDataListECG);
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("data", mapECGData);
                    callBack(groupCallback, json, true);
                // 实时PPG数据
                } else if (i == 1540 && hashMap != null) {
                    ArrayList dataList = (ArrayList) hashMap.get("data");
                    Map<String, Object> mapPPGData = new HashMap<>();
                    mapPPGData.put("deviceRealPPGData", dataList);
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("data", mapPPGData);
                    callBack(groupCallback, json, true);
                // 实时血压数据
                } else if (i == 1539 && hashMap != null) {
                    // The three readings are unboxed from the map as ints before the range check
                    // below.
                    int heartValue = (int) hashMap.get("heartValue");
                    int bloodSBP = (int) hashMap.get("bloodSBP");
                    int bloodDBP = (int) hashMap.get("bloodDBP");
                    // A reading is forwarded only when all three values are positive and systolic
                    // exceeds diastolic; for example heart 72, SBP 120, DBP 80 is sent, while SBP
                    // 80 with DBP 80 is dropped with no reply.
                    if (heartValue > 0 && bloodDBP > 0 && bloodSBP > 0 && bloodSBP > bloodDBP) {
                        Map<String, Object> mapBloodPressure = new HashMap<>();
                        mapBloodPressure.put("heartRate", heartValue);
                        mapBloodPressure.put("systolicBloodPressure", bloodSBP);
                        mapBloodPressure.put("diastolicBloodPressure", bloodDBP);
                        // hrv is optional: it is added only when present and strictly between 0
                        // and 150, so 149 is sent, while 0 or 150 leaves the key out but the rest
                        // of the reading is still sent.
                        if (hashMap.containsKey("hrv")) {
                            int hrv = (int) hashMap.get("hrv");
                            if (hrv > 0 && hrv < 150) {
                                mapBloodPressure.put("hrv", hrv);
                            }
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put("deviceRealBloodPressure", mapBloodPressure);
                        JSONObject json = new JSONObject();
                        json.put("code", 0);
                        json.put("data", map);
                        callBack(groupCallback, json, true);
                    }
                // 实时心电算法RR间期
                } else if (i == 1777 && hashMap != null) {
                    // The RR value is sent as a string with two decimals, so 812.456 becomes
                    // "812.46"; String.format uses the default locale, so the decimal separator
                    // follows the device settings.
                    float rrInterval = (float) hashMap.get("data");
                    Map<String, Object> map = new HashMap<>();
                    map.put("deviceRealECGAlgorithmRR", String.format("%.2f", rrInterval));
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("data", map);
                    callBack(groupCallback, json, true);
                // 实时心电算法HRV
                } else if (i == 1776 && hashMap != null) {
                    // The payload is unboxed as a Float and then truncated toward zero to an int,
                    // so 45.9 is sent as 45.
                    int hrv = (int) (float) hashMap.get("data");
                    Map<String, Object> map = new HashMap<>();
                    map.put("deviceRealECGAlgorithmHRV", hrv);
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("data", map);
                    callBack(groupCallback, json, true);
                }
            }
        });
    }

    // 单次心电结束测量
    public static void stopECGMeasurement(UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "stopECGMeasurement");
        // The status is mapped as in the start response, but the reply uses a one-shot invoke, so
        // the JS callback passed here is released after this answer.
        YCBTClient.appEcgTestEnd(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "appEcgTestEnd-onDataResponse");
                int state = BluetoothPlugin.convertPluginState(i);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("data", state);
                callBack(groupCallback, json, false);
            }
        });
    }

    // 获取心电列表
    public static void collectEcgList(UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "collectEcgList");
        // The SDK's response map is passed through as data with code 0; the status value i is not
        // examined.
        YCBTClient.collectEcgList(new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "collectEcgList-onDataResponse" + hashMap.toString());
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("data", hashMap);
                callBack(groupCallback, json, false);
            }
        });
    }

    // 获取指定历史心电数据
    public static void collectEcgDataWithIndex(Object args, UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "collectEcgDataWithIndex");
        // args must be a JSONArray whose first element is the record index; an empty array answers
        // code 1 without calling the SDK.
        JSONArray params = (JSONArray) args;
        if (params.size() < 1) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            callBack(groupCallback, json, false);
            return;
        }
        // The first element is cast to int as the record index, and the response map is returned
        // as data with code 0 whatever the status.
        YCBTClient.collectEcgDataWithIndex((int) params.get(0), new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "collectEcgDataWithIndex-onDataResponse" + hashMap.toString());
                BluetoothPlugin.convertPluginState(i);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("data", hashMap);
                callBack(groupCallback, json, false);
            }
        });
    }

    // 拿到历史心电数据，计算心电结果
    public static void getEcgResultWithIndex(Object args, UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "collectEcgDataWithIndex");
        JSONArray params = (JSONArray) args;
        if (params.size() < 1) {
            JSONObject json = new JSONObject();
            json.put("code", 1);
            callBack(groupCallback, json, false);
            return;
        }
        int index = (int) params.get(0);
        // Initialization happens here because the response path filters the raw bytes and then
        // asks AITools for a diagnosis.
        AITools.getInstance().init();
        YCBTClient.collectEcgDataWithIndex(index, new BleDataResponse() {
            @Override
            public void onDataResponse(int i, float v, HashMap hashMap) {
                Log.d("YcUniAppPluginECG", "collectEcgDataWithIndex-onDataResponse" + hashMap.toString());
                // Only status 0 with a non-null payload goes on to filtering and diagnosis. Any
                // other response answers with code 1.
                if (i == 0 && hashMap.get("data") != null) {
                    // The payload is raw bytes; ecgRealWaveFiltering turns them into the integer
                    // wave list that getECGResult attaches as dataList.
                    byte[] data = (byte[]) hashMap.get("data");
                    List<Integer> ecgRealWave = AITools.getInstance().ecgRealWaveFiltering(data);
                    // The reply is left to getECGResult, which answers the same callback; args is
                    // passed along but not read there.
                    YcUniAppPluginECG.getECGResult(args, ecgRealWave, groupCallback);
                } else {
                    JSONObject json = new JSONObject();
                    json.put("code", 1);
                    callBack(groupCallback, json, false);
                }
            }
        });
    }

    // 获取心电结果
    public static void getECGResult(Object args, List<Integer> ecgRealWaveResponse, UniJSCallback groupCallback) {
        Log.d("YcUniAppPluginECG", "getECGResult");
        // The wave list is not handed to getAIDiagnosisResult; inside this method it is used only
        // as the optional dataList output.
        AITools.getInstance().getAIDiagnosisResult(new BleAIDiagnosisResponse() {
            @Override
            public void onAIDiagnosisResponse(AIDataBean aiDataBean) {
                Log.d("getECGResult", "onAIDiagnosisResponse");
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> data = new HashMap<>();
                if (aiDataBean != null) {
                    Log.d("getECGResult", "111111111111111111111111111");
                    short bpm = aiDataBean.heart;
                    int qrsRs = aiDataBean.qrstype;
                    Boolean atrialFibrillation = aiDataBean.is_atrial_fibrillation;
                    map.put("code", 0);
                    // In a code 0 reply the keys hearRate, qrsType and afflag are always present,
                    // so JS callers must read them by these exact names.
                    data.put("hearRate", bpm);
                    data.put("qrsType", qrsRs);
                    data.put("afflag", atrialFibrillation);

                    // The health norm is read from AITools inside the diagnosis listener, after
                    // the diagnosis has arrived.
                    HealthNormBean healthNormBean = AITools.getInstance().getHealthNorm();
                    /**
                     * flag 不为 -1 且 qrsType 不为 14 时，才传递额外数据
                     */
                    if (healthNormBean.flag != -1 && qrsRs != 14) {
                        // When the condition above fails, the reply carries only the three
                        // diagnosis keys and no dataList.
                        float heavyLoad = healthNormBean.heavyLoad;
                        float adaptabilityCoefficient = healthNormBean.pressure;
                        float bodyFunctionIndex = healthNormBean.body;
                        float hrvNorm = healthNormBean.hrvNorm;
                        float sympatheticParasympatheticBalance = healthNormBean.sympatheticParasympathetic;
                        int averageRespiratoryRate = healthNormBean.respiratoryRate;

                        // Each float metric is sent as a one-decimal string, so 3.46 becomes
                        // "3.5", while respiratoryRate stays an int; some keys differ from the
                        // field names, such as sympatheticParasympathetic becoming
                        // sympatheticActivityIndex.
                        data.put("heavyLoad", "" + String.format("%.1f", heavyLoad));
                        data.put("pressure", "" + String.format("%.1f", adaptabilityCoefficient));
                        data.put("body", "" + String.format("%.1f", bodyFunctionIndex));
                        data.put("hrvNorm", "" + String.format("%.1f", hrvNorm));
                        data.put("sympatheticActivityIndex", "" + String.format("%.1f", sympatheticParasympatheticBalance));
                        data.put("respiratoryRate", averageRespiratoryRate);
                        // dataList is added only when a wave list was supplied, and only inside
                        // this health-norm branch, so a direct call with null never carries it.
                        if (ecgRealWaveResponse != null) {
                            data.put("dataList", ecgRealWaveResponse);
                        }
                    }
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("data", data);
                    callBack(groupCallback, json, false);
                } else {
                    // A null diagnosis bean answers code 1 with no data.
                    JSONObject json = new JSONObject();
                    json.put("code", 1);
                    callBack(groupCallback, json, false);
                }
            }
        });
    }

    /**
     * A null callback drops the result silently. true keeps the JS callback alive through
     * invokeAndKeepAlive, and false uses a plain invoke. The ECG measurement stream passes true.
     */
    private static void callBack(UniJSCallback groupCallback, JSONObject json, Boolean isKeepCallback) {
        if (groupCallback != null) {
            if (isKeepCallback) {
                groupCallback.invokeAndKeepAlive(json);
            } else {
                groupCallback.invoke(json);
            }
        }
    }
}
