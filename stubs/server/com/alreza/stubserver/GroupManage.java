// The API server stand-in's group management: a group with its members and the user's own settings of it (pinned,
// near range, stealth), renaming, handing over, deleting and leaving a group, removing a member, unbinding a
// device; and the users' feedback. It works on the groups
// that Groups keeps and the users that Accounts keeps.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupManage {
    private final Accounts accounts;
    private final Groups groups;
    /** Each user's settings of a group (Top, Dis, Auth, Start, End), by group id and user id. */
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    /** Each user's feedback (Content, Contact, Time; no one answers it here), oldest first. */
    private final Map<String, List<JSONObject>> feedback = new ConcurrentHashMap<>();

    GroupManage(ApiServer server) {
        accounts = server.accounts;
        groups = server.groups;
        server.addEndpoint("group/info", this::info);
        server.addEndpoint("group/rename", this::rename);
        server.addEndpoint("group/transfer", this::transfer);
        server.addEndpoint("group/delete", this::delete);
        server.addEndpoint("group/quit", this::quit);
        server.addEndpoint("group/removeUser", this::removeUser);
        server.addEndpoint("group/top", r -> setting(r, "Top"));
        server.addEndpoint("group/dis", r -> setting(r, "Dis"));
        server.addEndpoint("group/stealth", this::stealth);
        server.addEndpoint("device/remove", this::removeDevice);
        server.addEndpoint("feedback/send", this::sendFeedback);
        server.addEndpoint("feedback/list", this::listFeedback);
        server.addEndpoint("page/faq.html", r -> new Reply(200, "text/html", "<html><body>Questions and answers</body></html>"));
    }

    /** The group if the user is its creator or a member, else null. */
    private Group visible(Request r) {
        Group group = groups.groups.get(r.param("GID"));
        return group != null && (group.creator.equals(r.userId) || Members.isMember(group, r.userId)) ? group : null;
    }

    private JSONObject settingsOf(String gid, String uid) throws Exception {
        JSONObject own = settings.get(gid + "/" + uid);
        if (own == null) {
            own = new JSONObject().put("Top", 0).put("Dis", 0).put("Auth", 3).put("Start", "00:00").put("End", "23:59");
            settings.put(gid + "/" + uid, own);
        }
        return own;
    }

    /** The group: its creator first among the members, then the others, with the user's own settings. */
    private Reply info(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = visible(r);
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        JSONArray members = new JSONArray(groups.members(group, null));
        for (int i = 0; i < members.length(); i++) {
            // each member's own stealth setting: what the user may see of them
            JSONObject member = new JSONObject(members.getJSONObject(i).toString());
            members.put(i, member.put("Auth", settingsOf(group.gid, member.optString("UID")).getInt("Auth")));
        }
        JSONObject answer = new JSONObject(settingsOf(group.gid, r.userId).toString());
        return ApiServer.ok(answer.put("GID", group.gid).put("GName", group.name).put("Creator", group.creator)
                .put("Member", members).put("TNum", members.length()));
    }

    /** A creator-only change: the group, or a refusal. */
    private Object owned(Request r) {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = visible(r);
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        return group.creator.equals(r.userId) ? group : ApiServer.fail(7, "only the group's owner may");
    }

    private Reply rename(Request r) {
        Object owned = owned(r);
        if (owned instanceof Reply) {
            return (Reply) owned;
        }
        if (r.param("GName").trim().isEmpty()) {
            return ApiServer.fail(1, "no name");
        }
        ((Group) owned).name = r.param("GName").trim();
        return ApiServer.ok(new JSONObject());
    }

    /** The member UID becomes the creator; the old creator stays in the group as a member. */
    private Reply transfer(Request r) throws Exception {
        Object owned = owned(r);
        if (owned instanceof Reply) {
            return (Reply) owned;
        }
        Group group = (Group) owned;
        JSONObject next = userEntry(group, r.param("UID"));
        if (next == null) {
            return ApiServer.fail(2, "not a member of this group");
        }
        group.members.remove(next);
        group.members.add(0, Members.userMember(accounts.userById(group.creator), group.gid));
        group.creator = r.param("UID");
        return ApiServer.ok(new JSONObject());
    }

    private Reply delete(Request r) {
        Object owned = owned(r);
        if (owned instanceof Reply) {
            return (Reply) owned;
        }
        Group group = (Group) owned;
        groups.groups.remove(group.gid);
        for (JSONObject member : group.members) {
            List<JSONObject> entries = groups.byImei.get(member.optString("IMEI"));
            if (entries != null) {
                entries.remove(member);
            }
        }
        return ApiServer.ok(new JSONObject());
    }

    /** A member leaves the group; its creator can only delete it or hand it over. */
    private Reply quit(Request r) {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = visible(r);
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        if (group.creator.equals(r.userId)) {
            return ApiServer.fail(7, "the owner cannot leave the group");
        }
        group.members.remove(userEntry(group, r.userId));
        return ApiServer.ok(new JSONObject());
    }

    private Reply removeUser(Request r) {
        Object owned = owned(r);
        if (owned instanceof Reply) {
            return (Reply) owned;
        }
        JSONObject member = userEntry((Group) owned, r.param("UID"));
        if (member == null) {
            return ApiServer.fail(2, "not a member of this group");
        }
        ((Group) owned).members.remove(member);
        return ApiServer.ok(new JSONObject());
    }

    private static JSONObject userEntry(Group group, String uid) {
        for (JSONObject member : group.members) {
            if (member.optInt("DType") == 0 && member.optString("UID").equals(uid)) {
                return member;
            }
        }
        return null;
    }

    /** The user's own Top (0 or 1) or Dis (metres, 0 off) in the group. */
    private Reply setting(Request r, String name) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = visible(r);
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        int value = r.intParam(name, -1);
        if (value < 0 || "Top".equals(name) && value > 1) {
            return ApiServer.fail(1, "bad " + name);
        }
        settingsOf(group.gid, r.userId).put(name, value);
        return ApiServer.ok(new JSONObject());
    }

    /** Loc and Track: 1 shared, 0 hidden, -1 unchanged (Auth bits 1 and 2); Start and End as HH:mm. */
    private Reply stealth(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = visible(r);
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        String start = r.param("Start");
        String end = r.param("End");
        if (!start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d") || start.compareTo(end) > 0) {
            return ApiServer.fail(1, "bad time window");
        }
        JSONObject own = settingsOf(group.gid, r.userId);
        int auth = own.getInt("Auth");
        auth = flag(auth, 1, r.param("Loc"));
        auth = flag(auth, 2, r.param("Track"));
        own.put("Auth", auth).put("Start", start).put("End", end);
        return ApiServer.ok(new JSONObject());
    }

    private static int flag(int auth, int bit, String value) {
        return "1".equals(value) ? auth | bit : "0".equals(value) ? auth & ~bit : auth;
    }

    /** The group's creator unbinds the device DeviceID from the group. */
    private Reply removeDevice(Request r) {
        Object owned = owned(r);
        if (owned instanceof Reply) {
            return (Reply) owned;
        }
        for (JSONObject member : ((Group) owned).members) {
            if (member.optInt("DType") == 1 && member.optString("UID").equals(r.param("DeviceID"))) {
                ((Group) owned).members.remove(member);
                List<JSONObject> entries = groups.byImei.get(member.optString("IMEI"));
                if (entries != null) {
                    entries.remove(member);
                }
                return ApiServer.ok(new JSONObject());
            }
        }
        return ApiServer.fail(2, "no such device in this group");
    }

    private Reply sendFeedback(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (r.param("Content").trim().isEmpty()) {
            return ApiServer.fail(1, "no feedback");
        }
        feedback.computeIfAbsent(r.userId, k -> new CopyOnWriteArrayList<>()).add(new JSONObject()
                .put("Content", r.param("Content")).put("Contact", r.param("Contact")).put("Time", now()));
        return ApiServer.ok(new JSONObject());
    }

    /** The user's feedback, newest first. */
    private Reply listFeedback(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> own = feedback.getOrDefault(r.userId, new CopyOnWriteArrayList<>());
        for (int i = own.size() - 1; i >= 0; i--) {
            list.put(own.get(i));
        }
        return ApiServer.ok(new JSONObject().put("data", list));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
