// The API server stand-in's devices as the device screens see them, beside Devices (info, settings,
// commands, pictures): binding a device by its code, taking it out of its group, remote camera photos and the steps
// it walked. A device delivers its photos through device/photo, as a watch does; a "capture" command waits for one.
// Steps are counted from the positions it reported (device/report), a step being 0.7 m of the way between them.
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
    private final Devices devices;
    /** The photos devices delivered, by CapID. */
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** Photos asked of a device and not yet delivered (the asking request waits on it), by IMEI. */
    private final Map<String, List<String[]>> captures = new ConcurrentHashMap<>();
    private final AtomicInteger nextPhoto = new AtomicInteger(1);

    /** Comes after Devices, whose command and image endpoints it extends with the camera's. */
    DeviceInfo(ApiServer server) {
        this.server = server;
        groups = server.groups;
        devices = server.devices;
        ApiServer.Endpoint command = server.endpoint("device/command");
        server.addEndpoint("device/command", r -> "capture".equals(r.param("Cmd")) ? capture(r, command) : command.handle(r));
        ApiServer.Endpoint image = server.endpoint("device/image");
        server.addEndpoint("device/image", r -> photos.containsKey(r.param("ImgID"))
                ? new Reply(200, "image/jpeg", photos.get(r.param("ImgID"))) : image.handle(r));
        server.addEndpoint("device/bindInfo", this::bindInfo);
        server.addEndpoint("device/remove", this::remove);
        server.addEndpoint("device/photo", this::photo);
        server.addEndpoint("device/footprint", this::footprint);
    }

    private interface DeviceEndpoint {
        Reply handle(Request r, JSONObject device) throws Exception;
    }

    /** The endpoint for a device (DeviceID) in one of the signed-in user's groups. */
    private Reply forDevice(Request r, DeviceEndpoint endpoint) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        JSONObject device = devices.device(r.userId, r.param("DeviceID"));
        return device == null ? ApiServer.fail(2, "no such device") : endpoint.handle(r, device);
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
        Map<String, String> fields = new HashMap<>();
        fields.put("DeviceID", deviceId);
        fields.put("SIM", r.param("SIM"));
        fields.put("Tag", r.param("Tag"));
        server.endpoint("device/setting").handle(new Request("device/setting", fields, new byte[0], r.userId));
        return ApiServer.ok(new JSONObject().put("DeviceID", deviceId));
    }

    /** Takes the device out of its group; the group's creator may. */
    private Reply remove(Request request) throws Exception {
        return forDevice(request, (r, device) -> {
            Group group = groups.groups.get(device.getString("GID"));
            if (!group.creator.equals(r.userId)) {
                return ApiServer.fail(5, "not the group's creator");
            }
            group.members.remove(device);
            groups.byImei.getOrDefault(device.getString("IMEI"), new ArrayList<>()).remove(device);
            return ApiServer.ok(new JSONObject());
        });
    }

    /** Asks the device for a photo and waits up to Timeout ms for it: CapID is the photo's id, empty when none came. */
    private Reply capture(Request request, ApiServer.Endpoint command) throws Exception {
        Reply sent = command.handle(request);
        if (new JSONObject(new String(sent.body, StandardCharsets.UTF_8)).getInt("Code") != 0) {
            return sent;
        }
        String imei = devices.device(request.userId, request.param("DeviceID")).getString("IMEI");
        String[] slot = new String[1];
        List<String[]> waiting = captures.computeIfAbsent(imei, k -> new CopyOnWriteArrayList<>());
        waiting.add(slot);
        long end = System.currentTimeMillis() + Math.max(1000, Integer.parseInt(request.param("Timeout")));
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
        String id = "C" + nextPhoto.getAndIncrement();
        photos.put(id, Base64.getDecoder().decode(r.param("Img")));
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
        return forDevice(request, (r, device) -> {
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
        });
    }

    private static double metres(JSONObject a, JSONObject b) throws Exception {
        double lat1 = Math.toRadians(a.getDouble("Lat")), lat2 = Math.toRadians(b.getDouble("Lat"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getDouble("Lon") - a.getDouble("Lon"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
