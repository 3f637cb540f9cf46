// The API server stand-in's location red packets: a signed-in user creates one for someone (name, amount in
// yuan, message) with an order to pay it (the fee rate on top); the packet counts only once the app reports the
// order paid, which the payment stand-ins never do unless a test tells them to. Its share link (redpacket/detail)
// is the recipient's page; redpacket/grab is what that page sends when the recipient opens the packet, with the
// place the phone gives. A packet not grabbed within a day can be refunded.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RedPackets {
    /** The fee, in percent of the amount. */
    static final int RATE = 3;
    static final long REFUNDABLE_AFTER = 24 * 3600;

    /** One packet: amounts in fen, times in seconds; grabbed when it has a place. */
    public static class Packet {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String uid;
        final String obj;
        final String msg;
        final int payWay;
        final long oFee;
        final long fee;
        long time = System.currentTimeMillis() / 1000;
        boolean paid;
        boolean refunding;
        JSONObject place;

        Packet(String uid, String obj, String msg, int payWay, long oFee) {
            this.uid = uid;
            this.obj = obj;
            this.msg = msg;
            this.payWay = payWay;
            this.oFee = oFee;
            this.fee = oFee + (oFee * RATE + 99) / 100;
        }

        /** 0 grabbed, 1 waiting, 2 refundable (not grabbed for a day), 3 refunding. */
        int status() {
            if (place != null) {
                return 0;
            }
            if (refunding) {
                return 3;
            }
            return System.currentTimeMillis() / 1000 - time >= REFUNDABLE_AFTER ? 2 : 1;
        }
    }

    private final ApiServer server;
    /** By id; an order's number is its packet's id. */
    public final Map<String, Packet> packets = new ConcurrentHashMap<>();

    RedPackets(ApiServer server) {
        this.server = server;
        server.addEndpoint("redpacket/rate", r -> r.userId == null ? ApiServer.fail(401, "not logged in")
                : ApiServer.ok(new JSONObject().put("SC", RATE)));
        server.addEndpoint("redpacket/create", this::create);
        server.addEndpoint("redpacket/payResult", this::payResult);
        server.addEndpoint("redpacket/list", this::list);
        server.addEndpoint("redpacket/refund", this::refund);
        server.addEndpoint("redpacket/detail", this::detail);
        server.addEndpoint("redpacket/grab", this::grab);
    }

    private Reply create(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        double money;
        try {
            money = Double.parseDouble(r.param("Money"));
        } catch (NumberFormatException e) {
            return ApiServer.fail(1, "no amount");
        }
        if (r.param("Obj").isEmpty() || money < 1 || money > 10) {
            return ApiServer.fail(1, "a name and 1 to 10 yuan are required");
        }
        Packet packet = new Packet(r.userId, r.param("Obj"), r.param("Msg"), "1".equals(r.param("PayWay")) ? 1 : 2,
                Math.round(money * 100));
        packets.put(packet.id, packet);
        String bno = packet.id;
        return ApiServer.ok(new JSONObject().put("BNO", bno)
                .put("Alipay", "out_trade_no=" + bno + "&total_amount=" + packet.fee / 100.0 + "&subject=redpacket")
                .put("partnerid", "stand-in").put("prepayid", bno).put("noncestr", bno.substring(0, 8))
                .put("timestamp", String.valueOf(packet.time)).put("package", "Sign=WXPay").put("sign", bno));
    }

    /** BNO, PayWay, Status (1 paid), Msg; Data is the packet. */
    private Reply payResult(Request r) throws Exception {
        Packet packet = own(r, r.param("BNO"));
        if (packet == null) {
            return ApiServer.fail(1, "no such order");
        }
        if (r.param("Status").equals("1")) {
            packet.paid = true;
        }
        return ApiServer.ok(json(packet));
    }

    /** The user's paid packets, newest first, 20 a page, older than Time when it is not 0. */
    private Reply list(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        long before = r.param("Time").isEmpty() ? 0 : Long.parseLong(r.param("Time"));
        List<Packet> mine = new ArrayList<>();
        for (Packet packet : packets.values()) {
            if (packet.uid.equals(r.userId) && packet.paid && (before == 0 || packet.time < before)) {
                mine.add(packet);
            }
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray data = new JSONArray();
        for (Packet packet : mine.subList(0, Math.min(20, mine.size()))) {
            data.put(json(packet));
        }
        return ApiServer.ok(new JSONObject().put("data", data));
    }

    private Reply refund(Request r) throws Exception {
        Packet packet = own(r, r.param("ID"));
        if (packet == null || !packet.paid) {
            return ApiServer.fail(1, "no such packet");
        }
        if (packet.status() != 2) {
            return ApiServer.fail(1, "only a packet not opened for a day is refunded");
        }
        packet.refunding = true;
        return ApiServer.ok(new JSONObject());
    }

    /** The recipient's page: who sent what (no session needed). */
    private Reply detail(Request r) throws Exception {
        Packet packet = packets.get(r.param("ID"));
        if (packet == null || !packet.paid) {
            return ApiServer.fail(1, "no such packet");
        }
        return ApiServer.ok(json(packet));
    }

    /** The recipient opens the packet: ID and the place (Lat, Lon, Radius in metres, Pro, City, Dist, Str). */
    private Reply grab(Request r) throws Exception {
        Packet packet = packets.get(r.param("ID"));
        if (packet == null || !packet.paid) {
            return ApiServer.fail(1, "no such packet");
        }
        if (packet.status() != 1) {
            return ApiServer.fail(1, "this packet can no longer be opened");
        }
        JSONObject place = new JSONObject();
        for (String key : new String[]{"Lat", "Lon", "Radius", "Pro", "City", "Dist", "Str"}) {
            place.put(key, r.param(key));
        }
        if (r.param("Lat").isEmpty() || r.param("Lon").isEmpty()) {
            return ApiServer.fail(1, "a place is required");
        }
        packet.place = place;
        return ApiServer.ok(new JSONObject().put("OFee", packet.oFee));
    }

    private Packet own(Request r, String id) {
        Packet packet = packets.get(id);
        return packet != null && packet.uid.equals(r.userId) ? packet : null;
    }

    private JSONObject json(Packet packet) throws Exception {
        JSONObject json = new JSONObject().put("_id", packet.id).put("Obj", packet.obj).put("Msg", packet.msg)
                .put("Fee", packet.fee).put("OFee", packet.oFee).put("PType", packet.payWay).put("Time", packet.time)
                .put("Status", packet.status()).put("Url", server.getBaseUrl() + "redpacket/detail?ID=" + packet.id);
        if (packet.place != null) {
            for (java.util.Iterator<String> keys = packet.place.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, packet.place.get(key));
            }
        }
        return json;
    }
}
