// The API server stand-in's devices as the device screens see them: a device's info and settings (kept by
// device id beside its group entry), its picture, commands sent to it, bind by the device's code, remote camera
// photos and the steps it walked. A device delivers its photos through device/photo, as a watch does; its steps
// are counted from the positions it reported (device/report), a step being 0.7 m of the way between them.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;
import com.alreza.stubserver.Groups.Group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceInfo {
    private static final double STEP_METRES = 0.7;
    private static final int FOOTPRINT_DAYS = 30;

    private final ApiServer server;
    private final Groups groups;
    /** Each device's settings (DeviceModel fields), by device id. */
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    /** Photos asked of a device and not yet delivered (the asking request waits on it), by IMEI. */
    private final Map<String, List<String[]>> captures = new ConcurrentHashMap<>();
    private final AtomicInteger nextImage = new AtomicInteger(1);

    DeviceInfo(ApiServer server) {
        this.server = server;
        groups = server.groups;
        server.addEndpoint("device/info", this::info);
        server.addEndpoint("device/setting", this::setting);
        server.addEndpoint("device/bindInfo", this::bindInfo);
        server.addEndpoint("device/uploadImage", this::uploadImage);
        server.addEndpoint("device/image", this::image);
        server.addEndpoint("device/remove", this::remove);
        server.addEndpoint("device/command", this::command);
        server.addEndpoint("device/photo", this::photo);
        server.addEndpoint("device/footprint", this::footprint);
    }

    /** The device's entry in a group the user made or is in, or null. */
    private JSONObject device(Request r) {
        String id = r.param("DeviceID");
        for (Group group : groups.groups.values()) {
            if (group.creator.equals(r.userId) || Members.isMember(group, r.userId)) {
                for (JSONObject member : group.members) {
                    if (member.optInt("DType") == 1 && member.optString("UID").equals(id)) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    private JSONObject settingsOf(String deviceId) {
        return settings.computeIfAbsent(deviceId, k -> new JSONObject());
    }

    private interface DeviceEndpoint {
        Reply handle(Request r, JSONObject device) throws Exception;
    }

    private ApiServer.Endpoint signedIn(DeviceEndpoint endpoint) {
        return r -> {
            if (r.userId == null) {
                return ApiServer.fail(401, "not logged in");
            }
            JSONObject device = device(r);
            return device == null ? ApiServer.fail(2, "no such device") : endpoint.handle(r, device);
        };
    }

    private Reply info(Request request) throws Exception {
        return signedIn((r, device) -> {
            JSONObject info = new JSONObject().put("DeviceID", device.getString("UID")).put("Name", device.optString("Name"))
                    .put("ImgID", device.optString("ImgID")).put("WID", device.optString("IMEI")).put("MID", device.optString("IMEI"));
            JSONObject kept = settingsOf(device.getString("UID"));
            for (java.util.Iterator<String> keys = kept.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, kept.get(key));
            }
            return ApiServer.ok(info);
        }).handle(request);
    }

    /** Sets the fields given (named as in DeviceModel) of the device's settings; a Name is its name in the group too. */
    private Reply setting(Request request) throws Exception {
        return signedIn((r, device) -> {
            JSONObject kept = settingsOf(device.getString("UID"));
            for (Map.Entry<String, String> field : r.params.entrySet()) {
                if (!field.getKey().equals("DeviceID") && !field.getKey().startsWith("_")) {
                    kept.put(field.getKey(), field.getValue());
                }
            }
            if (r.params.containsKey("Name")) {
                device.put("Name", r.param("Name"));
            }
            return ApiServer.ok(JSONObject.NULL);
        }).handle(request);
    }

    /**
     * Binds the device by its code (DeviceID: its IMEI) into the user's own group, with SIM, Name and Tag. Only a
     * device that has reported to the server is known; one bound in another user's group is refused.
     */
    private Reply bindInfo(Request r) throws Exception {
        String imei = r.param("DeviceID");
        if (r.userId != null && (imei.isEmpty() || !groups.byImei.containsKey(imei))) {
            return ApiServer.fail(2, "no such device");
        }
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", imei);
        params.put("Phone", r.param("SIM"));
        params.put("Name", r.param("Name"));
        Reply bound = server.endpoint("device/bind").handle(new Request("device/bind", params, new byte[0], r.userId));
        JSONObject answer = new JSONObject(new String(bound.body, StandardCharsets.UTF_8));
        if (answer.getInt("Code") != 0) {
            return bound;
        }
        String deviceId = answer.getJSONObject("Data").getString("DeviceID");
        settingsOf(deviceId).put("SIM", r.param("SIM")).put("Tag", r.param("Tag"));
        return ApiServer.ok(new JSONObject().put("DeviceID", deviceId));
    }

    /** Img: a picture, Base64; with Avatar 1 it becomes the device's picture. ImgID: its address. */
    private Reply uploadImage(Request request) throws Exception {
        return signedIn((r, device) -> {
            String address = server.getBaseUrl() + "device/image?ImgID=" + keepImage(r.param("Img"));
            if ("1".equals(r.param("Avatar"))) {
                device.put("ImgID", address);
            }
            return ApiServer.ok(new JSONObject().put("ImgID", address));
        }).handle(request);
    }

    private String keepImage(String base64) {
        String id = "I" + nextImage.getAndIncrement();
        images.put(id, Base64.getDecoder().decode(base64));
        return id;
    }

    private Reply image(Request r) {
        byte[] image = images.get(r.param("ImgID"));
        return image == null ? new Reply(404, "text/plain", "no image") : new Reply(200, "image/jpeg", image);
    }

    /** Takes the device out of its group; the group's creator may. */
    private Reply remove(Request request) throws Exception {
        return signedIn((r, device) -> {
            Group group = groups.groups.get(device.getString("GID"));
            if (!group.creator.equals(r.userId)) {
                return ApiServer.fail(5, "not the group's creator");
            }
            group.members.remove(device);
            groups.byImei.getOrDefault(device.getString("IMEI"), new ArrayList<>()).remove(device);
            return ApiServer.ok(new JSONObject());
        }).handle(request);
    }

    /** Cmd: a command for the device, kept until the device takes it; "capture" waits for the photo. */
    private Reply command(Request request) throws Exception {
        return signedIn((r, device) -> {
            if ("capture".equals(r.param("Cmd"))) {
                return capture(device.getString("IMEI"), r.param("Timeout"));
            }
            commands.computeIfAbsent(device.getString("UID"), k -> new CopyOnWriteArrayList<>()).add(r.param("Cmd"));
            return ApiServer.ok(JSONObject.NULL);
        }).handle(request);
    }

    /** Asks the device for a photo and waits up to timeout ms for it: CapID is the photo's id, empty when none came. */
    private Reply capture(String imei, String timeout) throws Exception {
        String[] slot = new String[1];
        List<String[]> waiting = captures.computeIfAbsent(imei, k -> new CopyOnWriteArrayList<>());
        waiting.add(slot);
        long end = System.currentTimeMillis() + Math.max(1000, Integer.parseInt(timeout));
        synchronized (slot) {
            while (slot[0] == null && System.currentTimeMillis() < end) {
                slot.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        waiting.remove(slot);
        return ApiServer.ok(new JSONObject().put("CapID", slot[0] == null ? "" : slot[0]));
    }

    /** The device's own delivery of a photo (IMEI, Img in Base64) to those who asked for one. */
    private Reply photo(Request r) throws Exception {
        List<String[]> waiting = captures.getOrDefault(r.param("IMEI"), new ArrayList<>());
        if (waiting.isEmpty()) {
            return ApiServer.fail(4, "no photo was asked for");
        }
        String id = keepImage(r.param("Img"));
        for (String[] slot : waiting) {
            synchronized (slot) {
                slot[0] = id;
                slot.notifyAll();
            }
        }
        return ApiServer.ok(new JSONObject().put("CapID", id));
    }

    /** data: the steps of each of the last days, today first, from the way between the positions it reported. */
    private Reply footprint(Request request) throws Exception {
        return signedIn((r, device) -> {
            int[] steps = new int[FOOTPRINT_DAYS];
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long today = day.parse(day.format(new Date())).getTime();
            JSONObject last = null;
            for (JSONObject position : groups.reports.getOrDefault(device.getString("IMEI"), new ArrayList<>())) {
                if (last != null && position.getString("UT").substring(0, 10).equals(last.getString("UT").substring(0, 10))) {
                    int daysAgo = (int) Math.round((today - day.parse(position.getString("UT").substring(0, 10)).getTime()) / 86400000.0);
                    if (daysAgo >= 0 && daysAgo < FOOTPRINT_DAYS) {
                        steps[daysAgo] += (int) Math.round(metres(last, position) / STEP_METRES);
                    }
                }
                last = position;
            }
            JSONArray data = new JSONArray();
            for (int count : steps) {
                data.put(count);
            }
            return ApiServer.ok(new JSONObject().put("data", data));
        }).handle(request);
    }

    private static double metres(JSONObject a, JSONObject b) throws Exception {
        double lat1 = Math.toRadians(a.getDouble("Lat")), lat2 = Math.toRadians(b.getDouble("Lat"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getDouble("Lon") - a.getDouble("Lon"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
