// Stand-in for the QQ open SDK: the token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }
}
