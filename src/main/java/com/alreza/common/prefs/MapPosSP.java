package com.alreza.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** What the map keeps between runs: the group it shows ("0", the first, until one is chosen). */
public class MapPosSP {
    private static MapPosSP instance;
    private final SharedPreferences preferences;

    public static synchronized MapPosSP getInstance(Context context) {
        if (instance == null) {
            instance = new MapPosSP(context.getApplicationContext());
        }
        return instance;
    }

    private MapPosSP(Context context) {
        preferences = context.getSharedPreferences("map_pos", Context.MODE_PRIVATE);
    }

    public String getGroupId() {
        return preferences.getString("group_id", "0");
    }

    public void setGroupId(String groupId) {
        preferences.edit().putString("group_id", groupId).apply();
    }
}
