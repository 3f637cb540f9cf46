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

    /** The user's type as the guides know it (0 until one is kept). */
    public int getUserType() {
        return preferences.getInt("user_type", 0);
    }

    /** 1 once the user asked not to see the listen guide again (likewise the others). */
    public void setListenGuide(int seen) {
        preferences.edit().putInt("listen_guide", seen).apply();
    }

    public void setShareLocationGuide(int seen) {
        preferences.edit().putInt("share_location_guide", seen).apply();
    }

    public void setCameraGuide(int seen) {
        preferences.edit().putInt("camera_guide", seen).apply();
    }

    public void setVideoGuide(int seen) {
        preferences.edit().putInt("video_guide", seen).apply();
    }

    /** 1: the BLE anti-lost guide is not to be shown again. */
    public void setBleLostGuideState(int state) {
        preferences.edit().putInt("ble_lost_guide", state).apply();
    }
}
