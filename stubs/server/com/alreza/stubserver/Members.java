// The API server stand-in's adding of members: searching users and devices by phone, mail or id, adding a user
// to a group (by its creator) or joining one (by its code), binding a device and asking a device's binder for
// access, finding the registered users among a phone book's numbers and adding one by number. It works on the
// groups and devices that Groups keeps and the users that Accounts keeps.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Members {
    /** The GZXJ app names no group: it sends its app code as the group id, meaning the user's own group. */
    static final String APP_GROUP = "GZXJ";

    private final Accounts accounts;
    private final Groups groups;
    /** Users who asked for access to a device, by IMEI. */
    private final Map<String, List<String>> bindRequests = new ConcurrentHashMap<>();

    Members(ApiServer server) {
        accounts = server.accounts;
        groups = server.groups;
        server.addEndpoint("user/search", this::search);
        server.addEndpoint("group/addUser", this::addUser);
        server.addEndpoint("group/join", this::join);
        server.addEndpoint("device/bind", this::bind);
        server.addEndpoint("device/requestBind", this::requestBind);
        server.addEndpoint("user/uploadContacts", this::uploadContacts);
        server.addEndpoint("group/invite", this::invite);
    }

    /** Who asked for access to the device. */
    public List<String> bindRequests(String imei) {
        return bindRequests.getOrDefault(imei, new ArrayList<>());
    }

    static boolean isMember(Group group, String uid) {
        for (JSONObject member : group.members) {
            if (member.optInt("DType") == 0 && member.optString("UID").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Key: a user's account (phone or mail) or id, or a device's IMEI; Data holds what matched. */
    private Reply search(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String key = r.param("Key");
        JSONArray found = new JSONArray();
        Accounts.User user = accounts.user(key) != null ? accounts.user(key) : accounts.userById(key);
        if (user != null) {
            found.put(userMember(user, r.param("GID")));
        }
        for (JSONObject entry : groups.byImei.getOrDefault(key, new ArrayList<>())) {
            if (entry.has("UID")) {
                found.put(new JSONObject(entry.toString()));
            }
        }
        if (found.length() == 0 && groups.byImei.containsKey(key)) {
            found.put(new JSONObject().put("UID", "").put("IMEI", key).put("DType", 1).put("Name", ""));
        }
        return ApiServer.ok(new JSONObject().put("Data", found));
    }

    /**
     * SIM: the phone book's numbers, comma-separated. Data's "data" lists the registered users among them (SIM,
     * Name, ImgID, Rel: 1 when already in the group GID or its creator, else 0).
     */
    private Reply uploadContacts(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = group(r.param("GID"), r.userId);
        JSONArray found = new JSONArray();
        for (String phone : r.param("SIM").split(",")) {
            Accounts.User user = accounts.user(phone);
            if (user != null) {
                boolean in = group != null && (user.uid.equals(group.creator) || isMember(group, user.uid));
                found.put(new JSONObject().put("SIM", phone).put("Name", user.nickname).put("ImgID", "")
                        .put("Rel", in ? 1 : 0));
            }
        }
        return ApiServer.ok(new JSONObject().put("data", found));
    }

    /** The group's creator adds the registered user of the phone number SIM to it. */
    private Reply invite(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = group(r.param("GID"), r.userId);
        if (group == null || !group.creator.equals(r.userId)) {
            return ApiServer.fail(6, "no such group");
        }
        return addTo(group, accounts.user(r.param("SIM")));
    }

    /** The group's creator adds the user UID to it. */
    private Reply addUser(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = group(r.param("GID"), r.userId);
        if (group == null || !group.creator.equals(r.userId)) {
            return ApiServer.fail(6, "no such group");
        }
        return addTo(group, accounts.userById(r.param("UID")));
    }

    /** The logged-in user joins the group of a scanned group code. */
    private Reply join(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = groups.groups.get(r.param("GID"));
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        return addTo(group, accounts.userById(r.userId));
    }

    private Reply addTo(Group group, Accounts.User user) throws Exception {
        if (user == null) {
            return ApiServer.fail(2, "no such user");
        }
        if (user.uid.equals(group.creator) || isMember(group, user.uid)) {
            return ApiServer.fail(5, "already a member of this group");
        }
        JSONObject member = userMember(user, group.gid);
        group.members.add(member);
        return ApiServer.ok(member);
    }

    static JSONObject userMember(Accounts.User user, String gid) throws Exception {
        return new JSONObject().put("UID", user.uid).put("GID", gid).put("Name", user.nickname).put("DType", 0)
                .put("IMEI", "").put("B", -1).put("ImgID", "").put("WID", user.uid).put("Tag", user.signature)
                .put("SIM", user.account.contains("@") ? "" : user.account);
    }

    /**
     * Binds the device (IMEI, with its Phone and Name) into the group GID, or without one into the user's own
     * group; a device already bound to someone else's group is refused with code 3.
     */
    private Reply bind(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String imei = r.param("IMEI");
        if (imei.isEmpty()) {
            return ApiServer.fail(1, "no IMEI");
        }
        for (JSONObject entry : groups.byImei.getOrDefault(imei, new CopyOnWriteArrayList<>())) {
            Group bound = groups.groups.get(entry.optString("GID"));
            if (bound != null && !bound.creator.equals(r.userId)) {
                return ApiServer.fail(3, "the device is already bound");
            }
        }
        Group group = group(r.param("GID").isEmpty() ? APP_GROUP : r.param("GID"), r.userId);
        Map<String, String> params = new java.util.HashMap<>(r.params);
        params.put("GID", group == null ? "" : group.gid);
        Reply added = groups.addMember(new Request(r.path, params, r.body, r.userId));
        JSONObject answer = new JSONObject(new String(added.body, java.nio.charset.StandardCharsets.UTF_8));
        if (answer.getInt("Code") != 0) {
            return added;
        }
        JSONObject member = answer.getJSONObject("Data");
        return ApiServer.ok(new JSONObject().put("DeviceID", member.getString("UID")).put("Name", member.getString("Name"))
                .put("SIM", r.param("Phone")));
    }

    /** The group of the id, or for the app's code the user's own group: the first the user made, made if none. */
    private Group group(String gid, String userId) {
        if (!APP_GROUP.equals(gid)) {
            return groups.groups.get(gid);
        }
        Group own = null;
        for (Group group : groups.groups.values()) {
            if (group.creator.equals(userId) && (own == null || number(group.gid) < number(own.gid))) {
                own = group;
            }
        }
        if (own == null) {
            own = new Group("G" + groups.nextId.getAndIncrement(), "", userId);
            groups.groups.put(own.gid, own);
        }
        return own;
    }

    private static int number(String gid) {
        return Integer.parseInt(gid.substring(1));
    }

    /** Asks the binder of the device for access to it. */
    private Reply requestBind(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (!groups.byImei.containsKey(r.param("IMEI"))) {
            return ApiServer.fail(2, "no such device");
        }
        bindRequests.computeIfAbsent(r.param("IMEI"), k -> new CopyOnWriteArrayList<>()).add(r.userId);
        return ApiServer.ok(new JSONObject());
    }
}
