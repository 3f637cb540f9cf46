// Stand-in for the Juphoon cloud SDK's client (com.juphoon.cloud.JCClient), which needs Juphoon's servers: it
// is created with an app key and logs an account in and out, reporting both through its callback on the main
// thread. Any non-empty user id and password log in; an empty one is refused as the server would.
package com.juphoon.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class JCClient {
    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;

    public static final int REASON_NONE = 0;
    public static final int REASON_AUTH = 1;

    public static class CreateParam {
        public CreateParam(Context context) {
        }
    }

    public static class LoginParam {
    }

    private static JCClient instance;
    static final Handler main = new Handler(Looper.getMainLooper());

    final Context context;
    private final JCClientCallback callback;
    private int state;

    private JCClient(Context context, String appKey, JCClientCallback callback) {
        this.context = context;
        this.callback = callback;
        state = TextUtils.isEmpty(appKey) ? STATE_NOT_INIT : STATE_IDLE;
    }

    public static JCClient create(Context context, String appKey, JCClientCallback callback, CreateParam param) {
        instance = new JCClient(context, appKey, callback);
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public int getState() {
        return state;
    }

    public LoginParam getLoginParam() {
        return new LoginParam();
    }

    /** False when the client is not idle; else the result comes through onLogin. */
    public boolean login(String userId, String password, LoginParam param) {
        if (state != STATE_IDLE) {
            return false;
        }
        setState(STATE_LOGINING);
        main.post(() -> {
            boolean ok = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password);
            setState(ok ? STATE_LOGINED : STATE_IDLE);
            callback.onLogin(ok, ok ? REASON_NONE : REASON_AUTH);
        });
        return true;
    }

    public boolean logout() {
        if (state != STATE_LOGINED) {
            return false;
        }
        setState(STATE_IDLE);
        main.post(() -> callback.onLogout(REASON_NONE));
        return true;
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        main.post(() -> callback.onClientStateChange(newState, old));
    }
}
