// The API server stand-in's fences: a group's circle fences (centre, radius, name, address, the members each one
// watches, its in/out alarm switch and voice alarm) and its Wi-Fi fences (a network's name and MAC, a check
// interval). Kept in memory per group, on the groups that Groups keeps; only a member of the group may see them.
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

public class Fences {
    private final Groups groups;
    /** Circle fences and Wi-Fi fences, by group id. */
    private final Map<String, List<JSONObject>> fences = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> wifiFences = new ConcurrentHashMap<>();

    Fences(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("fence/list", r -> list(r, fences));
        server.addEndpoint("fence/add", this::add);
        server.addEndpoint("fence/delete", r -> update(r, fence -> fences.get(fence.getString("GID")).remove(fence)));
        server.addEndpoint("fence/switch", r -> update(r, fence -> fence.put("Switch", Integer.parseInt(r.param("Switch")))));
        server.addEndpoint("fence/voice", r -> update(r, fence -> fence.put("Ding", Integer.parseInt(r.param("Ding")))));
        server.addEndpoint("fence/members", this::members);
        server.addEndpoint("fence/setMembers", r -> update(r, fence -> fence.put("RList",
                new JSONArray(r.param("RList").isEmpty() ? new String[0] : r.param("RList").split(",")))));
        server.addEndpoint("wifiFence/list", r -> list(r, wifiFences));
        server.addEndpoint("wifiFence/add", this::addWifi);
        server.addEndpoint("wifiFence/update", r -> updateWifi(r, false));
        server.addEndpoint("wifiFence/delete", r -> updateWifi(r, true));
    }

    /** The group's circle fences as kept, a JSON array (for checks). */
    public String fences(String gid) {
        return new JSONArray(fences.getOrDefault(gid, new ArrayList<>())).toString();
    }

    public String wifiFences(String gid) {
        return new JSONArray(wifiFences.getOrDefault(gid, new ArrayList<>())).toString();
    }

    private interface Change {
        void apply(JSONObject fence) throws Exception;
    }

    private Group group(Request r, String gid) {
        Group group = groups.groups.get(gid);
        return group != null && (group.creator.equals(r.userId) || Members.isMember(group, r.userId)) ? group : null;
    }

    private Reply list(Request r, Map<String, List<JSONObject>> from) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (group(r, r.param("GID")) == null) {
            return ApiServer.fail(6, "no such group");
        }
        return ApiServer.ok(new JSONObject().put("data", new JSONArray(from.getOrDefault(r.param("GID"), new ArrayList<>()))));
    }

    /** Name, Lat, Lon, Radius (metres) and the address (Pro, City, Dist, Str, FAddr); by the group's creator. */
    private Reply add(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = group(r, r.param("GID"));
        if (group == null || !group.creator.equals(r.userId)) {
            return ApiServer.fail(6, "no such group");
        }
        if (r.param("Name").trim().isEmpty()) {
            return ApiServer.fail(1, "no name");
        }
        JSONObject fence = new JSONObject().put("FenceID", "F" + groups.nextId.getAndIncrement()).put("GID", group.gid)
                .put("Name", r.param("Name")).put("Lat", Double.parseDouble(r.param("Lat")))
                .put("Lon", Double.parseDouble(r.param("Lon"))).put("Radius", Integer.parseInt(r.param("Radius")))
                .put("Switch", 1).put("Ding", 0).put("RList", new JSONArray());
        for (String key : new String[]{"Pro", "City", "Dist", "Str", "FAddr"}) {
            fence.put(key, r.param(key));
        }
        fences.computeIfAbsent(group.gid, k -> new CopyOnWriteArrayList<>()).add(fence);
        return ApiServer.ok(new JSONObject().put("FenceID", fence.getString("FenceID")));
    }

    private JSONObject findFence(Request r) throws Exception {
        for (List<JSONObject> list : fences.values()) {
            for (JSONObject fence : list) {
                if (fence.getString("FenceID").equals(r.param("FenceID")) && group(r, fence.getString("GID")) != null) {
                    return fence;
                }
            }
        }
        return null;
    }

    private Reply update(Request r, Change change) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject fence = findFence(r);
        if (fence == null) {
            return ApiServer.fail(7, "no such fence");
        }
        change.apply(fence);
        return ApiServer.ok(new JSONObject());
    }

    /** Data's RList: the ids of the members the fence watches. */
    private Reply members(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject fence = findFence(r);
        return fence == null ? ApiServer.fail(7, "no such fence")
                : ApiServer.ok(new JSONObject().put("RList", fence.getJSONArray("RList")));
    }

    /** Name, Ding, Wifi (the network's name), Mac and Itvl (minutes). */
    private Reply addWifi(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        Group group = group(r, r.param("GID"));
        if (group == null) {
            return ApiServer.fail(6, "no such group");
        }
        if (r.param("Name").trim().isEmpty() || r.param("Wifi").isEmpty()) {
            return ApiServer.fail(1, "no name or network");
        }
        JSONObject fence = new JSONObject().put("_id", "W" + groups.nextId.getAndIncrement()).put("GID", group.gid)
                .put("Name", r.param("Name")).put("Ding", Integer.parseInt(r.param("Ding"))).put("Wifi", r.param("Wifi"))
                .put("Mac", r.param("Mac")).put("Itvl", r.param("Itvl")).put("user", r.userId);
        wifiFences.computeIfAbsent(group.gid, k -> new CopyOnWriteArrayList<>()).add(fence);
        return ApiServer.ok(new JSONObject().put("_id", fence.getString("_id")));
    }

    /** ID: changes its Name and Itvl, or deletes it. */
    private Reply updateWifi(Request r, boolean delete) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        for (List<JSONObject> list : wifiFences.values()) {
            for (JSONObject fence : list) {
                if (fence.getString("_id").equals(r.param("ID")) && group(r, fence.getString("GID")) != null) {
                    if (delete) {
                        list.remove(fence);
                    } else {
                        fence.put("Name", r.param("Name")).put("Itvl", r.param("Itvl"));
                    }
                    return ApiServer.ok(new JSONObject());
                }
            }
        }
        return ApiServer.fail(7, "no such fence");
    }
}
