/*
 * Connects the JavaScript side to the YCBTClient Bluetooth calls for scanning, connecting,
 * disconnecting and reading the connection state, and answers each call through a UniJSCallback as
 * a JSON object with "code" and "data". Scanning fills two shared static lists in step: scan
 * beans, which connectDevice searches later to find a BluetoothDevice by MAC, and plain maps,
 * which are what the caller gets back. So a scan before connecting lets the device come from those
 * results, and otherwise connectDevice asks the default adapter for it. The static flag
 * isNeedReplay makes sure each connect call answers its callback at most once.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YcUniAppPluginDevice {

    /**
     * Set true at the start of each connectDevice call and false after its first reply, so later
     * onConnectResponse calls for the same attempt return early.
     */
    static boolean isNeedReplay = true;

    /**
     * Maps with "name", "macAddress" and "deviceIdentifier" handed to JavaScript after a scan;
     * nothing in this class clears it, so results add up across scans.
     */
    static ArrayList<Map<String,Object>> uniAppList = new ArrayList<>();

    /**
     * Scan beans added in the same step as their map in uniAppList, used by connectDevice to look
     * up a BluetoothDevice by MAC.
     */
    static List<ScanDeviceBean> list = new ArrayList<>();


    /**
     * * macAdress...mac地址
     * * callback...连接结果回调
     */

    public static void connectDevice(String macAdress, UniJSCallback callback) {
        Log.d("YcUniAppPluginDevice", "connectDevice");
        isNeedReplay = true;
        BluetoothDevice device = null;
        // The first bean whose MAC equals macAdress wins; the comparison is case-sensitive, so a
        // MAC in a different case is not matched here.
        for (int i = 0; i < list.size(); i++) {
            if (macAdress.equals(list.get(i).getDeviceMac())) {
                device = list.get(i).device;
                break;
            }
        }
        // Not found among scan results: build the device from the MAC through the adapter. An
        // invalid MAC makes getRemoteDevice throw, which is caught, and device stays null.
        if (device == null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // With no Bluetooth adapter the method returns before any SDK call, and the
                // callback is never invoked.
                return;
            }
            try {
                device = mBluetoothAdapter.getRemoteDevice(macAdress);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        YCBTClient.connectBleDevice(device, new BleConnectResponse() {
            @Override
            public void onConnectResponse(int i) {
                Log.d("YcProductPluginDevice", "connectDevice--onConnectResponse");
                // Only the first response after connectDevice set the flag gets past this check;
                // later state changes are ignored.
                if (!isNeedReplay) {
                    return;
                }

                // Sends the sport real-time upload request with value 1 on every first response,
                // whatever the connect result, before replying to JavaScript; its own result is
                // discarded.
                YCBTClient.appRealSportFromDevice(1, new BleDataResponse() {  //运动实时数据上传，pus接口通过appRealSportFromDevice

                    @Override
                    public void onDataResponse(int i, float v, HashMap hashMap) {

                    }
                });
                Log.d("YcProductPluginDevice","connectDevice--onConnectResponse:"+(i == 0 || YCBTClient.connectState() == 10 ? true : false));
                isNeedReplay = false;
                JSONObject resObj = new JSONObject();
                // Success when the response code is 0 or the client's connect state is 10, the
                // same code setupBlutetoothState treats as connected; for example i = 1 with state
                // 10 still reports true.
                resObj.put("data", i == 0 || YCBTClient.connectState() == 10 ? true : false);
                resObj.put("code", 0);
                callback.invoke(resObj);
            }
        });
    }

    /**
     * 切断连接
     */
    public static void disConnectDevice(UniJSCallback callback) {
        Log.d("YcUniAppPluginDevice", "disConnectDevice");
        YCBTClient.disconnectBle();

        JSONObject resObj = new JSONObject();
        resObj.put("data", true);
        resObj.put("code", 0);
        callback.invoke(resObj);
    }


    public static void stopScanDevice(UniJSCallback callback) {
        Log.d("YcUniAppPluginDevice", "stopScanDevice");

        YCBTClient.stopScanBle();

        JSONObject resObj = new JSONObject();
        resObj.put("data", true);
        resObj.put("code", 0);
        callback.invoke(resObj);
    }


    /**
     * * timeOut...超时时间
     * * callback...扫描结果回调
     */
    public static void scanDevice(Context context, int timeOut, UniJSCallback callback) {

        Log.d("YcUniAppPluginDevice", "停止扫描设备");
        // Any scan already running is stopped first, so only the new scan's listener adds results.
        YCBTClient.stopScanBle();
        Log.d("YcUniAppPluginDevice", "开始扫描设备");

        YCBTClient.startScanBle(new BleScanResponse() {
            @Override
            public void onScanResponse(int i, ScanDeviceBean scanDeviceBean) {
                Log.d("YcUniAppPluginDevice", "扫描结果" + (scanDeviceBean == null));

                if (scanDeviceBean != null) {
                    HashMap<String, Object> ycProduct = new HashMap<>();
                    // An empty or null name becomes "" so the map always has a "name" key.
                    if (TextUtils.isEmpty(scanDeviceBean.getDeviceName())) {
                        ycProduct.put("name", "");
                    } else {
                        ycProduct.put("name", scanDeviceBean.getDeviceName());
                    }
                    if (!TextUtils.isEmpty(scanDeviceBean.getDeviceMac())) {
                        ycProduct.put("macAddress", scanDeviceBean.getDeviceMac());
                        ycProduct.put("deviceIdentifier", scanDeviceBean.getDeviceMac());
                    }

                    // Duplicate check by MAC against maps already collected; a repeated device is
                    // dropped from both lists, which keeps them aligned.
                    for (int i1 = 0; i1 < uniAppList.size(); i1++) {
                        if (scanDeviceBean.getDeviceMac().equals(uniAppList.get(i1).get("macAddress"))) {
                            return;
                        }
                    }
                    list.add(scanDeviceBean);
                    uniAppList.add(ycProduct);
                }
            }
        }, 5, 0);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The delay is timeOut × 2000 ms, e.g. timeOut 5 gives 10 000 ms. After that
        // the whole accumulated uniAppList is returned once, while the scan itself is not stopped
        // here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject redata = new JSONObject();
                redata.put("code", 0);
                redata.put("data", uniAppList);
                callBack(callback, redata, false);
            }
        }, timeOut * 2000);
    }

    /**
     * Does nothing for a null callback. Keep-alive lets the same JavaScript callback be invoked
     * again; otherwise it is invoked once.
     */
    private static void callBack(UniJSCallback callback, JSONObject resultJson, Boolean isKeepAlive) {
        if (callback != null) {
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(resultJson);
            } else {
                callback.invoke(resultJson);
            }
        }
    }

    public static void getBluetoothState(UniJSCallback callback) {
        Log.d("YcUniAppPluginDevice", "getBluetoothState");

        int  bluetoohStatus = YCBTClient.connectState();
        // Converts the SDK's raw connect state into the number returned to JavaScript.
        int state = setupBlutetoothState(bluetoohStatus);
        JSONObject redata = new JSONObject();
        redata.put("code", 0);
        redata.put("data", state);
        callBack(callback, redata, false);
    }


    /**
     * Maps SDK states to plugin states: 10→2, 3→4, 2→1, 1→3. Any other value, including 0, falls
     * through the switch and returns 0.
     */
    public static int setupBlutetoothState(int bluetoothStatus) {
        Log.d("YcUniAppPluginDevice", "setupBlutetoothState");
        int state = 0;
        switch (bluetoothStatus) {
            case 10://设备连接成功
                state = 2;
                break;
            case 3:
                state = 4;
                break;
            case 2:
                state = 1;
                break;
            case 1:
                state = 3;
                break;
        }
        return state;
    }

}
