package com.alreza.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** What the app keeps about the user's devices: the one last selected. */
public class DevicesInfoSP {
    private static DevicesInfoSP instance;
    private final SharedPreferences preferences;

    public static synchronized DevicesInfoSP getInstance(Context context) {
        if (instance == null) {
            instance = new DevicesInfoSP(context.getApplicationContext());
        }
        return instance;
    }

    private DevicesInfoSP(Context context) {
        preferences = context.getSharedPreferences("devices_info", Context.MODE_PRIVATE);
    }

    public String getSelectedUid() {
        return preferences.getString("selected_uid", "");
    }

    public void saveSelectedUid(String uid) {
        preferences.edit().putString("selected_uid", uid).apply();
    }
}
