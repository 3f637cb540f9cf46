package com.alreza.common.group.account;

import android.content.Context;
import android.text.TextUtils;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.listener.GroupListener;
import com.alreza.common.manager.DataManager;
import com.alreza.common.model.sign.SignModel;
import com.alreza.common.model.user.LoginInfo;
import com.alreza.common.group.listener.StateListener;
import com.alreza.common.model.user.MeInfo;
import com.alreza.common.network.http.RefusalCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.preference.UserPreference;
import com.alreza.common.storage.CookieStore;
import com.alreza.common.utils.HashUtils;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;

/**
 * The user's account: registration, login (password or QQ/WeChat), password reset and the session that a
 * login leaves. Passwords leave the device only as their MD5 hex.
 */
public class AccountHelper {
    private static final String SESSION_COOKIE = "myDB";
    private static AccountHelper instance;

    private final ApiClient apiClient;
    private final CookieStore cookieStore;
    private final UserPreference userPreference;
    private final DataManager dataManager;
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /** How the phone is located: 1 normally, 4 while a guard session runs. */
    private int mode = 1;
    private final List<GroupListener> bindListeners = new ArrayList<>();

    public static synchronized AccountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AccountHelper(Context context) {
        apiClient = ApiClient.getInstance(context);
        cookieStore = CookieStore.getInstance(context);
        userPreference = UserPreference.getInstance(context);
        dataManager = DataManager.getInstance(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void addListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Tells the listeners of a change in locating (2: a new position is kept). */
    public void notifyStateChanged(int state) {
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(cookieStore.getCookie()) && !TextUtils.isEmpty(userPreference.userId());
    }

    public SimpleFuture<JSONObject> login(String account, String password, ResponseCallback<LoginInfo> callback) {
        return apiClient.post("user/login", LoginInfo.class, new SessionCallback(account, "1", callback),
                "account", account, "password", hash(password));
    }

    /** Sets how often (minutes) the user's position is located; kept here once the server has it. */
    public SimpleFuture<JSONObject> modifyUptime(int minutes, ResponseCallback<JSONObject> callback) {
        return apiClient.post("user/modifyUptime", JSONObject.class, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONObject data, String msgId, String msg) {
                dataManager.setUptime(minutes);
                callback.onSuccess(e, response, status, data, msgId, msg);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
                callback.onFailure(e, response, status, errorMsg, errorCode, rawResponse);
            }
        }, "Time", minutes);
    }

    /** Changes the logged-in user's password; the server checks the old one. Each flag says whether that password is hashed first. */
    public void modifyPassword(String oldPassword, boolean hashOld, String newPassword, boolean hashNew, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/modifyPassword", JSONObject.class, callback,
                "oldPassword", hashOld ? hash(oldPassword) : oldPassword, "password", hashNew ? hash(newPassword) : newPassword);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public SimpleFuture loginQuick(String openId, String openSrcId, String unionId, String type, String headImgUrl,
                                   String nickname, ResponseCallback<LoginInfo> callback) {
        return apiClient.post("user/loginQuick", LoginInfo.class, new SessionCallback(null, type, new RefusalCallback<>(callback)),
                "openId", openId, "openSrcId", openSrcId, "unionId", unionId, "type", type,
                "headImgUrl", headImgUrl, "nickname", nickname);
    }

    /** Forgets the session and the user kept on this phone. */
    public void clearSession() {
        cookieStore.clear();
        userPreference.setUser("", "");
    }

    /** Ends the session on the server. */
    public void logout(ResponseCallback<JSONObject> callback) {
        apiClient.post("user/logout", JSONObject.class, callback);
    }

    /** Deletes the user's account on the server. */
    public void cancelAccount(ResponseCallback<JSONObject> callback) {
        apiClient.post("user/cancel", JSONObject.class, callback);
    }

    public void checkAccountExists(String account, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/checkAccount", JSONObject.class, callback, "account", account);
    }

    /** The server sends the code to the phone (when the SMS SDK is not used). */
    public void sendPhoneVerifyCode(String phone, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/sendCode", JSONObject.class, callback, "account", phone, "type", "phone");
    }

    public void sendMailVerifyCode(String mail, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/sendCode", JSONObject.class, callback, "account", mail, "type", "mail");
    }

    public SimpleFuture<JSONObject> registerByPhone(String phone, String password, String nickname, int sex, String birthday, String code,
                                ResponseCallback<LoginInfo> callback) {
        return register(phone, "phone", password, nickname, sex, birthday, code, callback);
    }

    public void registerByMail(String mail, String password, String nickname, int sex, String birthday, String code,
                               ResponseCallback<LoginInfo> callback) {
        register(mail, "mail", password, nickname, sex, birthday, code, callback);
    }

    private SimpleFuture<JSONObject> register(String account, String type, String password, String nickname, int sex, String birthday,
                          String code, ResponseCallback<LoginInfo> callback) {
        return apiClient.post("user/register", LoginInfo.class, new SessionCallback(account, "1", callback),
                "account", account, "type", type, "password", hash(password), "nickname", nickname,
                "sex", sex, "birthday", birthday, "code", code);
    }

