// Stand-in for the Mob SDK's start-up (com.mob.MobSDK): there is nothing to start for the SMS stand-in.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String key, String secret) {
    }
}
