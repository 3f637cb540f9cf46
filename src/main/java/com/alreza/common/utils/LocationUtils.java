package com.alreza.common.utils;

import android.location.Location;

import sun.mappal.models.HybridLatLng;

public class LocationUtils {

    /** The distance in metres between two points (0 when one is missing). */
    public static float distance(HybridLatLng from, HybridLatLng to) {
        if (from == null || to == null) {
            return 0;
        }
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
