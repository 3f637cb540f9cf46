package com.alreza.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user as the app keeps it: the account last used and who it is. */
public class UserPreference {
    private static UserPreference instance;
    private final SharedPreferences preferences;

    public static synchronized UserPreference getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreference(context.getApplicationContext());
        }
        return instance;
    }

    private UserPreference(Context context) {
        preferences = context.getSharedPreferences("user_preference", Context.MODE_PRIVATE);
    }

    public String getAccount() {
        return preferences.getString("account", "");
    }

    public void setAccount(String account) {
        preferences.edit().putString("account", account).apply();
    }

    public String userId() {
        return preferences.getString("user_id", "");
    }

    public String userName() {
        return preferences.getString("user_name", "");
    }

    public void setUser(String userId, String userName) {
        preferences.edit().putString("user_id", userId).putString("user_name", userName).apply();
    }

    public String getUID() {
        return userId();
    }

    public String getName() {
        return userName();
    }

    public String getTag() {
        return preferences.getString("user_tag", "");
    }

    public String getWID() {
        return preferences.getString("user_wid", "");
    }

    public String getImgID() {
        return preferences.getString("user_img_id", "");
    }

    public String getSIM() {
        return preferences.getString("user_sim", "");
    }

    public int getVIP() {
        return preferences.getInt("user_vip", 0);
    }

    /** Keeps the user's profile as the server last gave it. */
    public void setProfile(String name, String tag, String wid, String imgId, String sim) {
        preferences.edit().putString("user_name", name).putString("user_tag", tag).putString("user_wid", wid)
                .putString("user_img_id", imgId).putString("user_sim", sim).apply();
    }

    public void setVIP(int vip) {
        preferences.edit().putInt("user_vip", vip).apply();
    }

    /** Whether a share of the user's location changed since the user last opened the share management. */
    public boolean hasShareBadge() {
        return preferences.getBoolean("share_badge", false);
    }

    public void setShareBadge(boolean badge) {
        preferences.edit().putBoolean("share_badge", badge).apply();
    }

    public String userTag() {
        return preferences.getString("user_tag", "");
    }

    public String wid() {
        return preferences.getString("user_wid", "");
    }

    public String imgId() {
        return preferences.getString("user_img_id", "");
    }

    public String sim() {
        return preferences.getString("user_sim", "");
    }

    public int vip() {
        return preferences.getInt("user_vip", 0);
    }
}
