package com.alreza.common.push;

/**
 * Ties push messages to the signed-in user. The push service (Xiaomi) is not part of this build, so there is
 * nothing to bind on login.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void onLogin() {
    }

    public void register() {
    }

    public void start() {
    }
}
