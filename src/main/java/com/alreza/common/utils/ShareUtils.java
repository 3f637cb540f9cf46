package com.alreza.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Shares a page to QQ (with its pictures' addresses) or to WeChat (with a thumbnail). */
public class ShareUtils {

    public static void share(Activity activity, boolean toZone, String summary, String title, ArrayList<String> imageUrls,
                             String targetUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putBoolean("zone", toZone);
        BaseApplication.getInstance().getTencent().shareToQQ(activity, params, listener);
    }

    public static void share(Context context, boolean toTimeline, String summary, String title, String targetUrl, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = title;
        message.description = summary;
        message.webpageUrl = targetUrl;
        message.thumb = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? 1 : SendMessageToWX.Req.WXSceneSession;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    /** The same as {@link #openQq}. */
    public static void openQQ(Activity activity) {
        openQq(activity);
    }

    /** A picture to a WeChat chat. */
    public static void shareImage(Activity activity, Bitmap image) {
        share(activity, false, "", "", null, image);
    }

    /** The app's QQ service chat, when QQ is installed. */
    public static void openQq(Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + com.alreza.common.AppRecord.qqAppId));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Shares a picture to QQ (toQQ) or to QQ's zone. */
    public static void shareToQQ(Activity activity, Bitmap image, boolean toQQ, IUiListener listener) {
        Bundle params = new Bundle();
        File file = save(image);
        params.putString("imageLocalUrl", file == null ? null : file.getAbsolutePath());
        params.putBoolean("zone", !toQQ);
        BaseApplication.getInstance().getTencent().shareToQQ(activity, params, listener);
    }

    /** Shares a picture to a WeChat chat or to the timeline (toTimeline). */
    public static void shareToWeChat(Activity activity, Bitmap image, boolean toTimeline) {
        WXMediaMessage message = new WXMediaMessage();
        message.thumb = image;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? 1 : SendMessageToWX.Req.WXSceneSession;
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    /** The picture kept as a file of the app, as an address other apps may read. */
    public static Uri getImageUri(Bitmap image) {
        File file = save(image);
        return file == null ? null : FileProvider.getUriForFile(BaseApplication.getInstance(), FileUtils.getFileProviderName(), file);
    }

    private static File save(Bitmap image) {
        if (image == null) {
            return null;
        }
        File file = FileUtils.getInstance().createFile("/cache/share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** A page to WeChat (a chat, or the moments when toTimeline). */
    public static void shareToWeChat(Context context, boolean toTimeline, String title, String description, String url) {
        share(context, toTimeline, description, title, url, null);
    }

    public static void shareWeb(Activity activity, boolean toTimeline, String title, String description, String url) {
        shareToWeChat(activity, toTimeline, title, description, url);
    }

    /** A page with its pictures to QQ (a chat, or QZone when toZone). */
    public static void shareToQQ(Activity activity, boolean toZone, String title, String description, ArrayList<String> imageUrls,
                                 String url, IUiListener listener) {
        share(activity, toZone, description, title, imageUrls, url, listener);
    }

    public static void shareWebWithImage(Activity activity, boolean toZone, String title, String description,
                                         ArrayList<String> imageUrls, String url, IUiListener listener) {
        shareToQQ(activity, toZone, title, description, imageUrls, url, listener);
    }

    /** A page to WeChat with the app's drawable iconRes as its picture. */
    public static void shareToWeChatWithIcon(Activity activity, boolean toTimeline, String title, String description, String url, int iconRes) {
        share(activity, toTimeline, description, title, url, BitmapFactory.decodeResource(activity.getResources(), iconRes));
    }
}
