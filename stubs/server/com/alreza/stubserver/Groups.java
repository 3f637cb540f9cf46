// The API server stand-in's groups: the groups a user made, their members (devices, by IMEI) with the last
// position each device reported, and the user's messages and notices. A device reports its own position through
// device/report, as a watch does; the app reads groups, members and positions through group/list.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Groups {

    static class Group {
        final String gid;
        String name;
        String creator;
        final List<JSONObject> members = new CopyOnWriteArrayList<>();

        Group(String gid, String name, String creator) {
            this.gid = gid;
            this.name = name;
            this.creator = creator;
        }
    }

    private final Accounts accounts;
    final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** Each device's member entries (one per group it is in), by IMEI. */
    final Map<String, List<JSONObject>> byImei = new ConcurrentHashMap<>();
    /** Every position each device reported, oldest first, by IMEI. */
    final Map<String, List<JSONObject>> reports = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> messages = new ConcurrentHashMap<>();
    private final JSONArray notices = new JSONArray();
    final AtomicInteger nextId = new AtomicInteger(1);
    /** How many times message/list and notice/list were asked, by user. */
    private final Map<String, AtomicInteger> refreshes = new ConcurrentHashMap<>();

    Groups(ApiServer server) {
        accounts = server.accounts;
        server.addEndpoint("group/add", this::addGroup);
        server.addEndpoint("group/addMember", this::addMember);
        server.addEndpoint("group/list", this::list);
        server.addEndpoint("device/report", this::report);
        server.addEndpoint("message/list", r -> refreshed(r, messages.getOrDefault(r.userId, new JSONArray())));
        server.addEndpoint("notice/list", r -> refreshed(r, notices));
        server.addEndpoint("page/help.html", r -> new Reply(200, "text/html", "<html><body>Help</body></html>"));
    }

    /** Adds a message to the user's list (message/list). */
    void addMessage(String userId, JSONObject message) {
        messages.computeIfAbsent(userId, k -> new JSONArray()).put(message);
    }

    public int refreshCount(String userId) {
        AtomicInteger count = refreshes.get(userId);
        return count == null ? 0 : count.get();
    }

    private Reply addGroup(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = new Group("G" + nextId.getAndIncrement(), r.param("GName"), r.userId);
        groups.put(group.gid, group);
        return ApiServer.ok(new JSONObject().put("GID", group.gid));
    }

    /**
     * Binds the device with the IMEI to the group, under the given name and Phone (SIM, empty when none); only the
     * group's creator may. The server knows a watch by its code alone, so its number (WID) and ID (MID) are the IMEI.
     */
    Reply addMember(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = groups.get(r.param("GID"));
        if (group == null || !group.creator.equals(r.userId)) {
            return ApiServer.fail(6, "no such group");
        }
        String imei = r.param("IMEI");
        if (imei.isEmpty()) {
            return ApiServer.fail(1, "no IMEI");
        }
        JSONObject member = new JSONObject().put("UID", "D" + nextId.getAndIncrement()).put("GID", group.gid)
                .put("IMEI", imei).put("Name", r.param("Name")).put("DType", 1).put("B", -1).put("ImgID", "")
                .put("SIM", r.param("Phone")).put("WID", imei).put("MID", imei);
        List<JSONObject> entries = byImei.computeIfAbsent(imei, k -> new CopyOnWriteArrayList<>());
        if (!entries.isEmpty()) {
            copyPosition(entries.get(0), member);
        }
        entries.add(member);
        group.members.add(member);
        return ApiServer.ok(member);
    }

    private Reply list(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONArray list = new JSONArray();
        for (Group group : new ArrayList<>(groups.values())) {
            if (group.creator.equals(r.userId) || Members.isMember(group, r.userId)) {
                list.put(new JSONObject().put("GID", group.gid).put("GName", group.name).put("Creator", group.creator)
                        .put("Member", new JSONArray(members(group, r.userId))));
            }
        }
        return ApiServer.ok(list);
    }

    /** The group's members as the user (null: anyone) sees them: to all but its creator, the creator first among them. */
    List<JSONObject> members(Group group, String userId) throws Exception {
        List<JSONObject> members = new ArrayList<>(group.members);
        Accounts.User creator = accounts.userById(group.creator);
        if (creator != null && !creator.uid.equals(userId)) {
            members.add(0, Members.userMember(creator, group.gid));
        }
        return members;
    }

    /** A device's own report: where it is (Lat, Lon, Radius in metres, address Addr) and its battery B. */
    private Reply report(Request r) throws Exception {
        List<JSONObject> entries = byImei.computeIfAbsent(r.param("IMEI"), k -> new CopyOnWriteArrayList<>());
        JSONObject position = new JSONObject().put("Lat", Double.parseDouble(r.param("Lat")))
                .put("Lon", Double.parseDouble(r.param("Lon"))).put("Radius", Integer.parseInt(r.param("Radius")))
                .put("B", Integer.parseInt(r.param("B"))).put("FAddr", r.param("Addr"))
                .put("UT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        reports.computeIfAbsent(r.param("IMEI"), k -> new CopyOnWriteArrayList<>()).add(position);
        if (entries.isEmpty()) {
            entries.add(position);
        }
        for (JSONObject entry : entries) {
            copyPosition(position, entry);
        }
        return ApiServer.ok(new JSONObject());
    }

    private static void copyPosition(JSONObject from, JSONObject to) throws Exception {
        for (String key : new String[]{"Lat", "Lon", "Radius", "B", "FAddr", "UT"}) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private Reply refreshed(Request r, JSONArray list) {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        refreshes.computeIfAbsent(r.userId, k -> new AtomicInteger()).incrementAndGet();
        return ApiServer.ok(list);
    }
}
