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
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Devices {
    private final Groups groups;
    /** Each device's settings, by DeviceID. */
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    /** The commands sent to each device, oldest first, by DeviceID. */
    private final Map<String, List<String>> commands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Devices(ApiServer server) {
        groups = server.groups;
        server.addEndpoint("device/info", this::info);
        server.addEndpoint("device/setting", this::setting);
        server.addEndpoint("device/command", this::command);
        server.addEndpoint("device/uploadImage", this::uploadImage);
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

    /** The device's member entry in one of the user's groups, or null. */
    JSONObject device(String userId, String deviceId) {
        for (Group group : groups.groups.values()) {
            if (group.creator.equals(userId) || Members.isMember(group, userId)) {
                for (JSONObject member : group.members) {
                    if (member.optInt("DType") == 1 && member.optString("UID").equals(deviceId)) {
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
                .put("IMEI", member.optString("IMEI")).put("SL", member.optString("SL"));
        return ApiServer.ok(info);
    }

    /** Keeps every field given beside DeviceID; a new Name also names the device in its groups. */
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
            for (Map.Entry<String, String> field : r.params.entrySet()) {
                if (!field.getKey().equals("DeviceID") && !field.getKey().startsWith("_")) {
                    held.put(field.getKey(), field.getValue());
                }
            }
        }
        if (r.params.containsKey("Name")) {
            for (JSONObject entry : groups.byImei.getOrDefault(member.getString("IMEI"), new ArrayList<>())) {
                entry.put("Name", r.param("Name"));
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
        return ApiServer.ok(new JSONObject());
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
        byte[] image;
        try {
            image = Base64.getDecoder().decode(r.param("Img"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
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
}
