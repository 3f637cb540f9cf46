// The API server stand-in's per-user settings of the Me tab's settings screens: the map switches and the chosen
// map, and the location frequency.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSettings {
    /** Each user's settings by name ("map", "map1", "map2", "uptime"). */
    private final Map<String, Map<String, String>> byUser = new ConcurrentHashMap<>();

    UserSettings(ApiServer server) {
        server.addEndpoint("user/mapSetting", this::mapSetting);
        server.addEndpoint("user/modifyUptime", this::modifyUptime);
    }

    /** The setting that the user last sent, or null. */
    public String get(String uid, String name) {
        Map<String, String> settings = byUser.get(uid);
        return settings == null ? null : settings.get(name);
    }

    private Map<String, String> of(Request r) {
        return byUser.computeIfAbsent(r.userId, k -> new ConcurrentHashMap<>());
    }

    private Reply mapSetting(Request r) {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (!r.param("Map").isEmpty()) {
            of(r).put("map", r.param("Map"));
        } else {
            of(r).put("map" + r.param("Type"), r.param("Value"));
        }
        return ApiServer.ok(new JSONObject());
    }

    private Reply modifyUptime(Request r) {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        int minutes = r.intParam("Time", 0);
        if (minutes <= 0) {
            return ApiServer.fail(1, "bad time");
        }
        of(r).put("uptime", String.valueOf(minutes));
        return ApiServer.ok(new JSONObject());
    }
}
