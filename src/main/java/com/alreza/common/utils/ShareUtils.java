package com.alreza.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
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

    public static void share(Activity activity, boolean toTimeline, String summary, String title, String targetUrl, Bitmap thumb) {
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

    /** Opens a QQ chat with the app's service; without QQ on the phone, says so. */
    public static void openQQ(Activity activity) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + AppRecord.qqAppId)));
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show(activity, activity.getString(com.alreza.common.R.string.tip_qq_not_installed));
        }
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
}
