// The API server stand-in's guard sessions: a user starts guarding for the minutes chosen (guard/start) and ends
// it with guard/cancel; a session that nobody ended is over when its time is.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Guards {
    /** Each user's latest guard session: Time (minutes), Start and End (ms), State (1 on, 0 cancelled). */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    Guards(ApiServer server) {
        server.addEndpoint("guard/start", this::start);
        server.addEndpoint("guard/cancel", this::cancel);
    }

    /** The user's latest guard session as kept, or "null" (for checks). */
    public String session(String userId) {
        return String.valueOf(sessions.get(userId));
    }

    /** Time: the minutes to guard, 1 to 180. A new session takes the place of the user's last. */
    private Reply start(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        int minutes = r.intParam("Time", 0);
        if (minutes < 1 || minutes > 180) {
            return ApiServer.fail(-1, "the guard time is 1 to 180 minutes");
        }
        long now = System.currentTimeMillis();
        JSONObject session = new JSONObject().put("Time", minutes).put("Start", now).put("End", now + minutes * 60000L)
                .put("State", 1);
        sessions.put(r.userId, session);
        return ApiServer.ok(session);
    }

    /** Ends the user's running session. */
    private Reply cancel(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject session = sessions.get(r.userId);
        if (session == null || session.getInt("State") != 1 || session.getLong("End") < System.currentTimeMillis()) {
            return ApiServer.fail(-1, "no guard is running");
        }
        session.put("State", 0).put("End", System.currentTimeMillis());
        return ApiServer.ok(session);
    }
}
