package com.alreza.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The app's build record: identity, keys and switches that the Application fills in at start, and the
 * addresses of the API server and of the web pages the app opens.
 */
public class AppRecord {

    public static boolean debugMode;
    /** The map settings' two switches (route and walking), as the map setting screen last set them. */
    public static boolean mapRouteEnabled;
    public static boolean mapWalkEnabled;
    public static String appCode;
    public static int channelFlags;
    public static int versionCode;
    public static String pushAppKey;
    public static String pushSecret;
    public static String umengAppKey;
    public static String wechatAppId;
    public static String wxAppSecret;
    public static String sinaAppId;
    public static String qqAppId;
    public static String jpushAppKey;
    public static String mobAppKey;
    public static String mobAppSecret;
    public static String bugTrackerKey;
    public static String shareKey;
    /** On: SMS codes go through the SMS SDK; off: the API server sends them. */
    public static boolean smsSdkEnabled;
    public static String packageName;
    public static String weiboAppId;
    public static int platformId;
    public static String appVersion;
    /** The server's region code; "WT" servers keep no stealth settings. */
    public static String serverCode;
    /** Set while a chat screen is open. */
    public static boolean chatScreenOpen;
    /** Feature switches of the build; 0x10: the VIP near range and badges. */
    public static int featureFlags;

    /** The API server's base address, ending in '/': the system property xiaojian.api.url, if set. */
    public static String serverUrl = System.getProperty("xiaojian.api.url", "https://app.vendor.example/");

    public static String protocolUrl = serverUrl + "page/protocol.html";
    public static String privacyUrl = serverUrl + "page/privacy.html";
    public static String helpUrl = serverUrl + "page/help.html";
    /** A picture the server keeps, by its id (appended). */
    public static String IMAGE_URL = serverUrl + "device/image?ImgID=";
    public static String faqUrl = serverUrl + "page/faq.html";
    public static String vipDisclaimerUrl = serverUrl + "page/vip.html";
    public static String videoServicesUrl = serverUrl + "page/videoServices.html";

    /** Adds the app's identity to a page address, so the page can tell which app and language asks. */
    public static String appendExtParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("app", appCode)
                .appendQueryParameter("platform", String.valueOf(platformId))
                .appendQueryParameter("lang", java.util.Locale.getDefault().getLanguage())
                .build().toString();
    }

    /** Where a page is shared to: WeChat chat or timeline, QQ, QQ zone, or another app; or what an account binds. */
    public enum MEDIA_TYPE {
        MEDIA_WEIXIN, MEDIA_WEIXINSHAR, MEDIA_QQ, MEDIA_QZONE, MEDIA_SEND, MEDIA_SIM, MEDIA_MAIL
    }
}
