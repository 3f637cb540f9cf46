package com.alreza.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class DownloadUtils {

    /** Hands the file at the address to the system's download manager; it shows in the notifications. */
    public static long download(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
