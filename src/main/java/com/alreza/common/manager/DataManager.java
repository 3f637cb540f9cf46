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

    /** How the user logged in: "1" with account and password, else the quick-login type. */
    public String getLoginType() {
        return get("login_type");
    }

    public void setLoginType(String type) {
        put("login_type", type);
    }

    /** Keep what the account has bound, as the server last said (AccountHelper.queryBindInfo); read by isSimBound() etc. */
    public void setSimBound(boolean bound) {
        preferences.edit().putBoolean("sim_bound", bound).apply();
    }

    public void setQqBound(boolean bound) {
        preferences.edit().putBoolean("qq_bound", bound).apply();
    }

    public void setWxBound(boolean bound) {
        preferences.edit().putBoolean("wx_bound", bound).apply();
    }

    public void setMailBound(boolean bound) {
        preferences.edit().putBoolean("mail_bound", bound).apply();
    }

    /** Whether the user is a tourist: signed in without a bound phone or mail. */
    public void setTourist(boolean tourist) {
        preferences.edit().putBoolean("tourist", tourist).apply();
    }

    /** The location frequency (minutes) last set on the server; 0 when none was. */
    public int getUptime() {
        return preferences.getInt("uptime", 0);
    }

    public void setUptime(int minutes) {
        preferences.edit().putInt("uptime", minutes).apply();
    }

    public String getFirstLaunchFlag() {
        return get("first_launch");
    }

    public void setFirstLaunchFlag(String flag) {
        put("first_launch", flag);
    }

    /** The daily step goal the user chose; 0 when none was. */
    public int getFootTarget() {
        return preferences.getInt("foot_target", 0);
    }

    public void setFootTarget(int steps) {
        preferences.edit().putInt("foot_target", steps).apply();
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

    /** The signed-in user's id and name (kept by the login, see {@link UserPreference}). */
    public String getUid() {
        return UserPreference.getInstance(context).userId();
    }

    public String getUserName() {
        return UserPreference.getInstance(context).userName();
    }

    /** The signed-in user's picture id; the login keeps none, so empty. */
    public String getAvatarId() {
        return get("avatar_id");
    }

    /** The phone's last known position (0, 0 before it was located), kept by {@link #setLocation}. */
    public double getLatitude() {
        return Double.longBitsToDouble(preferences.getLong("latitude", 0));
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong("longitude", 0));
    }

    public void setLocation(double latitude, double longitude) {
        preferences.edit().putLong("latitude", Double.doubleToLongBits(latitude))
                .putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }

    public String getUserId() {
        return UserPreference.getInstance(context).userId();
    }

    /** The address of the user's avatar. */
    public String getAvatarUrl() {
        return get("avatar_url");
    }

    public void setAvatarUrl(String url) {
        put("avatar_url", url);
    }

    /** The user's signature; null when none was ever set. */
    public String getSignature() {
        return preferences.getString("signature", null);
    }

    public void setSignature(String signature) {
        put("signature", signature);
    }

    /** 0 not set, 1 male, 2 female. */
    public int getSex() {
        return preferences.getInt("sex", 0);
    }

    public void setSex(int sex) {
        preferences.edit().putInt("sex", sex).apply();
    }

    /** yyyy-MM-dd, or empty. */
    public String getBirthday() {
        return get("birthday");
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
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

    /** The phone's last known place: its name and its detail; the locating keeps its whole address as the name. */
    public String getLocationName() {
        return preferences.getString("location_name", "");
    }

    public String getLocationDetail() {
        return preferences.getString("location_detail", "");
    }

    public void setLocation(String name, String detail) {
        preferences.edit().putString("location_name", name).putString("location_detail", detail).apply();
    }

    public String getId() {
        return getUid();
    }

    public String getImgID() {
        return getImgId();
    }

    public String getImageId() {
        return getImgId();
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

    /** The user's VIP level: 1 with VIP (the status the server last reported), else 0. */
    public int getVipLevel() {
        return getVipStatus();
    }

    /** The address of the phone's last position. */
    public com.alreza.common.model.UserLocation getAddress() {
        com.alreza.common.model.UserLocation address = new com.alreza.common.model.UserLocation(getLatitude(), getLongitude());
        address.setFAddr(get("address"));
        return address;
    }

    /** When the phone was last located ("yyyy-MM-dd HH:mm:ss"), empty before. */
    public String getLocationTime() {
        return get("location_time");
    }

    /** Keeps where the phone was located, its address and when. */
    public void setLocation(double latitude, double longitude, String address, String time) {
        setLocation(latitude, longitude);
        put("address", address);
        put("location_time", time);
        setLocation(address, "");
    }

    /** Whether the phone has the system pages the white-list setting opens (battery optimisation: Android 6 on). */
    public boolean isWhiteListSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    /** Whether a phone number, QQ, WeChat or mail is bound to the account. */
    public boolean isSimBound() {
        return preferences.getBoolean("sim_bound", false);
    }

    public boolean isQqBound() {
        return preferences.getBoolean("qq_bound", false);
    }

    public boolean isWxBound() {
        return preferences.getBoolean("wx_bound", false);
    }

    public boolean isMailBound() {
        return preferences.getBoolean("mail_bound", false);
    }
}
