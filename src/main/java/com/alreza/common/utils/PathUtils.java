package com.alreza.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a picked file's address. */
public class PathUtils {
    private static final PathUtils instance = new PathUtils();

    public static PathUtils getInstance() {
        return instance;
    }

    /** Deletes the app's file at the path (under its files folder). */
    public boolean delete(String path) {
        return FileUtils.getInstance().deleteFile(path);
    }

    /** The full path of the app's file at the path. */
    public String getFilePath(String path) {
        return FileUtils.getInstance().getFile(path).getAbsolutePath();
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.error("PathUtils", e.getMessage());
        }
        return uri.getPath();
    }
}
