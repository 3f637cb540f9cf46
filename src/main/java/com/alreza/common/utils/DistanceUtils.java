package com.alreza.common.utils;

import java.util.Locale;

/** Distances as text: metres below a kilometre, else kilometres with one decimal. */
public class DistanceUtils {

    public static String formatDistance(float metres) {
        if (metres < 1000) {
            return Math.round(metres) + "米";
        }
        return String.format(Locale.US, "%.1f公里", metres / 1000f);
    }
}
