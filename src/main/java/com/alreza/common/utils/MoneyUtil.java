package com.alreza.common.utils;

import java.util.Locale;

/** Money as text, in yuan with two decimals. */
public class MoneyUtil {

    /** An amount in yuan. */
    public static String format(float yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    /** An amount in fen (cents), as the server gives fees. */
    public static String formatMoney(float fen) {
        return format(fen / 100f);
    }
}
