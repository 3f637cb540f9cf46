package com.alreza.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidationUtils {
    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text.trim()).matches();
    }

    /** A landline number: area code (0 and 2 or 3 digits), then 7 or 8 digits. */
    public static boolean isTelNumber(String text) {
        return !TextUtils.isEmpty(text) && text.trim().matches("^0\\d{2,3}-?\\d{7,8}$");
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }
}
