package com.alreza.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreza.common.base.BaseApplication;

/** What the app keeps across sign-outs: whether the VIP buy guide is on and whether it was shown. */
public class UnClearPreference {
    private final SharedPreferences preferences;

    public static UnClearPreference getInstance() {
        return new UnClearPreference();
    }

    private UnClearPreference() {
        preferences = BaseApplication.getInstance().getSharedPreferences("un_clear", Context.MODE_PRIVATE);
    }

    public boolean isGuideEnabled() {
        return preferences.getBoolean("guide_enabled", true);
    }

    public boolean getGuideShown() {
        return preferences.getBoolean("guide_shown", false);
    }

    public void markGuideShown() {
        preferences.edit().putBoolean("guide_shown", true).apply();
    }
}
