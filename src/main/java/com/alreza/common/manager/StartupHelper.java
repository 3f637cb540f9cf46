package com.alreza.common.manager;

import android.app.Application;

import com.alreza.common.preference.UserPreference;

/** What the app prepares once its start screen is up: the kept account and session, read ahead. */
public class StartupHelper {
    public static void init(Application application) {
        UserPreference.getInstance(application);
        SessionState.getInstance();
    }
}
