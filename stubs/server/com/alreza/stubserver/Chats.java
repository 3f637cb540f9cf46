// The API server stand-in's chats: messages (text, picture, voice) in a group or between two users, each user's
// fetch of what others sent since a time, deleting a message and clearing a chat for oneself, the files sent with
// messages, and a device's own fence report (as a watch sends it) that becomes a fence notice in the message list
// of the group's users.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Chats {
    private final Accounts accounts;
    private final Groups groups;
    /** Every message sent, oldest first. */
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Chat ids a user deleted. */
    private final Map<String, Set<String>> deleted = new ConcurrentHashMap<>();
    /** When a user last cleared a chat, by user and then chat (the group, or the other user). */
    private final Map<String, Map<String, Long>> cleared = new ConcurrentHashMap<>();
    private long lastTime;

    Chats(ApiServer server) {
        accounts = server.accounts;
        groups = server.groups;
        server.addEndpoint("chat/send", this::send);
        server.addEndpoint("chat/list", this::list);
        server.addEndpoint("chat/delete", this::delete);
        server.addEndpoint("chat/clear", this::clear);
        server.addEndpoint("file/get", r -> files.containsKey(r.param("ID"))
                ? new Reply(200, "application/octet-stream", files.get(r.param("ID"))) : new Reply(404, "text/plain", "no file"));
        server.addEndpoint("device/fence", this::fence);
        server.addEndpoint("page/new_user_message.html", r -> new Reply(200, "text/html", "<html><body>Welcome</body></html>"));
    }

    /** The messages sent so far (as JSON text), oldest first. */
    public List<String> messages() {
        List<String> list = new ArrayList<>();
        for (JSONObject msg : messages) {
            list.add(msg.toString());
        }
        return list;
    }

    private static boolean inGroup(Group group, String uid) {
        return group.creator.equals(uid) || Members.isMember(group, uid);
    }

    /** TargetID (a group for CType 1, a user for 2), MType (0 text, 1 voice, 2 picture), Content, ChatID, File
     * (the picture or voice clip, base64), AmrLen (the clip's seconds). */
    private Reply send(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        int cType = Integer.parseInt(r.param("CType"));
        int mType = Integer.parseInt(r.param("MType"));
        String target = r.param("TargetID");
        if (cType == 1 ? groups.groups.get(target) == null || !inGroup(groups.groups.get(target), r.userId)
                : accounts.userById(target) == null) {
            return ApiServer.fail(6, "no such chat");
        }
        if (mType == 0 ? r.param("Content").trim().isEmpty() : mType == 2 ? r.param("File").isEmpty() : r.param("AmrLen").equals("0")) {
            return ApiServer.fail(1, "empty message");
        }
        Accounts.User sender = accounts.userById(r.userId);
        JSONObject msg = new JSONObject().put("ChatID", r.userId + "-" + r.param("ChatID")).put("UID", r.userId)
                .put("Name", sender.nickname).put("ImgID", "").put("CType", cType).put("MType", mType)
                .put("Content", r.param("Content")).put("AmrLen", r.param("AmrLen")).put("Time", nextTime())
                .put(cType == 1 ? "GID" : "ToUID", target);
        if (mType != 0) {
            String fileId = "F" + groups.nextId.getAndIncrement();
            files.put(fileId, Base64.getDecoder().decode(r.param("File")));
            msg.put(mType == 2 ? "CImgID" : "CAmrID", fileId);
        }
        messages.add(msg);
        return ApiServer.ok(msg.getString("ChatID"));
    }

    private synchronized long nextTime() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    /** LastTime: what others sent to the user after it, not deleted or cleared by the user; TargetID: the chat's own. */
    private Reply list(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        long after = r.param("LastTime").isEmpty() ? 0 : Long.parseLong(r.param("LastTime"));
        JSONArray list = new JSONArray();
        for (JSONObject msg : messages) {
            String chat = chatOf(msg, r.userId);
            if (chat == null || msg.getString("UID").equals(r.userId) || msg.getLong("Time") <= after
                    || deleted.getOrDefault(r.userId, Set.of()).contains(msg.getString("ChatID"))
                    || msg.getLong("Time") <= cleared.getOrDefault(r.userId, Map.of()).getOrDefault(chat, 0L)
                    || !(r.param("TargetID").isEmpty() || r.param("TargetID").equals(chat))) {
                continue;
            }
            list.put(new JSONObject(msg.toString()).put("TargetID", chat));
        }
        return ApiServer.ok(list);
    }

    /** The chat a message is in for the user: its group, or the other user; null when not the user's. */
    private String chatOf(JSONObject msg, String uid) throws Exception {
        if (msg.has("GID")) {
            Group group = groups.groups.get(msg.getString("GID"));
            return group != null && inGroup(group, uid) ? group.gid : null;
        }
        if (msg.getString("ToUID").equals(uid)) {
            return msg.getString("UID");
        }
        return msg.getString("UID").equals(uid) ? msg.getString("ToUID") : null;
    }

    private Reply delete(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        deleted.computeIfAbsent(r.userId, k -> ConcurrentHashMap.newKeySet()).add(r.param("ChatID"));
        return ApiServer.ok(new JSONObject());
    }

    private Reply clear(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        cleared.computeIfAbsent(r.userId, k -> new ConcurrentHashMap<>()).put(r.param("TargetID"), nextTime());
        return ApiServer.ok(new JSONObject());
    }

    /**
     * A device's own report that it crossed a fence (IMEI, Action 4 stayed, 5 left, 6 entered; BName, BLat, BLon,
     * BRadius: the fence; Lat, Lon, Addr: where it is): a notice for each user of each group it is in.
     */
    private Reply fence(Request r) throws Exception {
        for (JSONObject device : groups.byImei.getOrDefault(r.param("IMEI"), new ArrayList<>())) {
            Group group = device.has("GID") ? groups.groups.get(device.getString("GID")) : null;
            if (group == null) {
                continue;
            }
            List<String> users = new ArrayList<>();
            users.add(group.creator);
            for (JSONObject member : group.members) {
                if (member.optInt("DType") == 0) {
                    users.add(member.getString("UID"));
                }
            }
            for (String uid : users) {
                groups.addMessage(uid, new JSONObject().put("myId", "M" + groups.nextId.getAndIncrement())
                        .put("GID", group.gid).put("UID", device.getString("UID")).put("Name", device.optString("Name"))
                        .put("ImgID", "").put("Action", Integer.parseInt(r.param("Action"))).put("BName", r.param("BName"))
                        .put("BLat", Double.parseDouble(r.param("BLat"))).put("BLon", Double.parseDouble(r.param("BLon")))
                        .put("BRadius", Float.parseFloat(r.param("BRadius"))).put("Lat", Double.parseDouble(r.param("Lat")))
                        .put("Lon", Double.parseDouble(r.param("Lon"))).put("Addr", r.param("Addr"))
                        .put("Time", String.valueOf(nextTime())));
            }
        }
        return ApiServer.ok(new JSONObject());
    }
}