    /** Either the phone (verified by the SMS SDK) or the mail with the code the server sent is given. */
    public void resetPassword(String phone, String newPassword, String mail, String code, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/resetPassword", JSONObject.class, callback,
                "phone", phone, "mail", mail, "password", hash(newPassword), "code", code);
    }

    public void addListener(GroupListener listener) {
        if (!bindListeners.contains(listener)) {
            bindListeners.add(listener);
        }
    }

    public void removeListener(GroupListener listener) {
        bindListeners.remove(listener);
    }

    /** Asks what the account has bound (SIM, Mail, QQ, WX), keeps it in DataManager and tells the listeners (its callers hand no callback). */
    public void queryBindInfo(ResponseCallback<JSONObject> callback) {
        apiClient.post("user/bindInfo", JSONObject.class, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, JSONObject data, String msgId, String msg) {
                dataManager.setSimBound(!TextUtils.isEmpty(data.optString("SIM")));
                dataManager.setMailBound(!TextUtils.isEmpty(data.optString("Mail")));
                dataManager.setQqBound(data.optInt("QQ") == 1);
                dataManager.setWxBound(data.optInt("WX") == 1);
                for (GroupListener listener : new ArrayList<>(bindListeners)) {
                    listener.onBindInfoUpdated();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
                for (GroupListener listener : new ArrayList<>(bindListeners)) {
                    listener.onFailed();
                }
            }
        });
    }

    /** After a bind or unbind: the bind information is asked for again. */
    public void updateAccount() {
        queryBindInfo(null);
    }

    /** Binds the phone to the user; the code is empty when the SMS SDK has checked it. The password becomes the account's. */
    public void bindPhone(String phone, String uid, String password, String code, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/bindPhone", JSONObject.class, callback, "SIM", phone, "UID", uid, "password", hash(password), "code", code);
    }

    /** Binds the mail address with the code the server sent to it. */
    public void bindMail(String mail, String uid, String password, String code, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/bindMail", JSONObject.class, callback, "Mail", mail, "UID", uid, "password", hash(password), "code", code);
    }

    public void bindQq(String openId, String signature, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/bindQQ", JSONObject.class, callback, "openId", openId, "sign", signature);
    }

    public void bindWeixin(String openId, String signature, String unionId, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/bindWX", JSONObject.class, callback, "openId", openId, "sign", signature, "unionId", unionId);
    }

    /** Unbinds 1 the phone, 2 WeChat, 3 QQ or 4 the mail; Data's status 0 says it was done, desc says why not. */
    public void unbind(int type, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/unbind", JSONObject.class, callback, "Type", type);
    }

    /** Looks up users and devices by phone, mail or id, for adding one to the group gid. */
    public <T> void searchUser(String gid, String phoneOrId, Class<T> resultType, ResponseCallback<T> callback) {
        apiClient.post("user/search", resultType, callback, "GID", gid, "Key", phoneOrId);
    }

    /** Sends the phone book's numbers (comma-separated); Data's "data" lists the registered users among them. */
    public void uploadContacts(String gid, String phones, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/uploadContacts", JSONObject.class, callback, "GID", gid, "SIM", phones);
    }

    /** Signs in for today (once a day); Data holds the coins added, the balance and the days in a row. */
    public void signIn(ResponseCallback<SignModel.ScoreModel> callback) {
        apiClient.post("user/sign", SignModel.ScoreModel.class, callback);
    }

    /** The user's coins (Score) and days signed in a row (Contius). */
    public void getScore(ResponseCallback<SignModel.ScoreModel> callback) {
        apiClient.post("user/score", SignModel.ScoreModel.class, callback);
    }

    /** The goods that coins can be exchanged for in the sign centre. */
    public void getChangeList(ResponseCallback<SignModel.ChangeListModel> callback) {
        apiClient.post("user/changeList", SignModel.ChangeListModel.class, callback);
    }

    /** Exchanges coins for the good changeId; refused when the coins are too few. */
    public void exchange(String changeId, ResponseCallback<JSONObject> callback) {
        apiClient.post("user/exchange", JSONObject.class, callback, "ChangeID", changeId);
    }

    /** The user's profile as the server keeps it (Name, Sex: 0 unset, 1 male, 2 female, BD yyyy-MM-dd, ImgID...). */
    public void getUserInfo(ResponseCallback<MeInfo> callback) {
        apiClient.post("user/info", MeInfo.class, callback);
    }

    public void setNickname(String nickname, ResponseCallback<String> callback) {
        apiClient.post("user/setInfo", String.class, callback, "Name", nickname);
    }

    public void setSignature(String signature, ResponseCallback<String> callback) {
        apiClient.post("user/setInfo", String.class, callback, "Sign", signature);
    }

    public void setSex(int sex, ResponseCallback<String> callback) {
        apiClient.post("user/setInfo", String.class, callback, "Sex", sex);
    }

    public void setBirthday(String birthday, ResponseCallback<String> callback) {
        apiClient.post("user/setInfo", String.class, callback, "BD", birthday);
    }

    private static String hash(String password) {
        return HashUtils.encode(HashUtils.digest(password));
    }

    /** Keeps the session cookie and the user that a successful login or registration answers with. */
    private class SessionCallback extends ResponseCallback<LoginInfo> {
        private final String account;
        private final String loginType;
        private final ResponseCallback<LoginInfo> callback;

        SessionCallback(String account, String loginType, ResponseCallback<LoginInfo> callback) {
            this.account = account;
            this.loginType = loginType;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Exception e, AsyncHttpResponse response, int status, LoginInfo data, String msgId, String msg) {
            String session = sessionCookie(response);
            if (data != null && !TextUtils.isEmpty(session)) {
                cookieStore.setCookie(session);
                userPreference.setUser(data.getUID(), data.getName());
                dataManager.setNickname(data.getName());
                userPreference.setVIP(data.getVIP());
                if (account != null) {
                    userPreference.setAccount(account);
                }
                dataManager.setLoginType(loginType);
            }
            callback.onSuccess(e, response, status, data, msgId, msg);
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String rawResponse) {
            callback.onFailure(e, response, status, errorMsg, errorCode, rawResponse);
        }
    }

    private static String sessionCookie(AsyncHttpResponse response) {
        if (response == null) {
            return null;
        }
        for (String header : response.headers().getAll("Set-Cookie")) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }
}
