// The API server stand-in's requests to locate someone: by phone number (the text to that number is "sent" by
// keeping the request) or by a link that the user shares through QQ or WeChat under the person's name.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LocateRequests {
    private final ApiServer server;
    /** Each user's locate requests, oldest first. */
    private final Map<String, List<JSONObject>> requests = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    LocateRequests(ApiServer server) {
        this.server = server;
        server.addEndpoint("locate/request", this::request);
    }

    /** The user's locate requests as kept, a JSON array (for checks). */
    public String requests(String userId) {
        return new JSONArray(requests.getOrDefault(userId, new ArrayList<>())).toString();
    }

    /** Value: the phone number (Type 1) or the name (Type 2 QQ, 3 WeChat). Data: the link's Share text and Url. */
    private Reply request(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        int type = Integer.parseInt(r.param("Type"));
        String value = r.param("Value");
        if (value.isEmpty() || type < 1 || type > 3) {
            return ApiServer.fail(1, "bad request");
        }
        String id = "L" + nextId.getAndIncrement();
        JSONObject request = new JSONObject().put("ID", id).put("Value", value).put("Type", type)
                .put("Time", Positions.time(System.currentTimeMillis()));
        requests.computeIfAbsent(r.userId, k -> new CopyOnWriteArrayList<>()).add(request);
        return ApiServer.ok(new JSONObject().put("Share", value + ", where are you? Open the link to tell me.")
                .put("Url", server.getBaseUrl() + "locate/page?ID=" + id));
    }
}
