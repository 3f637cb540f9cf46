package com.alreza.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.model.vip.AdPromotionModel;
import com.alreza.common.preference.UserPreference;

/** The app's kept data beside the account: first-launch flag and the third-party sign-in details. */
public class DataManager {
    private static DataManager instance;
    private final SharedPreferences preferences;
    private final Context context;

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    private DataManager(Context context) {
        preferences = context.getSharedPreferences("data_manager", Context.MODE_PRIVATE);
        this.context = context;
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getFirstLaunchFlag() {
        return get("first_launch");
    }

    public void setFirstLaunchFlag(String flag) {
        put("first_launch", flag);
    }

    public String getOpenID() {
        return get("open_id");
    }

    public void setOpenID(String openId) {
        put("open_id", openId);
    }

    public String getOpenSrcID() {
        return get("open_src_id");
    }

    public void setOpenSrcID(String openSrcId) {
        put("open_src_id", openSrcId);
    }

    public String getUnionID() {
        return get("union_id");
    }

    public void setUnionID(String unionId) {
        put("union_id", unionId);
    }

    public String getNickname() {
        return get("nickname");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public String getHeadImgUrl() {
        return get("head_img_url");
    }

    public void setHeadImgUrl(String url) {
        put("head_img_url", url);
    }

    /** The user's own phone number: the account they signed in with (a mail account matches no number). */
    public String getPhoneNumber() {
        return UserPreference.getInstance(context).getAccount();
    }

    /** 1 when the user holds VIP, as the server last reported it. */
    public int getVipStatus() {
        return preferences.getInt("vip_status", 0);
    }

    public void setVipStatus(int status) {
        preferences.edit().putInt("vip_status", status).apply();
    }

    /** 1 when the user holds the ad-free VIP, as the server last reported it. */
    public int getAdFreeStatus() {
        return preferences.getInt("ad_free_status", 0);
    }

    public void setAdFreeStatus(int status) {
        preferences.edit().putInt("ad_free_status", status).apply();
    }

    /** Until when the ad-free VIP holds. */
    public String getAdFreeInfo() {
        return get("ad_free_info");
    }

    /** The user's picture. */
    public String getAvatar() {
        return getHeadImgUrl();
    }

    /** The promotion on VIP that the server announced, if any. */
    public AdPromotionModel getAdPromotion() {
        return com.alibaba.fastjson.JSON.parseObject(preferences.getString("ad_promotion", null), AdPromotionModel.class);
    }

    /** Whether the account gets the extended VIP privileges. */
    public boolean isExtendedVip() {
        return preferences.getBoolean("extended_vip", false);
    }

    /** Whether the user took the update that the version dialog offered. */
    public void setUpdateAccepted(boolean accepted) {
        preferences.edit().putBoolean("update_accepted", accepted).apply();
    }
}
