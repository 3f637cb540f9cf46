// The API server stand-in's account binding: the phone, mail, QQ and WeChat each user has bound. A registered
// account is bound from the start (a phone, or a mail). A bound phone or mail signs in as the user with the
// password given when binding; binding another phone or mail in place of one unlinks the old one. A phone's code
// was checked by the SMS service (empty) or is the one user/sendCode kept; a mail's is the one user/sendCode kept.
package com.alreza.stubserver;

import com.alreza.stubserver.Accounts.User;
import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountBind {
    /** What one user has bound, by kind ("SIM", "Mail", "QQ", "WX"); empty when nothing is. */
    private final Map<String, Map<String, String>> byUser = new ConcurrentHashMap<>();
    private final Accounts accounts;

    AccountBind(ApiServer server) {
        accounts = server.accounts;
        server.addEndpoint("user/bindInfo", this::bindInfo);
        server.addEndpoint("user/bindPhone", r -> bindAccount(r, "SIM"));
        server.addEndpoint("user/bindMail", r -> bindAccount(r, "Mail"));
        server.addEndpoint("user/bindQQ", r -> bindOpenId(r, "QQ"));
        server.addEndpoint("user/bindWX", r -> bindOpenId(r, "WX"));
        server.addEndpoint("user/unbind", this::unbind);
    }

    private Map<String, String> of(User user) {
        return byUser.computeIfAbsent(user.uid, k -> {
            Map<String, String> bound = new ConcurrentHashMap<>();
            bound.put(user.account.contains("@") ? "Mail" : "SIM", user.account);
            return bound;
        });
    }

    private Reply bindInfo(Request r) throws Exception {
        User user = accounts.userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Map<String, String> bound = of(user);
        return ApiServer.ok(new JSONObject().put("SIM", bound.getOrDefault("SIM", "")).put("Mail", bound.getOrDefault("Mail", ""))
                .put("QQ", bound.containsKey("QQ") ? 1 : 0).put("WX", bound.containsKey("WX") ? 1 : 0));
    }

    private Reply bindAccount(Request r, String kind) {
        User user = accounts.userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String account = r.param(kind);
        if (account.isEmpty() || r.param("password").isEmpty()) {
            return ApiServer.fail(1, "account and password are needed");
        }
        User holder = accounts.user(account);
        if (holder != null && holder != user) {
            return ApiServer.fail(2, "account already registered");
        }
        boolean codeChecked = "SIM".equals(kind) && r.param("code").isEmpty();
        if (!codeChecked && !accounts.checkCode(account, r.param("code"))) {
            return ApiServer.fail(3, "wrong verification code");
        }
        String old = of(user).put(kind, account);
        if (old != null && !old.equals(account)) {
            accounts.link(old, null);
        }
        accounts.link(account, user);
        user.passwordHash = r.param("password");
        return ApiServer.ok(new JSONObject());
    }

    private Reply bindOpenId(Request r, String kind) {
        User user = accounts.userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (r.param("openId").isEmpty()) {
            return ApiServer.fail(1, "no open id");
        }
        of(user).put(kind, r.param("openId"));
        return ApiServer.ok(new JSONObject());
    }

    /** Type 1 the phone, 2 WeChat, 3 QQ, 4 the mail; Data's status 1 refuses to unbind the last way to sign in. */
    private Reply unbind(Request r) throws Exception {
        User user = accounts.userById(r.userId);
        if (user == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String kind = new String[]{"", "SIM", "WX", "QQ", "Mail"}[Integer.parseInt(r.param("Type"))];
        Map<String, String> bound = of(user);
        if (!bound.containsKey(kind)) {
            return ApiServer.ok(new JSONObject().put("status", 2).put("desc", "not bound"));
        }
        if (bound.size() < 2) {
            return ApiServer.ok(new JSONObject().put("status", 1).put("desc", "the only way to sign in cannot be unbound"));
        }
        String account = bound.remove(kind);
        if ("SIM".equals(kind) || "Mail".equals(kind)) {
            accounts.link(account, null);
        }
        return ApiServer.ok(new JSONObject().put("status", 0).put("desc", "unbound"));
    }
}
