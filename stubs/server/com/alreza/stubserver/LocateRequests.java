// The API server stand-in's requests to locate someone: by phone number (the text to that number is "sent" by
// keeping the request) or by a link that the user shares through QQ or WeChat under the person's name. And image
// location: a user uploads a picture and shares its page; where the page is opened reaches the stand-in through its
// own endpoint imageLoc/visit, as the page would send it, is kept with the share and becomes a message (Action 25)
// to the user.
package com.alreza.stubserver;

import com.alreza.stubserver.ApiServer.Reply;
import com.alreza.stubserver.ApiServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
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

    /** The uploaded pictures by FileID, and their owners. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, String> imageOwners = new ConcurrentHashMap<>();
    /** The pictures' shares by ShareID: FileID, owner (UID) and the places where the page was opened (Places). */
    private final Map<String, JSONObject> imageShares = new ConcurrentHashMap<>();

    LocateRequests(ApiServer server) {
        this.server = server;
        server.addEndpoint("locate/request", this::request);
        server.addEndpoint("imageLoc/upload", this::upload);
        server.addEndpoint("imageLoc/share", this::share);
        server.addEndpoint("imageLoc/image", r -> images.containsKey(r.param("ID"))
                ? new Reply(200, "image/jpeg", images.get(r.param("ID"))) : new Reply(404, "text/plain", "no such image"));
        server.addEndpoint("imageLoc/visit", this::visit);
    }

    /** Img: the picture, base64. Data: its FileID. */
    private Reply upload(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        byte[] image = Base64.getDecoder().decode(r.param("Img"));
        if (image.length == 0) {
            return ApiServer.fail(1, "no image");
        }
        String fileId = "F" + nextId.getAndIncrement();
        images.put(fileId, image);
        imageOwners.put(fileId, r.userId);
        return ApiServer.ok(new JSONObject().put("FileID", fileId));
    }

    /** FileID: the user's picture. Data: the share's ShareID, its page (Url), Title, Content and the picture (ImgUrl). */
    private Reply share(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        String fileId = r.param("FileID");
        if (!r.userId.equals(imageOwners.get(fileId))) {
            return ApiServer.fail(1, "no such image");
        }
        String shareId = "S" + nextId.getAndIncrement();
        imageShares.put(shareId, new JSONObject().put("ShareID", shareId).put("FileID", fileId).put("UID", r.userId)
                .put("Places", new JSONArray()));
        return ApiServer.ok(new JSONObject().put("ShareID", shareId).put("Url", server.getBaseUrl() + "imageLoc/page?ID=" + shareId)
                .put("Title", "A picture for you").put("Content", "Open it to see the picture")
                .put("ImgUrl", server.getBaseUrl() + "imageLoc/image?ID=" + fileId));
    }

    /** The share's page was opened (ShareID) where the phone was: Lat, Lon, Radius, Pro, City, Dist, Str. */
    private Reply visit(Request r) throws Exception {
        JSONObject share = imageShares.get(r.param("ShareID"));
        if (share == null) {
            return ApiServer.fail(1, "no such share");
        }
        String owner = share.getString("UID");
        JSONObject place = new JSONObject().put("myId", "M" + server.groups.nextId.getAndIncrement()).put("UID", owner)
                .put("Action", 25).put("Lat", Double.parseDouble(r.param("Lat"))).put("Lon", Double.parseDouble(r.param("Lon")))
                .put("Radius", Float.parseFloat(r.param("Radius"))).put("Pro", r.param("Pro")).put("City", r.param("City"))
                .put("Dist", r.param("Dist")).put("Str", r.param("Str"))
                .put("Img", server.getBaseUrl() + "imageLoc/image?ID=" + share.getString("FileID"))
                .put("Time", Positions.time(System.currentTimeMillis()));
        share.getJSONArray("Places").put(place);
        server.groups.addMessage(owner, place);
        return ApiServer.ok(new JSONObject());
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
