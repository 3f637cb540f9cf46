package com.alreza.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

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

    /** The signed-in user as the chat screens show them. */
    public String getUid() {
        return UserPreference.getInstance(context).userId();
    }

    public String getName() {
        return UserPreference.getInstance(context).userName();
    }

    public String getMyUserName() {
        return getName();
    }

    public String getTag() {
        return UserPreference.getInstance(context).userTag();
    }

    public String getWid() {
        return UserPreference.getInstance(context).wid();
    }

    public String getImgId() {
        return UserPreference.getInstance(context).imgId();
    }

    public String getAvatar() {
        return getImgId();
    }

    public String getSim() {
        return UserPreference.getInstance(context).sim();
    }

    public int getVip() {
        return UserPreference.getInstance(context).vip();
    }

    public String getId() {
        return getUid();
    }

    public String getUserName() {
        return getName();
    }

    public String getImgID() {
        return getImgId();
    }

    public String getImageId() {
        return getImgId();
    }
}
