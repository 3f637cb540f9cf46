package com.alreza.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** State of the app's consent gate: whether the permission tip has been agreed to (1) or not (0). */
public class SessionState {
    private static SessionState instance;
    private final SharedPreferences preferences;

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState(BaseApplication.getInstance());
        }
        return instance;
    }

    private SessionState(Context context) {
        preferences = context.getSharedPreferences("session_state", Context.MODE_PRIVATE);
    }

    public int getPermissionTipShown() {
        return preferences.getInt("permission_tip", 0);
    }

    public void setPermissionTipShown(int shown) {
        preferences.edit().putInt("permission_tip", shown).apply();
    }

    /** 1 once the user has agreed to share a group's code, else 0. */
    public long getShareStatus() {
        return preferences.getLong("share_status", 0);
    }

    public void setShareStatus(long status) {
        preferences.edit().putLong("share_status", status).apply();
    }
}
