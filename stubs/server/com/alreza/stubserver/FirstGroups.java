// The API server stand-in's groups of a first login: the user picks the kinds of group they want (family,
// friends, ... or a name of their own) and gets one group of each, made by them, kept in Groups (group/list).
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstGroups {
    private final Groups groups;

    FirstGroups(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("group/addGroups", this::addGroups);
    }

    /** GNames: a JSON array of group names; gives the new groups' ids (GIDs). */
    private Reply addGroups(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONArray names = new JSONArray(r.param("GNames").isEmpty() ? "[]" : r.param("GNames"));
        if (names.length() == 0) {
            return ApiServer.fail(1, "no groups chosen");
        }
        JSONArray gids = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            Group group = new Group("G" + groups.nextId.getAndIncrement(), names.getString(i), r.userId);
            groups.groups.put(group.gid, group);
            gids.put(group.gid);
        }
        return ApiServer.ok(new JSONObject().put("GIDs", gids));
    }
}
