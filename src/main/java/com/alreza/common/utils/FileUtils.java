package com.alreza.common.utils;

import android.os.Environment;

import com.alreza.common.AppRecord;

import java.io.File;

/** Where the app keeps its files. */
public class FileUtils {

    /** The folder that pictures the user saves go to: a folder named by the app's package under the shared Pictures folder. */
    public static String getSaveDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppRecord.packageName);
        return dir.getAbsolutePath();
    }
}
