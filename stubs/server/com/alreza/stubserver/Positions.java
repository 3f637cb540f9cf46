// The API server stand-in's shares of a user's location: a share runs for the minutes asked, with a tag, and has a
// page (its address); the places located through the share page reach the stand-in through its own endpoint
// share/visit, as the page would send them. A share ends when its time is over or the user stops it. And the
// users' SOS alerts with where each was sent from, each also a message to the other users of the sender's groups.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Positions {
    private final ApiServer server;
    /** Each user's shares, oldest first. */
    private final Map<String, List<JSONObject>> shares = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    Positions(ApiServer server) {
        this.server = server;
        server.addEndpoint("share/location", this::share);
        server.addEndpoint("share/list", this::list);
        server.addEndpoint("share/operate", this::operate);
        server.addEndpoint("share/visit", this::visit);
        server.addEndpoint("sos/send", this::sos);
    }

    /** Each user's SOS alerts, oldest first. */
    private final Map<String, List<JSONObject>> alerts = new ConcurrentHashMap<>();

    /** The user's SOS alerts as kept, a JSON array (for checks). */
    public String alerts(String userId) {
        return new JSONArray(alerts.getOrDefault(userId, new ArrayList<>())).toString();
    }

    /** An SOS: where the phone was (Lat, Lon), its address (Addr) and when it was located (Time). */
    private Reply sos(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject alert = new JSONObject().put("ID", "A" + nextId.getAndIncrement()).put("UID", r.userId)
                .put("Lat", Double.parseDouble(r.param("Lat"))).put("Lon", Double.parseDouble(r.param("Lon")))
                .put("Addr", r.param("Addr")).put("Time", r.param("Time")).put("UT", time(System.currentTimeMillis()));
        alerts.computeIfAbsent(r.userId, k -> new CopyOnWriteArrayList<>()).add(alert);
        tellGroups(r.userId, alert);
        return ApiServer.ok(new JSONObject().put("ID", alert.getString("ID")));
    }

    /**
     * The alert as a message (Action 14) to the other users of each group the sender is in; the stand-in has no
     * geocoder to split the address, so it is all street (Str).
     */
    private void tellGroups(String uid, JSONObject alert) throws Exception {
        Accounts.User sender = server.accounts.userById(uid);
        for (Groups.Group group : new ArrayList<>(server.groups.groups.values())) {
            if (!group.creator.equals(uid) && !Members.isMember(group, uid)) {
                continue;
            }
            Set<String> users = new LinkedHashSet<>();
            users.add(group.creator);
            for (JSONObject member : group.members) {
                if (member.optInt("DType") == 0) {
                    users.add(member.getString("UID"));
                }
            }
            users.remove(uid);
            for (String user : users) {
                server.groups.addMessage(user, new JSONObject().put("myId", "M" + server.groups.nextId.getAndIncrement())
                        .put("GID", group.gid).put("UID", uid).put("Name", sender == null ? "" : sender.nickname)
                        .put("ImgID", sender == null ? "" : sender.imgId).put("Action", 14).put("Lat", alert.getDouble("Lat"))
                        .put("Lon", alert.getDouble("Lon")).put("Addr", alert.getString("Addr")).put("Dist", "")
                        .put("Str", alert.getString("Addr")).put("Time", alert.getString("Time")));
            }
        }
    }

    /** The user's shares as kept, a JSON array (for checks). */
    public String shares(String userId) {
        return new JSONArray(shares.getOrDefault(userId, new ArrayList<>())).toString();
    }

    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(millis));
    }

    /** Time: minutes (1 to 240); Content: the tag. Data holds the share's page: Title, Content, Url, ImgUrl. */
    private Reply share(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        int minutes = r.intParam("Time", 0);
        if (minutes < 1 || minutes > 240) {
            return ApiServer.fail(1, "bad time");
        }
        String id = "S" + nextId.getAndIncrement();
        long now = System.currentTimeMillis();
        JSONObject share = new JSONObject().put("ShareID", id).put("Title", "Where I am").put("Content", r.param("Content"))
                .put("Url", server.getBaseUrl() + "page/share.html?ID=" + id).put("ImgUrl", server.getBaseUrl() + "page/share.png")
                .put("StartTime", time(now)).put("EndTime", time(now + minutes * 60000L)).put("End", now + minutes * 60000L)
                .put("Status", 0).put("Poslist", new JSONArray());
        shares.computeIfAbsent(r.userId, k -> new CopyOnWriteArrayList<>()).add(share);
        return ApiServer.ok(new JSONObject(share, new String[]{"Title", "Content", "Url", "ImgUrl"}));
    }

    /** Data's "data": the user's shares, newest first; Status 0 while sharing, 1 once ended. */
    private Reply list(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> mine = shares.getOrDefault(r.userId, new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject share = mine.get(i);
            if (share.getLong("End") < System.currentTimeMillis()) {
                share.put("Status", 1);
            }
            list.put(share);
        }
        return ApiServer.ok(new JSONObject().put("data", list));
    }

    /** ShareID, Op: 0 stops the share, 1 deletes it. */
    private Reply operate(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        for (JSONObject share : shares.getOrDefault(r.userId, new ArrayList<>())) {
            if (share.getString("ShareID").equals(r.param("ShareID"))) {
                if ("1".equals(r.param("Op"))) {
                    shares.get(r.userId).remove(share);
                } else {
                    share.put("Status", 1).put("End", System.currentTimeMillis());
                }
                return ApiServer.ok(new JSONObject());
            }
        }
        return ApiServer.fail(7, "no such share");
    }

    /** The share page located its user: ShareID, Lat, Lon, Radius (metres), Addr; kept with the time, while the share runs. */
    private Reply visit(Request r) throws Exception {
        for (List<JSONObject> list : shares.values()) {
            for (JSONObject share : list) {
                if (share.getString("ShareID").equals(r.param("ShareID"))) {
                    if (share.getInt("Status") != 0 || share.getLong("End") < System.currentTimeMillis()) {
                        return ApiServer.fail(8, "the share has ended");
                    }
                    share.getJSONArray("Poslist").put(new JSONObject().put("Lat", r.param("Lat")).put("Lon", r.param("Lon"))
                            .put("Radius", r.param("Radius")).put("Addr", r.param("Addr")).put("UT", time(System.currentTimeMillis())));
                    return ApiServer.ok(new JSONObject());
                }
            }
        }
        return ApiServer.fail(7, "no such share");
    }
}
