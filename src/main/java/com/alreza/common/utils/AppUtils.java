package com.alreza.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alreza.common.base.BaseApplication;

import java.util.Locale;

public class AppUtils {

    private static final String GOOGLE_SERVICES_PACKAGE = "com.google.android.gms";

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isChina() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Phone numbers (with China's code, 86) are accepted as accounts in China; elsewhere only e-mail. */
    public static boolean isPhoneMailAllowed() {
        return isChina();
    }

    /** 0: the login screen with QQ and WeChat (in China); 1: account and password. */
    public static int getLoginMode() {
        return isChina() ? 0 : 1;
    }

    /** Map mode two (Google Maps) is not offered in China. */
    public static boolean isModeTwoDisabled() {
        return isChina();
    }

    /** Map mode two needs Google Play services on the device. */
    public static boolean isModeTwoSupported() {
        try {
            BaseApplication.getInstance().getPackageManager().getPackageInfo(GOOGLE_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Google Maps can be chosen where Google Play services are on the device. */
    public static boolean isGoogleMapSupported() {
        return isModeTwoSupported();
    }

    /** The app's type: 1, the family locator app, whose device screens send the listen request themselves. */
    public static int getType() {
        return 1;
    }

    /** Whether the app may download and install a new version itself (Android lets it install packages). */
    public static boolean canDownloadDirectly() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || BaseApplication.getInstance().getPackageManager().canRequestPackageInstalls();
    }

    /** The phone's language: 0 Chinese, 1 any other (shown in English). */
    public static int getLanguageType() {
        return "zh".equals(java.util.Locale.getDefault().getLanguage()) ? 0 : 1;
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Whether the phone's location is on (any provider). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? manager.isLocationEnabled()
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The Wi-Fi network the phone is connected to, or null when Wi-Fi is off or not connected. */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null || !manager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = manager.getConnectionInfo();
        return info == null || info.getNetworkId() == -1 ? null : info;
    }

    /** The app's mode: 0, the family-locator app this build is. */
    public static int getAppMode() {
        return 0;
    }

    /** The language of the device, such as "zh" or "tr". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** How often the app was started before; nothing counts starts in this version. */
    public static int getLaunchCount() {
        return 0;
    }

    /** The app's own files need no permission from Android 10 on; before it, external storage does. */
    public static boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || BaseApplication.getInstance().checkSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** 0 in China, 1 elsewhere. */
    public static int getLocaleType() {
        return isChina() ? 0 : 1;
    }

    /** The app's page in the phone's app store. */
    public static void openAppMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
