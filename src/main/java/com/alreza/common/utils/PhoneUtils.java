package com.alreza.common.utils;

/** Phone numbers as the device keeps them. */
public class PhoneUtils {

    /** The number without the spaces, dashes and brackets it was typed or picked with: digits and a leading '+'. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9+]", "");
        return digits.isEmpty() ? digits : digits.charAt(0) + digits.substring(1).replace("+", "");
    }
}
