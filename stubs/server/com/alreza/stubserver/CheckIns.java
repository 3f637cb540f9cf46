// The API server stand-in's check-ins ("I am safe" notes): a signed-in user uploads photos (and may delete them
// again) and sends a check-in (text, photo ids) to chosen members of a group; the stand-in keeps them, newest last.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckIns {
    private final Map<String, String> imageOwners = new ConcurrentHashMap<>();
    private final List<JSONObject> checkIns = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    CheckIns(ApiServer server) {
        server.addEndpoint("checkin/uploadImage", this::upload);
        server.addEndpoint("checkin/deleteImage", this::delete);
        server.addEndpoint("checkin/send", this::send);
    }

    /** The check-ins sent, oldest first, as JSON text. */
    public List<String> checkIns() {
        List<String> texts = new ArrayList<>();
        checkIns.forEach(checkIn -> texts.add(checkIn.toString()));
        return texts;
    }

    private Reply upload(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (Base64.getDecoder().decode(r.param("Img")).length == 0) {
            return ApiServer.fail(1, "no picture");
        }
        String id = "C" + nextId.getAndIncrement();
        imageOwners.put(id, r.userId);
        return ApiServer.ok(new JSONObject().put("ImgID", id));
    }

    private Reply delete(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (!r.userId.equals(imageOwners.get(r.param("ImgID")))) {
            return ApiServer.fail(1, "no such picture");
        }
        imageOwners.remove(r.param("ImgID"));
        return ApiServer.ok(new JSONObject());
    }

    private Reply send(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        if (r.param("GID").isEmpty() || r.param("UIDs").isEmpty()) {
            return ApiServer.fail(1, "GID and UIDs are required");
        }
        for (String id : r.param("Img").split(",")) {
            if (!id.isEmpty() && !r.userId.equals(imageOwners.get(id))) {
                return ApiServer.fail(1, "unknown picture " + id);
            }
        }
        checkIns.add(new JSONObject().put("UID", r.userId).put("GID", r.param("GID")).put("UIDs", r.param("UIDs"))
                .put("Content", r.param("Content")).put("Img", r.param("Img")).put("Time", System.currentTimeMillis() / 1000));
        return ApiServer.ok(new JSONObject());
    }
}
