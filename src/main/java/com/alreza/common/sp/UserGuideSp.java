package com.alreza.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** What the user's guides know of the user: the user's type (0 until one is kept). */
public class UserGuideSp {
    private static UserGuideSp instance;
    private final SharedPreferences preferences;

    public static synchronized UserGuideSp getInstance() {
        if (instance == null) {
            instance = new UserGuideSp();
        }
        return instance;
    }

    private UserGuideSp() {
        preferences = BaseApplication.getInstance().getSharedPreferences("user_guide", Context.MODE_PRIVATE);
    }

    public int getUserType() {
        return preferences.getInt("user_type", 0);
    }
}
