package com.alreza.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** The signed-in user's own screen state: whether the hint on the device name row was seen (1) or not (0). */
public class UserManager {
    private static UserManager instance;
    private final SharedPreferences preferences;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {
        preferences = BaseApplication.getInstance().getSharedPreferences("user_manager", Context.MODE_PRIVATE);
    }

    public int getNameTipShown() {
        return preferences.getInt("name_tip_shown", 0);
    }

    public void setNameTipShown(int shown) {
        preferences.edit().putInt("name_tip_shown", shown).apply();
    }
}
