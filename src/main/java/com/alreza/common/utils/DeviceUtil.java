package com.alreza.common.utils;

import android.content.Context;

import java.util.Locale;

public class DeviceUtil {

    public static String getAppName(Context context) {
        return AppUtils.getAppName(context);
    }

    /** The device language with its country, such as "zh-CN" or "tr-TR". */
    public static String getStrLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
