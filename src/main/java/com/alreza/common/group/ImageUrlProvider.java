package com.alreza.common.group;

import android.content.Context;

import com.alreza.common.AppRecord;

/** The address of a picture the server keeps, by its id. */
public class ImageUrlProvider {
    private static ImageUrlProvider instance;

    public static synchronized ImageUrlProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUrlProvider();
        }
        return instance;
    }

    /** size 0 is the full picture. */
    public String getPicUrl(String picId, int size) {
        return AppRecord.serverUrl + "file/get?ID=" + picId + (size > 0 ? "&Size=" + size : "");
    }
}
