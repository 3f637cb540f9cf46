// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): with no QQ user signed in it answers an error; else
// the nickname of the user a test signed in (Tencent.signIn), with no picture.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (Tencent.signedInNickname() != null) {
            try {
                listener.onComplete(new org.json.JSONObject().put("nickname", Tencent.signedInNickname()).put("figureurl_qq_2", ""));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        listener.onError(new UiError(Tencent.ERROR_NOT_SIGNED_IN, "not signed in", "no QQ session"));
    }
}
