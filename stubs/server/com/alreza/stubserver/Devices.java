// The API server stand-in's devices: each device's settings (kept under the field names of the app's DeviceModel),
// the commands the app asked it to carry out, the pictures uploaded for it, and the health readings the device
// itself reports through health/report (its own endpoint, called as a watch would, beside device/report).
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Devices {
    private final Groups groups;
    /** Each device's settings, by DeviceID. */
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    /** The commands sent to each device, oldest first, by DeviceID. */
    private final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** The health readings each device reported, oldest first, by IMEI. */
    private final Map<String, List<JSONObject>> readings = new ConcurrentHashMap<>();

    Devices(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("device/info", this::info);
        server.addEndpoint("device/setting", this::setting);
        server.addEndpoint("device/command", this::command);
        server.addEndpoint("device/uploadImage", this::uploadImage);
        server.addEndpoint("health/report", this::report);
        server.addEndpoint("health/list", this::list);
        server.addEndpoint("health/day", this::day);
        server.addEndpoint("health/sleep", this::sleep);
        server.addEndpoint("health/sleepInfo", this::sleepInfo);
        server.addEndpoint("device/image", r -> images.containsKey(r.param("ImgID"))
                ? new Reply(200, "image/png", images.get(r.param("ImgID"))) : new Reply(404, "text/plain", "no image"));
    }

    /** One setting the server holds for the device, or null. */
    public String setting(String deviceId, String field) {
        JSONObject held = settings.get(deviceId);
        return held == null || !held.has(field) ? null : held.optString(field);
    }

    private JSONObject settings(String deviceId) throws Exception {
        return new JSONObject(settings.getOrDefault(deviceId, new JSONObject()).toString());
    }

    /** The commands sent to the device, oldest first. */
    public List<String> commands(String deviceId) {
        return new ArrayList<>(commands.getOrDefault(deviceId, new ArrayList<>()));
    }

    /** The DeviceID under which the device with the IMEI was first bound. */
    public String deviceId(String imei) {
        return groups.byImei.get(imei).get(0).optString("UID");
    }

    /** The device's member entry in one of the user's groups (by DeviceID or by its code, the IMEI), or null. */
    JSONObject device(String userId, String deviceId) {
        for (Group group : groups.groups.values()) {
            if (group.creator.equals(userId) || Members.isMember(group, userId)) {
                for (JSONObject member : group.members) {
                    if (member.optInt("DType") == 1
                            && (member.optString("UID").equals(deviceId) || member.optString("IMEI").equals(deviceId))) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    private Reply info(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        JSONObject info = settings(member.getString("UID")).put("DeviceID", member.getString("UID"))
                .put("Name", member.optString("Name")).put("ImgID", member.optString("ImgID"))
                .put("IMEI", member.optString("IMEI")).put("SIM", member.optString("SIM"))
                .put("WID", member.optString("WID")).put("MID", member.optString("MID"));
        // The phone book's numbers that device/setting keeps (SL) stand before the member's own
        info.put("SL", info.optString("SL", member.optString("SL")));
        return ApiServer.ok(info);
    }

    /** Keeps every field given beside DeviceID; a new Name, SIM (phone) or Tag also goes to the device's entries in its groups. */
    private Reply setting(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        String deviceId = member.getString("UID");
        JSONObject held = settings.computeIfAbsent(deviceId, k -> new JSONObject());
        synchronized (held) {
            // Family numbers sent alone (SL without NL) keep each number's phone book name and picture
            if (r.params.containsKey("SL") && !r.params.containsKey("NL") && held.has("NL")) {
                List<String> numbers = Arrays.asList(held.optString("SL").split(",", -1));
                String[] names = held.optString("NL").split(",", -1);
                String[] images = held.optString("IL").split(",", -1);
                StringJoiner nl = new StringJoiner(",");
                StringJoiner il = new StringJoiner(",");
                for (String number : r.param("SL").split(",", -1)) {
                    int at = numbers.indexOf(number);
                    nl.add(at >= 0 && at < names.length ? names[at] : "");
                    il.add(at >= 0 && at < images.length ? images[at] : "");
                }
                held.put("NL", nl.toString()).put("IL", il.toString());
            }
            for (Map.Entry<String, String> field : r.params.entrySet()) {
                if (!field.getKey().equals("DeviceID") && !field.getKey().startsWith("_")) {
                    held.put(field.getKey(), field.getValue());
                }
            }
        }
        for (JSONObject entry : groups.byImei.getOrDefault(member.getString("IMEI"), new ArrayList<>())) {
            for (String field : new String[]{"Name", "SIM", "Tag"}) {
                if (r.params.containsKey(field)) {
                    entry.put(field, r.param(field));
                }
            }
        }
        return ApiServer.ok(new JSONObject());
    }

    private Reply command(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        commands.computeIfAbsent(member.getString("UID"), k -> new CopyOnWriteArrayList<>()).add(r.param("Cmd"));
        // Sent, with no reading yet: the device reports what it measures later.
        return ApiServer.ok(null);
    }

    /** A picture for the device (Avatar 1: its own picture) or one of its phone book entries; gives ImgID. */
    private Reply uploadImage(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        byte[] image = r.base64Param("Img");
        if (image.length == 0) {
            return ApiServer.fail(1, "no picture");
        }
        String id = "D" + member.getString("UID") + "I" + groups.nextId.getAndIncrement();
        images.put(id, image);
        if ("1".equals(r.param("Avatar"))) {
            for (JSONObject entry : groups.byImei.getOrDefault(member.getString("IMEI"), new ArrayList<>())) {
                entry.put("ImgID", id);
            }
        }
        return ApiServer.ok(new JSONObject().put("ImgID", id));
    }

    /**
     * A device's own report of a reading (IMEI, Type): heart H, blood X (systolic) and Y (diastolic), oxygen O,
     * temp W (degrees), or sleep DS, LS and AW (deep, light and awake minutes) of the night of Day (yyyyMMdd); Time in
     * seconds, now when not given.
     */
    private Reply report(Request r) throws Exception {
        String type = r.param("Type");
        String[] fields = type.equals("heart") ? new String[]{"H"} : type.equals("blood") ? new String[]{"X", "Y"}
                : type.equals("oxygen") ? new String[]{"O"} : type.equals("temp") ? new String[]{"W"}
                : type.equals("sleep") ? new String[]{"DS", "LS", "AW", "Day"} : null;
        if (fields == null || !groups.byImei.containsKey(r.param("IMEI"))) {
            return ApiServer.fail(1, "unknown device or reading");
        }
        long time = r.param("Time").isEmpty() ? System.currentTimeMillis() / 1000 : Long.parseLong(r.param("Time"));
        JSONObject reading = new JSONObject().put("Type", type).put("Time", time);
        for (String field : fields) {
            reading.put(field, field.equals("Day") ? r.param(field) : type.equals("temp") ? Double.parseDouble(r.param(field))
                    : Integer.parseInt(r.param(field)));
        }
        readings.computeIfAbsent(r.param("IMEI"), k -> new CopyOnWriteArrayList<>()).add(reading);
        return ApiServer.ok(new JSONObject());
    }

    /** The readings of the type that the device (DeviceID) of one of the user's groups reported, oldest first. */
    private List<JSONObject> readings(JSONObject member, String type) {
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject reading : readings.getOrDefault(member.optString("IMEI"), new ArrayList<>())) {
            if (reading.optString("Type").equals(type)) {
                of.add(reading);
            }
        }
        of.sort((a, b) -> Long.compare(a.optLong("Time"), b.optLong("Time")));
        return of;
    }

    private static String format(long seconds, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date(seconds * 1000));
    }

    /** Readings of a Type older than Time (0: the newest), newest first, 20 a page, with the type's setting. */
    private Reply list(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        long before = r.param("Time").isEmpty() ? 0 : Long.parseLong(r.param("Time"));
        List<JSONObject> of = readings(member, r.param("Type"));
        JSONArray page = new JSONArray();
        for (int i = of.size() - 1; i >= 0 && page.length() < 20; i--) {
            if (before == 0 || of.get(i).optLong("Time") < before) {
                page.put(of.get(i));
            }
        }
        JSONObject held = settings(member.getString("UID"));
        JSONObject answer = new JSONObject().put("Data", page);
        answer.put("BLD", held.optInt("BldItvl")).put("Hrt", held.optInt("HrtItvl")).put("OX", held.optInt("OxyLow"));
        return ApiServer.ok(answer);
    }

    /** The heart rate or temperature readings of one day (Date yyyyMMdd), newest first, each at its time "HH:mm". */
    private Reply day(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        boolean heart = r.param("Type").equals("heart");
        JSONArray day = new JSONArray();
        JSONObject last = null;
        List<JSONObject> of = readings(member, heart ? "heart" : "temp");
        for (int i = of.size() - 1; i >= 0; i--) {
            JSONObject reading = of.get(i);
            if (format(reading.getLong("Time"), "yyyyMMdd").equals(r.param("Date"))) {
                String value = heart ? "H" : "W";
                day.put(new JSONObject().put(value, reading.get(value)).put("T", format(reading.getLong("Time"), "HH:mm")));
                last = last == null ? reading : last;
            }
        }
        JSONObject held = settings(member.getString("UID"));
        JSONObject answer = heart ? new JSONObject().put("HrtInfo", day).put("Hrt", held.optInt("HrtItvl")).put("H", 0)
                : new JSONObject().put("WDInfo", day).put("WD", held.optInt("TmpItvl"));
        if (!heart && last != null) {
            answer.put("W", last.getDouble("W"));
        }
        return ApiServer.ok(answer);
    }

    /** The minutes awake of each of the last 7 nights, today's first, and the sleep time setting. */
    private Reply sleep(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        List<JSONObject> nights = readings(member, "sleep");
        JSONArray week = new JSONArray();
        long today = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 7; i++) {
            String day = format(today - i * 86400L, "yyyyMMdd");
            int awake = 0;
            for (JSONObject night : nights) {
                if (night.getString("Day").equals(day)) {
                    awake = night.getInt("AW");
                }
            }
            week.put(awake);
        }
        return ApiServer.ok(new JSONObject().put("Data", week).put("SleepT", settings(member.getString("UID")).optString("SleepT")));
    }

    /** The deep (DS) and light (LS) sleep of each night reported (Day yyyyMMdd). */
    private Reply sleepInfo(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject member = device(r.userId, r.param("DeviceID"));
        if (member == null) {
            return ApiServer.fail(2, "no such device");
        }
        JSONArray data = new JSONArray();
        for (JSONObject night : readings(member, "sleep")) {
            data.put(new JSONObject().put("DS", night.getInt("DS")).put("LS", night.getInt("LS")).put("Day", night.getString("Day")));
        }
        return ApiServer.ok(new JSONObject().put("data", data));
    }
}
