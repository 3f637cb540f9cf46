// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). There is no QQ client on this device: a login or a
// share is answered with an error ("not signed in"), and no session is ever made, unless a test's own call,
// signIn(openId, nickname), has a QQ user signed in: a login then answers with that user's token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_NOT_SIGNED_IN = -6;

    private final QQToken token = new QQToken();
    private static volatile String[] signedIn;

    /** For tests only: the QQ user (openId, nickname) signed in on this device; null for none. */
    public static void signIn(String openId, String nickname) {
        signedIn = openId == null ? null : new String[]{openId, nickname};
    }

    /** The nickname of the QQ user a test signed in, or null. */
    public static String signedInNickname() {
        String[] user = signedIn;
        return user == null ? null : user[1];
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** Answered on the main thread once the caller's click is done, as QQ's answer comes back after its screen. */
    public int login(Activity activity, String scope, IUiListener listener) {
        String[] user = signedIn;
        if (user != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    listener.onComplete(new org.json.JSONObject().put("openid", user[0]).put("access_token", "qq-" + user[0])
                            .put("expires_in", "7776000"));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
            return 0;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in", "no QQ client on this device")));
        return ERROR_NOT_SIGNED_IN;
    }

    public void logout(Context context) {
        token.setAccessToken(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_NOT_SIGNED_IN, "not signed in", "no QQ client on this device"));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
