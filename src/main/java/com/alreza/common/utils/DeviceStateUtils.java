package com.alreza.common.utils;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.manager.DataManager;

/** What the device and the account allow at start. */
public class DeviceStateUtils {

    /** The start shows no ad to a user who holds the ad-free VIP. */
    public static boolean shouldSkipAd() {
        return DataManager.getInstance(BaseApplication.getInstance()).getAdFreeStatus() == 1;
    }
}
