package com.alreza.common.utils.fun;

import android.app.Activity;

import com.alreza.common.AppRecord;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ShareUtils;

/** Shares the app: its name and page to a WeChat chat. */
public class ShareHelper {
    public void share(Activity activity) {
        String name = AppUtils.getAppName(activity);
        ShareUtils.share(activity, false, name, name, AppRecord.appendExtParams(AppRecord.serverUrl), null);
    }
}
