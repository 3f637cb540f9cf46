package com.alreza.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** The user's settings kept on the phone: whether the BLE tags are scanned (5 on, 4 off). */
public class UserSettingSP {
    private static UserSettingSP instance;
    private final SharedPreferences preferences;

    public static synchronized UserSettingSP getInstance() {
        if (instance == null) {
            instance = new UserSettingSP(BaseApplication.getInstance());
        }
        return instance;
    }

    private UserSettingSP(Context context) {
        preferences = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
    }

    public int getBleScanType() {
        return preferences.getInt("ble_scan_type", 4);
    }

    public void setBleScanType(int type) {
        preferences.edit().putInt("ble_scan_type", type).apply();
    }
}
