package com.alreza.common.db.dao;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices' Bluetooth addresses the app knows: each address with its device's name, and whether the app holds
 * a link to it (the anti-lost service then tracks it). Kept in memory for the process.
 */
public class DeviceDao {
    private static DeviceDao instance;

    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Map<String, Boolean> connected = new ConcurrentHashMap<>();

    public static synchronized DeviceDao getInstance() {
        if (instance == null) {
            instance = new DeviceDao();
        }
        return instance;
    }

    /** Keeps the device's address with its name; a device without an address is not kept. */
    public void save(String mac, String name) {
        if (!TextUtils.isEmpty(mac)) {
            names.put(mac, name == null ? "" : name);
        }
    }

    public String getName(String mac) {
        return mac == null ? "" : names.getOrDefault(mac, "");
    }

    public void markConnected(String mac) {
        connected.put(mac, true);
    }

    public boolean isConnected(String mac) {
        return mac != null && connected.containsKey(mac);
    }

    /** The addresses the app has linked to and not let go of. */
    public List<String> getTrackedMacs() {
        return new ArrayList<>(connected.keySet());
    }

    public void removeMac(String mac) {
        connected.remove(mac);
    }

    public void clearAll() {
        names.clear();
        connected.clear();
    }
}
