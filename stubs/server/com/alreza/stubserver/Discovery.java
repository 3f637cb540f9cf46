// The API server stand-in's discovery lists: notices, guides, rolling entries and the mall's list, each entry put
// there by the stand-in's own publishing endpoint (as the operators' back office would), newest first.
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

public class Discovery {
    private static final int PAGE = 10;
    /** Entries by kind (notice, guide, roll, mall), oldest first. */
    private final Map<String, List<JSONObject>> entries = new ConcurrentHashMap<>();
    private long lastTime;

    Discovery(ApiServer server) {
        server.addEndpoint("discovery/publish", this::publish);
        server.addEndpoint("discovery/notices", r -> page(r, "notice"));
        server.addEndpoint("discovery/guides", r -> ApiServer.ok(new JSONObject().put("data", all("guide"))));
        server.addEndpoint("discovery/rolls", r -> ApiServer.ok(new JSONObject().put("stay", 5).put("data", all("roll"))));
        server.addEndpoint("mall/list", r -> page(r, "mall"));
    }

    /** Kind (notice, guide, roll, mall), Title, Url, and for a notice Desc, for a mall entry ImgUrl and Desc. */
    private Reply publish(Request r) throws Exception {
        String kind = r.param("Kind");
        if (!List.of("notice", "guide", "roll", "mall").contains(kind) || r.param("Title").isEmpty()) {
            return ApiServer.fail(1, "no kind or title");
        }
        JSONObject entry = new JSONObject().put("Title", r.param("Title")).put("Url", r.param("Url"))
                .put("Time", String.valueOf(nextTime()));
        if (kind.equals("notice")) {
            entry.put("desc", r.param("Desc")).put("time", entry.getString("Time"));
        } else if (kind.equals("mall")) {
            entry.put("ImgUrl", r.param("ImgUrl")).put("Desc", r.param("Desc"));
        }
        entries.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(entry);
        return ApiServer.ok(entry);
    }

    private synchronized long nextTime() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private JSONArray all(String kind) {
        List<JSONObject> list = new ArrayList<>(entries.getOrDefault(kind, List.of()));
        JSONArray newest = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.put(list.get(i));
        }
        return newest;
    }

    /** LastTime: the cursor the previous page gave (the time of its last entry); a page of 10, newest first. */
    private Reply page(Request r, String kind) throws Exception {
        long before = r.param("LastTime").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("LastTime"));
        JSONArray all = all(kind);
        JSONArray page = new JSONArray();
        for (int i = 0; i < all.length() && page.length() < PAGE; i++) {
            if (Long.parseLong(all.getJSONObject(i).getString("Time")) < before) {
                page.put(all.getJSONObject(i));
            }
        }
        String cursor = page.length() == 0 ? "" : page.getJSONObject(page.length() - 1).getString("Time");
        return ApiServer.ok(new JSONObject().put("data", page).put("LastTime", cursor));
    }
}
