// The API server stand-in's coins: signing in once a day (days in a row, coins added), the day tasks (a task done
// today can have its coins claimed once; signing in is the task the stand-in sees done) and the timed reward, the
// goods that coins are exchanged for (the market, and the sign centre's list of the same goods) and the exchanges.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Coins {
    /** The day tasks by action: sign in, refresh a position, see a footprint, voice chat, share a track. */
    static final int[] TASK_COINS = {5, 5, 5, 10, 10};
    static final String[] TASK_DESC = {"今日签到", "刷新位置", "查看足迹", "语音微聊", "分享轨迹"};
    /** The timed reward: its action, its coins and the minutes between two claims. */
    static final int TIMED_ACTION = 5;
    static final int TIMED_COINS = 10;
    static final int TIMED_MINUTES = 240;
    /** The goods: id, description, coins, VIP class and days. */
    static final Object[][] GOODS = {{"G1", "3天会员", 6, "VIP", "3"}, {"G2", "30天会员", 200, "VIP", "30"}};

    /** What the stand-in keeps of one user. */
    static class Wallet {
        int coins;
        LocalDate signDay;
        int days;
        LocalDate taskDay;
        int[] taskStatus = new int[TASK_COINS.length];
        long timedStart;
        final List<JSONObject> records = new ArrayList<>();
    }

    private final Map<String, Wallet> wallets = new ConcurrentHashMap<>();

    Coins(ApiServer server) {
        server.addEndpoint("user/sign", r -> signedIn(r, this::sign));
        server.addEndpoint("user/score", r -> signedIn(r, this::score));
        server.addEndpoint("user/changeList", r -> signedIn(r, this::changeList));
        server.addEndpoint("user/exchange", r -> signedIn(r, w -> exchange(w, r.param("ChangeID"), false)));
        server.addEndpoint("coins/taskList", r -> signedIn(r, this::taskList));
        server.addEndpoint("coins/claim", r -> signedIn(r, w -> claim(w, Integer.parseInt(r.param("Action")))));
        server.addEndpoint("coins/market", r -> signedIn(r, this::market));
        server.addEndpoint("coins/exchange", r -> signedIn(r, w -> exchange(w, r.param("ID"), true)));
        server.addEndpoint("coins/records", r -> signedIn(r, this::records));
    }

    interface WalletEndpoint {
        Reply handle(Wallet wallet) throws Exception;
    }

    private Reply signedIn(Request r, WalletEndpoint endpoint) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Wallet wallet = wallets.computeIfAbsent(r.userId, uid -> new Wallet());
        synchronized (wallet) {
            LocalDate today = LocalDate.now();
            if (!today.equals(wallet.taskDay)) {
                wallet.taskDay = today;
                wallet.taskStatus = new int[TASK_COINS.length];
            }
            return endpoint.handle(wallet);
        }
    }

    /** Days signed in a row, counting today or yesterday as the last. */
    private static int days(Wallet w) {
        return w.signDay != null && !w.signDay.isBefore(LocalDate.now().minusDays(1)) ? w.days : 0;
    }

    private Reply sign(Wallet w) throws Exception {
        LocalDate today = LocalDate.now();
        if (today.equals(w.signDay)) {
            return ApiServer.fail(1, "今天已经签到过了");
        }
        w.days = days(w) + 1;
        w.signDay = today;
        int add = Math.min(w.days, 7);
        w.coins += add;
        if (w.taskStatus[0] == 0) {
            w.taskStatus[0] = 1;
        }
        return ApiServer.ok(new JSONObject().put("Add", add).put("Score", w.coins).put("Contius", w.days)
                .put("SignDay", today.toString()));
    }

    private Reply score(Wallet w) throws Exception {
        return ApiServer.ok(new JSONObject().put("Score", w.coins).put("Contius", days(w)));
    }

    private Reply changeList(Wallet w) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] good : GOODS) {
            list.put(new JSONObject().put("ChangeId", good[0]).put("Title", good[1]).put("ScoreNeed", good[2]));
        }
        return ApiServer.ok(new JSONObject().put("data", list));
    }

    private Reply market(Wallet w) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] good : GOODS) {
            list.put(new JSONObject().put("_id", good[0]).put("Desc", good[1]).put("Coins", good[2])
                    .put("VClass", good[3]).put("VDays", good[4]).put("Type", 1));
        }
        return ApiServer.ok(new JSONObject().put("AllCoins", w.coins).put("data", list));
    }

    /** The market answers Status 1 for too few coins; the sign centre's exchange is refused with an error. */
    private Reply exchange(Wallet w, String id, boolean market) throws Exception {
        for (Object[] good : GOODS) {
            if (good[0].equals(id)) {
                int cost = (Integer) good[2];
                if (w.coins < cost) {
                    return market ? ApiServer.ok(new JSONObject().put("Status", 1)) : ApiServer.fail(1, "积分不足");
                }
                w.coins -= cost;
                w.records.add(0, new JSONObject().put("Desc", good[1]).put("Coins", cost)
                        .put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
                return ApiServer.ok(new JSONObject().put("Status", 0).put("Score", w.coins));
            }
        }
        return ApiServer.fail(1, "no good " + id);
    }

    private Reply records(Wallet w) throws Exception {
        return ApiServer.ok(new JSONObject().put("data", new JSONArray(w.records)));
    }

    private Reply taskList(Wallet w) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (w.timedStart == 0) {
            w.timedStart = now;
        }
        JSONArray list = new JSONArray();
        for (int action = 0; action < TASK_COINS.length; action++) {
            list.put(new JSONObject().put("Action", action).put("Status", w.taskStatus[action])
                    .put("Coins", TASK_COINS[action]).put("Desc", TASK_DESC[action]));
        }
        JSONObject timed = new JSONObject().put("Action", TIMED_ACTION).put("CTime", w.timedStart)
                .put("Itvl", TIMED_MINUTES).put("Coins", TIMED_COINS);
        return ApiServer.ok(new JSONObject().put("data", list).put("Other", timed));
    }

    /** Status 0: the coins were given; 1: the task is not done (or already claimed, or the time is not up). */
    private Reply claim(Wallet w, int action) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (action == TIMED_ACTION) {
            if (w.timedStart == 0 || now - w.timedStart < TIMED_MINUTES * 60L) {
                return ApiServer.ok(new JSONObject().put("Status", 1));
            }
            w.timedStart = now;
            w.coins += TIMED_COINS;
        } else {
            if (action < 0 || action >= TASK_COINS.length || w.taskStatus[action] != 1) {
                return ApiServer.ok(new JSONObject().put("Status", 1));
            }
            w.taskStatus[action] = 2;
            w.coins += TASK_COINS[action];
        }
        return ApiServer.ok(new JSONObject().put("Status", 0).put("Score", w.coins));
    }
}
