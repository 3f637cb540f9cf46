package com.alreza.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** Which guides the user has seen. */
public class UserGuideSp {
    private static UserGuideSp instance;
    private final SharedPreferences preferences;

    public static synchronized UserGuideSp getInstance() {
        if (instance == null) {
            instance = new UserGuideSp(BaseApplication.getInstance());
        }
        return instance;
    }

    private UserGuideSp(Context context) {
        preferences = context.getSharedPreferences("user_guide", Context.MODE_PRIVATE);
    }

    /** How often the chat guide was shown. */
    public int getShowCount() {
        return preferences.getInt("show_count", 0);
    }

    public void setShowCount(int count) {
        preferences.edit().putInt("show_count", count).apply();
    }
}
