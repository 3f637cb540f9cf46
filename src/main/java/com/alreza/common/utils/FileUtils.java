package com.alreza.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;

import java.io.File;
import java.io.IOException;

/** The app's own files: paths such as "/cache/x.jpg" lie under the app's files folder, shared through its FileProvider. */
public class FileUtils {
    private static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    /** The folder that pictures the user saves go to: a folder named by the app's package under the shared Pictures folder. */
    public static String getSaveDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppRecord.packageName);
        return dir.getAbsolutePath();
    }

    /** The folder of the photos the app takes with the camera. */
    public static File getPhotoDir() {
        return new File(BaseApplication.getInstance().getFilesDir(), "photo");
    }

    /** The folder photos are saved to (the save folder), made if missing. */
    public static String getImageDir() {
        File dir = new File(getSaveDir());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new file name from the time now, with the given ending (".jpg"). */
    public static String createFileName(String suffix) {
        return new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", java.util.Locale.US).format(new java.util.Date()) + suffix;
    }

    /** The authority of the app's FileProvider (declared in the manifest). */
    public static String getFileProviderName() {
        return BaseApplication.getInstance().getPackageName() + ".fileprovider";
    }

    /** Where the app's downloads (a new version's APK) go: a folder under the app's files, shared through its FileProvider. */
    public static String getDownloadDir() {
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getFileProviderAuthority() {
        return getFileProviderName();
    }

    /** The file at the path, made empty and with its folders in place; null where it cannot be made. */
    public File createFile(String path) {
        File file = new File(BaseApplication.getInstance().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try {
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.error("FileUtils", "cannot create " + file, e);
        }
        return file;
    }

    /** The file at the path (under the app's files folder); it need not exist. */
    public File getFile(String path) {
        return new File(BaseApplication.getInstance().getFilesDir(), path);
    }

    public boolean exists(String path) {
        return getFile(path).exists();
    }

    /** The authority of the app's FileProvider. */
    public static String getAuthority() {
        return getFileProviderName();
    }

    public boolean deleteFile(String path) {
        return new File(BaseApplication.getInstance().getFilesDir(), path).delete();
    }

    /** The file path behind a file: or media content: address; null where it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                LogUtils.error("FileUtils", "no path for " + uri, e);
            }
        }
        return null;
    }

    /** The text of a file the app ships in its assets, or "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try (java.io.InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static File getFileIfExists(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /** A copy of the content behind the address in the app's cache (a file address is the file itself). */
    public static File getFileFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getFileIfExists(uri.getPath());
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            LogUtils.error("FileUtils", "cannot read " + uri, e);
            return null;
        }
    }

}
