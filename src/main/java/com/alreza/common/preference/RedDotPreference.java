package com.alreza.common.preference;

import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** The red dots the app shows on its entries: the state of the VIP entry's dot (2: a promotion is on). */
public class RedDotPreference {
    private final SharedPreferences preferences;

    public static RedDotPreference getInstance() {
        return new RedDotPreference();
    }

    private RedDotPreference() {
        preferences = BaseApplication.getInstance().getSharedPreferences("red_dot", android.content.Context.MODE_PRIVATE);
    }

    public int getRedDotState() {
        return preferences.getInt("red_dot_state", 0);
    }
}
