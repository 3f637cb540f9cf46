package com.alreza.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the API server's session cookie across starts. */
public class CookieStore {
    private static CookieStore instance;
    private final SharedPreferences preferences;

    public static synchronized CookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new CookieStore(context.getApplicationContext());
        }
        return instance;
    }

    private CookieStore(Context context) {
        preferences = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
    }

    public String getCookie() {
        return preferences.getString("session", "");
    }

    public void setCookie(String cookie) {
        preferences.edit().putString("session", cookie).apply();
    }

    public void clear() {
        preferences.edit().remove("session").apply();
    }
}
