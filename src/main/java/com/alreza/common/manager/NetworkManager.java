package com.alreza.common.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.utils.LogUtils;

/** The phone's network as NetChangeReceiver reports it: the Wi-Fi it is on (its BSSID), if any. */
public class NetworkManager {
    private static NetworkManager instance;

    /** The BSSID of the Wi-Fi the phone is on; empty while it is on none. */
    public static String activeId = "";

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void onWifiConnected() {
        WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        activeId = info == null || info.getBSSID() == null ? "" : info.getBSSID();
        LogUtils.info("NetworkManager", "on Wi-Fi " + activeId);
    }

    /** The phone left the Wi-Fi with that id (connected: whether another network took its place). */
    public void onWifiDisconnected(boolean connected, String id) {
        if (id.equals(activeId)) {
            activeId = "";
        }
        LogUtils.info("NetworkManager", "left Wi-Fi " + id + (connected ? ", still connected" : ""));
    }
}
