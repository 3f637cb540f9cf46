package com.alreza.common.group;

import com.alreza.common.base.BaseApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/** Holds the app's one Bluetooth client, through which the anti-lost tags are scanned. */
public class BleLostController {
    private static BleLostController instance;
    private final BluetoothClient client = new BluetoothClient(BaseApplication.getInstance());

    public static synchronized BleLostController getInstance() {
        if (instance == null) {
            instance = new BleLostController();
        }
        return instance;
    }

    public BluetoothClient getClient() {
        return client;
    }
}
