// The API server stand-in's accounts: registration (phone or mail), password login, password reset and change, who
// am I, logout, account deletion, share links, and the user's own profile (name, signature, sex, birthday, avatar). Verification codes
// for mail are "sent" by keeping them: sentCode() reads them as the mailbox's owner would.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    public static class User {
        public final String uid;
        public final String account;
        public String passwordHash;
        public String nickname;
        public String signature = "";
        public int sex;
        public String birthday = "";
        public String imgId = "";

        User(String uid, String account, String passwordHash, String nickname) {
            this.uid = uid;
            this.account = account;
            this.passwordHash = passwordHash;
            this.nickname = nickname;
        }
    }

    private final ApiServer server;
    private final Map<String, User> byAccount = new ConcurrentHashMap<>();
    private final Map<String, User> byUid = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final AtomicInteger nextShare = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();

    Accounts(ApiServer server) {
        this.server = server;
    }

    void register() {
        server.addEndpoint("user/checkAccount", this::checkAccount);
        server.addEndpoint("user/sendCode", this::sendCode);
        server.addEndpoint("user/register", this::registerUser);
        server.addEndpoint("user/login", this::login);
        server.addEndpoint("user/loginQuick", r -> ApiServer.fail(1, "QQ and WeChat accounts are not linked to this server"));
        server.addEndpoint("user/resetPassword", this::resetPassword);
        server.addEndpoint("user/modifyPassword", this::modifyPassword);
        server.addEndpoint("user/me", this::me);
        server.addEndpoint("user/logout", this::logout);
        server.addEndpoint("user/cancel", this::cancel);
        server.addEndpoint("user/info", this::profile);
        server.addEndpoint("user/setInfo", this::setProfile);
        server.addEndpoint("user/avatar", this::uploadAvatar);
        server.addEndpoint("user/avatarImage", r -> avatars.containsKey(r.param("ImgID"))
                ? new Reply(200, "image/png", avatars.get(r.param("ImgID"))) : new Reply(404, "text/plain", "no image"));
        server.addEndpoint("share/create", this::share);
        server.addEndpoint("page/protocol.html", r -> new Reply(200, "text/html", "<html><body>User agreement</body></html>"));
        server.addEndpoint("page/privacy.html", r -> new Reply(200, "text/html", "<html><body>Privacy policy</body></html>"));
    }

    public User user(String account) {
        return byAccount.get(account);
    }

    public User userById(String uid) {
        return uid == null ? null : byUid.get(uid);
    }

    /** The code last sent to the account's mailbox. */
    public String sentCode(String account) {
        return sentCodes.get(account);
    }

    /** Another account (a bound phone or mail) that signs in as the user; a null user unlinks the account. */
    void link(String account, User user) {
        if (user == null) {
            byAccount.remove(account);
        } else {
            byAccount.put(account, user);
        }
    }

    private Reply checkAccount(Request r) throws Exception {
        return ApiServer.ok(new JSONObject().put("Exist", byAccount.containsKey(r.param("account")) ? 1 : 0));
    }

    private Reply sendCode(Request r) {
        String account = r.param("account");
        if (account.isEmpty()) {
            return ApiServer.fail(1, "no account");
        }
        sentCodes.put(account, String.format("%06d", random.nextInt(1000000)));
        return ApiServer.ok(new JSONObject());
    }

    /** A mail account needs the code sent to it; a phone account was verified by the SMS service. */
    private Reply registerUser(Request r) throws Exception {
        String account = r.param("account");
        if (account.isEmpty() || r.param("password").isEmpty()) {
            return ApiServer.fail(1, "account and password are needed");
        }
        if (byAccount.containsKey(account)) {
            return ApiServer.fail(2, "account already registered");
        }
        if ("mail".equals(r.param("type")) && !checkCode(account, r.param("code"))) {
            return ApiServer.fail(3, "wrong verification code");
        }
        User user = new User(String.valueOf(nextUid.getAndIncrement()), account, r.param("password"), r.param("nickname"));
        user.sex = r.param("sex").isEmpty() ? 0 : Integer.parseInt(r.param("sex"));
        user.birthday = r.param("birthday");
        byAccount.put(account, user);
        byUid.put(user.uid, user);
        server.openSession(r, user.uid);
        return ApiServer.ok(info(user));
    }

    private Reply login(Request r) throws Exception {
        User user = byAccount.get(r.param("account"));
        if (user == null || !user.passwordHash.equals(r.param("password"))) {
            return ApiServer.fail(4, "wrong account or password");
        }
        server.openSession(r, user.uid);
        return ApiServer.ok(info(user));
    }

    private Reply resetPassword(Request r) {
        String mail = r.param("mail");
        String account = mail.isEmpty() ? r.param("phone") : mail;
        User user = byAccount.get(account);
        if (user == null) {
            return ApiServer.fail(5, "no such account");
        }
        if (!mail.isEmpty() && !checkCode(mail, r.param("code"))) {
            return ApiServer.fail(3, "wrong verification code");
        }
        user.passwordHash = r.param("password");
        return ApiServer.ok(new JSONObject());
    }

    private Reply modifyPassword(Request r) {
        User user = userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (!user.passwordHash.equals(r.param("oldPassword"))) {
            return ApiServer.fail(6, "wrong old password");
        }
        user.passwordHash = r.param("password");
        return ApiServer.ok(new JSONObject());
    }

    private Reply me(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        return ApiServer.ok(info(byUid.get(r.userId)));
    }

    private Reply profile(Request r) throws Exception {
        User user = userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        return ApiServer.ok(new JSONObject().put("Name", user.nickname).put("Sign", user.signature).put("Sex", user.sex)
                .put("BD", user.birthday).put("ImgID", user.imgId).put("SIM", user.account));
    }

    /** Changes the fields given (Name, Sign, Sex, BD); an empty name is refused. */
    private Reply setProfile(Request r) {
        User user = userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (r.params.containsKey("Name")) {
            if (r.param("Name").trim().isEmpty()) {
                return ApiServer.fail(1, "the name cannot be empty");
            }
            user.nickname = r.param("Name");
        }
        if (r.params.containsKey("Sign")) {
            user.signature = r.param("Sign");
        }
        if (r.params.containsKey("Sex")) {
            user.sex = Integer.parseInt(r.param("Sex"));
        }
        if (r.params.containsKey("BD")) {
            user.birthday = r.param("BD");
        }
        return ApiServer.ok("");
    }

    /** Img: the picture, base64; the answer's ImgID is the address it is served at. */
    private Reply uploadAvatar(Request r) throws Exception {
        User user = userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        byte[] picture = java.util.Base64.getDecoder().decode(r.param("Img"));
        if (picture.length == 0) {
            return ApiServer.fail(1, "no picture");
        }
        String id = user.uid + "-" + nextShare.getAndIncrement();
        avatars.put(id, picture);
        user.imgId = server.getBaseUrl() + "user/avatarImage?ImgID=" + id;
        return ApiServer.ok(new JSONObject().put("ImgID", user.imgId));
    }

    private Reply logout(Request r) {
        server.closeSession(r.param("_session"));
        return ApiServer.ok(new JSONObject());
    }

    /** Deletes the signed-in user's account and ends the session. */
    private Reply cancel(Request r) {
        User user = userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        byAccount.remove(user.account);
        byUid.remove(user.uid);
        return logout(r);
    }

    private Reply share(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        return ApiServer.ok(new JSONObject().put("Url", server.getBaseUrl() + "s/" + nextShare.getAndIncrement()));
    }

    boolean checkCode(String account, String code) {
        String sent = sentCodes.get(account);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        sentCodes.remove(account);
        return true;
    }

    private static JSONObject info(User user) throws Exception {
        return new JSONObject().put("UID", user.uid).put("Name", user.nickname).put("Account", user.account);
    }
}
