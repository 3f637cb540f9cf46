package com.alreza.common.group.controller;

import android.content.Context;

/** The app's system settings: the map type the map screens use. */
public class SystemController {
    private static SystemController instance;

    public static synchronized SystemController getInstance(Context context) {
        if (instance == null) {
            instance = new SystemController();
        }
        return instance;
    }

    /** 1 AMap, 2 Google Maps: kept by sun.mappal, where the map screens read it. */
    public void setMapType(int mapType) {
        sun.mappal.Config.setMode(mapType);
    }
}
