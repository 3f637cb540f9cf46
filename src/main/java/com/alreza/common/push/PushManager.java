package com.alreza.common.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.group.MessageController;
import com.alreza.common.utils.RouteUtil;

import org.json.JSONObject;

/**
 * Ties push messages to the app: a message asks for the user's messages again, a pass-through one (which the push
 * service does not show) is shown as a notice, and an opened notice opens its page (WebUrl) or the main screen.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    private String pushToken;
    private int pushPlatform;

    public static PushManager getInstance() {
        return instance;
    }

    public void onLogin() {
    }

    /** The Xiaomi push stand-in needs no registration: its messages reach MiPushReceiver as they come. */
    public void register() {
    }

    public void start() {
    }

    /** The device's token at the push service (platform 1: Xiaomi). */
    public void updatePushToken(String token, int platform) {
        pushToken = token;
        pushPlatform = platform;
    }

    public void handleMessage(String content, int type, String id, int contentType, boolean passThrough, JSONObject extra) {
        Context context = BaseApplication.getInstance();
        MessageController.getInstance(context).requestMessages(null);
        if (!passThrough) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = AppRecord.packageName + "_push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.ctrl_notification),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notice = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id == null ? type : id.hashCode(), pageOf(extra),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(id == null ? type : id.hashCode(), notice);
    }

    public void handleNotificationOpened(int type, String id, int contentType, JSONObject extra) {
        BaseApplication.getInstance().startActivity(pageOf(extra));
    }

    /** The page a notice leads to: its web page where it names one, otherwise the main screen. */
    private Intent pageOf(JSONObject extra) {
        Context context = BaseApplication.getInstance();
        String url = extra == null ? "" : extra.optString("WebUrl");
        Intent intent = TextUtils.isEmpty(url)
                ? new Intent(context, RouteUtil.classForPath("/main/page"))
                : new Intent(context, RouteUtil.classForName("com.alreza.discovery.ui.web.WebViewActivity"))
                        .putExtra("title", extra.optString("WebTitle")).putExtra("loadUrl", url);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
