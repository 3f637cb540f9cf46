// The API server stand-in's VIP and packages: the price lists of VIP (Type 0), ad-free VIP (Type 1), call-time
// packages and device recharges, orders for a price, and the payment results the app reports. The server is
// the shop, not the payment service: an order is paid only when the app reports it paid, which the payment
// stand-ins (Alipay, WeChat pay) never do unless a test tells them to.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Vip {
    /** One order: who placed it, what kind (vip, ad, call, recharge), the price type, and whether it is paid. */
    public static class Order {
        public final String uid;
        public final String kind;
        public final int type;
        public boolean paid;

        Order(String uid, String kind, int type) {
            this.uid = uid;
            this.kind = kind;
            this.type = type;
        }
    }

    /** The shop's prices by kind: Type, Fee, OFee, Desc. */
    private static final Object[][] VIP = {{1, "30", "30", "一个月"}, {2, "80", "90", "三个月"}, {3, "268", "360", "一年"}};
    private static final Object[][] AD = {{11, "6", "10", "一个月"}, {12, "60", "120", "一年"}};
    private static final Object[][] CALL = {{21, "10", "10", "100分钟"}, {22, "40", "50", "500分钟"}};
    private static final Object[][] RECHARGE = {{31, "20", "20", "20元"}, {32, "50", "50", "50元"}};

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The kinds of VIP each user holds (vip, ad). */
    private final Map<String, Set<String>> vips = new ConcurrentHashMap<>();

    Vip(ApiServer server) {
        server.addEndpoint("vip/prices", r -> prices(r, r.param("Type").equals("1") ? AD : VIP));
        server.addEndpoint("call/prices", r -> prices(r, CALL));
        server.addEndpoint("recharge/prices", r -> prices(r, RECHARGE));
        server.addEndpoint("vip/order", r -> order(r, r.param("IsAd").equals("1") ? "ad" : "vip", r.param("IsAd").equals("1") ? AD : VIP));
        server.addEndpoint("call/order", r -> order(r, "call", CALL));
        server.addEndpoint("recharge/order", r -> order(r, "recharge", RECHARGE));
        server.addEndpoint("vip/payResult", this::payResult);
        server.addEndpoint("call/payResult", this::payResult);
        server.addEndpoint("recharge/payResult", this::payResult);
        server.addEndpoint("page/vip.html", r -> new Reply(200, "text/html", "<html><body>VIP service agreement</body></html>"));
        server.addEndpoint("page/videoServices.html", r -> new Reply(200, "text/html", "<html><body>Call service agreement</body></html>"));
    }

    /** Whether the user holds that kind of VIP (vip or ad). */
    public boolean hasVip(String uid, String kind) {
        return vips.getOrDefault(uid, Set.of()).contains(kind);
    }

    private Reply prices(Request r, Object[][] table) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONArray data = new JSONArray();
        for (Object[] price : table) {
            data.put(new JSONObject().put("Type", price[0]).put("Action", r.param("Action").isEmpty() ? "0" : r.param("Action"))
                    .put("Fee", price[1]).put("SFee", price[1]).put("OFee", price[2]).put("Desc", price[3]));
        }
        return ApiServer.ok(new JSONObject().put("data", data));
    }

    private Reply order(Request r, String kind, Object[][] table) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String fee = null;
        for (Object[] price : table) {
            if (String.valueOf(price[0]).equals(r.param("Type"))) {
                fee = (String) price[1];
            }
        }
        if (fee == null) {
            return ApiServer.fail(1, "no such price");
        }
        String bno = UUID.randomUUID().toString().replace("-", "");
        orders.put(bno, new Order(r.userId, kind, Integer.parseInt(r.param("Type"))));
        return ApiServer.ok(new JSONObject().put("BNO", bno)
                .put("Alipay", "out_trade_no=" + bno + "&total_amount=" + fee + "&subject=" + kind)
                .put("partnerid", "stand-in").put("prepayid", bno).put("noncestr", bno.substring(0, 8))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay").put("sign", bno));
    }

    /** BNO, PayWay, Status (1 paid), Msg. Data's Status: 1 when the user now holds the order's kind of VIP. */
    private Reply payResult(Request r) throws Exception {
        Order order = orders.get(r.param("BNO"));
        if (order == null || !order.uid.equals(r.userId)) {
            return ApiServer.fail(1, "no such order");
        }
        if (r.param("Status").equals("1")) {
            order.paid = true;
            vips.computeIfAbsent(order.uid, k -> ConcurrentHashMap.newKeySet()).add(order.kind);
        }
        return ApiServer.ok(new JSONObject().put("Status", hasVip(order.uid, order.kind) ? 1 : 0));
    }
}
