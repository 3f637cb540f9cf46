/*
 * Listens for connectivity broadcasts and reports Wi-Fi changes to the NetworkManager singleton.
 * An active Wi-Fi network triggers onWifiConnected. Any other active network, or none at all,
 * triggers onWifiDisconnected(false, activeId), but only when NetworkManager.activeId is
 * non-empty.
 */
package com.alreza.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alreza.common.manager.NetworkManager;
import com.alreza.common.utils.LogUtils;

public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Fetched lazily on the first broadcast and reused for every later one.
     */
    private NetworkManager networkManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkManager == null) {
            networkManager = NetworkManager.getInstance();
        }
        // Only the connectivity action is handled; any other action is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when no network is active, so that case takes the disconnected branch
            // below.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Exceptions thrown by the manager callbacks are printed here, so they do not escape
            // onReceive.
            try {
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkManager.onWifiConnected();
                        LogUtils.warn("NetChangeReceiver", "--WiFi网络--");
                    } else {
                        // An empty activeId means there is no tracked connection to report as
                        // lost.
                        if (!TextUtils.isEmpty(NetworkManager.activeId)) {
                            networkManager.onWifiDisconnected(false, NetworkManager.activeId);
                        }
                        LogUtils.warn("NetChangeReceiver", "--3g网络--");
                    }
                } else {
                    LogUtils.warn("NetChangeReceiver", "--网络断开--");
                    if (!TextUtils.isEmpty(NetworkManager.activeId)) {
                        networkManager.onWifiDisconnected(false, NetworkManager.activeId);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
