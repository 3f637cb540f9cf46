// Stand-in for the Mob SDK's start-up (com.mob.MobSDK): keeps the app key it was given.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
