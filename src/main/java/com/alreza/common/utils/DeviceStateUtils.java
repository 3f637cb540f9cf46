package com.alreza.common.utils;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.manager.DataManager;

/** What the device and the account allow at start, and text measures of the device's input. */
public class DeviceStateUtils {

    /** The start shows no ad to a user who holds the ad-free VIP. */
    public static boolean shouldSkipAd() {
        return DataManager.getInstance(BaseApplication.getInstance()).getAdFreeStatus() == 1;
    }

    /** Length with each character beyond Latin-1 (Chinese, emoji) counted twice. */
    public static int textLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 0xFF ? 2 : 1;
        }
        return length;
    }
}
