package com.alreza.common.utils;

/** Text measures of the device's input. */
public class DeviceStateUtils {
    /** Length with each character beyond Latin-1 (Chinese, emoji) counted twice. */
    public static int textLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 0xFF ? 2 : 1;
        }
        return length;
    }
}
