package com.alreza.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Which first uses of the map's functions the user has made (counted once each). */
public class FunPointSP {
    private static FunPointSP instance;
    private final SharedPreferences preferences;

    public static synchronized FunPointSP getInstance(Context context) {
        if (instance == null) {
            instance = new FunPointSP(context.getApplicationContext());
        }
        return instance;
    }

    private FunPointSP(Context context) {
        preferences = context.getSharedPreferences("fun_point", Context.MODE_PRIVATE);
    }

    /** Whether the user has not yet seen a group with someone besides themselves. */
    public boolean isSocialFirst() {
        return preferences.getBoolean("social_first", true);
    }

    public void setSocialFirstDone() {
        preferences.edit().putBoolean("social_first", false).apply();
    }
}
