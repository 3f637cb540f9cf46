package com.alreza.common.report.errors;

import android.content.Context;

import com.alreza.common.utils.LogUtils;

/** Reports an error the app caught (kind, code, text, extra) to the app's log. */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(int kind, int code, String text, String extra) {
        LogUtils.error("ErrorReporter", kind + "/" + code + ": " + text + (extra == null ? "" : " " + extra));
    }
}
