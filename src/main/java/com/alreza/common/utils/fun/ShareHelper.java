package com.alreza.common.utils.fun;

import android.app.Activity;
import android.content.Intent;

import com.alreza.common.AppRecord;
import com.alreza.common.utils.AppUtils;

/** Shares the app (its name and the download page) through the phone's share sheet. */
public class ShareHelper {
    public void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, AppUtils.getAppName(activity) + " " + AppRecord.serverUrl);
        activity.startActivity(Intent.createChooser(intent, AppUtils.getAppName(activity)));
    }
}
