package com.alreza.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Makes a file the app saved show in the phone's gallery. */
public class GalleryUtils {

    /** Has the media scanner add the picture (or video) at the path to the gallery. */
    public static void addToGallery(Context context, String path, boolean isVideo) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                new String[]{isVideo ? "video/mp4" : "image/jpeg"}, null);
    }
}
