// The API server stand-in's tracks: a member's positions over one day, read from what its device reported through
// device/report (kept by Groups), grouped by the cities passed through (the last part of each address); and whether
// a member's track is pushed to the user (the member's PPush, which group/list gives).
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Tracks {
    private final Groups groups;

    Tracks(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("pos/oneDay", this::oneDay);
        server.addEndpoint("member/positionPush", this::positionPush);
    }

    /** The member's entries in the groups that the user made or is in. */
    private List<JSONObject> entries(String userId, String uid) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (Group group : groups.groups.values()) {
            if (group.creator.equals(userId) || Members.isMember(group, userId)) {
                for (JSONObject member : groups.members(group, userId)) {
                    if (uid.equals(member.optString("UID"))) {
                        found.add(member);
                    }
                }
            }
        }
        return found;
    }

    /** UID, Date (yyyyMMdd). Data: cityNum, posNum and pos, each city's detail in order (lat, lon, addr, time HH:mm). */
    private Reply oneDay(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        List<JSONObject> entries = entries(r.userId, r.param("UID"));
        if (entries.isEmpty() && !r.param("UID").equals(r.userId)) {
            return ApiServer.fail(6, "no such member");
        }
        String day;
        try {
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(r.param("Date")));
        } catch (ParseException e) {
            return ApiServer.fail(1, "bad date");
        }
        String imei = entries.isEmpty() ? "" : entries.get(0).optString("IMEI");
        JSONArray pos = new JSONArray();
        Set<String> cities = new HashSet<>();
        JSONObject city = null;
        int count = 0;
        for (JSONObject report : groups.reports.getOrDefault(imei, new ArrayList<>())) {
            String time = report.getString("UT");
            if (!time.startsWith(day)) {
                continue;
            }
            String addr = report.optString("FAddr");
            String name = addr.substring(addr.lastIndexOf(',') + 1).trim();
            if (city == null || !city.getString("city").equals(name)) {
                city = new JSONObject().put("city", name).put("detail", new JSONArray());
                pos.put(city);
                cities.add(name);
            }
            city.getJSONArray("detail").put(new JSONObject().put("lat", report.getDouble("Lat")).put("lon", report.getDouble("Lon"))
                    .put("addr", addr).put("time", time.substring(11, 16)));
            count++;
        }
        return ApiServer.ok(new JSONObject().put("cityNum", cities.size()).put("posNum", count).put("pos", pos));
    }

    /** UID, Push (1 on, 0 off). */
    private Reply positionPush(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        List<JSONObject> entries = entries(r.userId, r.param("UID"));
        if (entries.isEmpty()) {
            return ApiServer.fail(6, "no such member");
        }
        for (JSONObject member : entries) {
            member.put("PPush", "1".equals(r.param("Push")) ? 1 : 0);
        }
        return ApiServer.ok(new JSONObject());
    }
}
