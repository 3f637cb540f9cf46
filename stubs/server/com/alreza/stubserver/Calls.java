// The API server stand-in's call accounts of devices: the calls billed to a device, which the calling service
// reports through the stand-in's own endpoint call/report (as the calling cloud bills a call that ended), and
// the device's paid recharges. Both are listed newest first, 20 at a time before a time cursor.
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

public class Calls {
    static final int PAGE = 20;
    /** The price of a minute of video and of voice, in hundredths of a yuan. */
    static final int VIDEO_MINUTE = 30;
    static final int VOICE_MINUTE = 10;

    private final Groups groups;
    /** Call records and paid recharges, by DeviceID, oldest first. */
    private final Map<String, List<JSONObject>> callRecords = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> payRecords = new ConcurrentHashMap<>();

    Calls(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("device/callRecords", r -> page(r, callRecords));
        server.addEndpoint("device/payRecords", r -> page(r, payRecords));
        server.addEndpoint("call/report", this::report);
    }

    /** DeviceID, Time: the cursor (seconds; 0 for the first page). Data's "data" holds the page. */
    private Reply page(Request r, Map<String, List<JSONObject>> records) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        long before = Long.parseLong(r.param("Time").isEmpty() ? "0" : r.param("Time"));
        List<JSONObject> all = records.getOrDefault(r.param("DeviceID"), new ArrayList<>());
        JSONArray page = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            if (before == 0 || all.get(i).getLong("Time") < before) {
                page.put(all.get(i));
            }
        }
        return ApiServer.ok(new JSONObject().put("data", page));
    }

    /**
     * The calling service's report of a call that ended: DeviceID, WID (the other side's id), Act (0 placed by
     * the app, 1 by the device), Vedio (0 voice, 1 video, as the call account screen reads it), Min (whole
     * minutes, at least 1). Billed per minute.
     */
    private Reply report(Request r) throws Exception {
        String deviceId = r.param("DeviceID");
        int video = Integer.parseInt(r.param("Vedio"));
        int minutes = Integer.parseInt(r.param("Min"));
        if (deviceId.isEmpty() || (video != 0 && video != 1) || minutes < 1) {
            return ApiServer.fail(1, "bad call report");
        }
        String name = "";
        for (List<JSONObject> entries : groups.byImei.values()) {
            for (JSONObject entry : entries) {
                if (entry.optString("UID").equals(deviceId)) {
                    name = entry.optString("Name", name);
                }
            }
        }
        JSONObject record = new JSONObject().put("Time", System.currentTimeMillis() / 1000).put("OID", deviceId)
                .put("WID", r.param("WID")).put("Name", name).put("Act", Integer.parseInt(r.param("Act")))
                .put("Vedio", video).put("Min", minutes).put("Waste", minutes * (video == 1 ? VIDEO_MINUTE : VOICE_MINUTE));
        callRecords.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>()).add(record);
        return ApiServer.ok(record);
    }
}
