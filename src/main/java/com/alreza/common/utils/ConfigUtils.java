package com.alreza.common.utils;

import android.content.Context;
import android.content.Intent;

/** Starts the app's background parts. */
public class ConfigUtils {
    private static final String LOCATE_SERVICE = "com.alreza.common.service.LocateService";

    /** Nothing to read at start: the app's settings are AppRecord's, filled by the Application. */
    public static void init(Context context) {
    }

    /** Starts the service that reports the user's position. */
    public static void startLocateService(Context context) {
        context.startService(new Intent().setClassName(context, LOCATE_SERVICE));
    }
}
