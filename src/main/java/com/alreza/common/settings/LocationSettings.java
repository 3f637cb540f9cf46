package com.alreza.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** Whether the user has seen the "new" marks of the location frequency and white-list settings (1: seen). */
public class LocationSettings {
    private static final LocationSettings instance = new LocationSettings();

    public static LocationSettings getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getAppContext().getSharedPreferences("location_settings", Context.MODE_PRIVATE);
    }

    public int getFreqTipState() {
        return preferences().getInt("freq_tip", 0);
    }

    public void setFreqTipState(int state) {
        preferences().edit().putInt("freq_tip", state).apply();
    }

    public int getWhiteListTipState() {
        return preferences().getInt("white_list_tip", 0);
    }

    public void setWhiteListTipState(int state) {
        preferences().edit().putInt("white_list_tip", state).apply();
    }
}
