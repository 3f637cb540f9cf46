// The API server stand-in's lost-person notices: signed-in users upload pictures and publish notices; anyone reads
// the list (newest first, a page at a time, by a cursor) and each notice's pictures and share page. The stand-in
// has no reviewers, so a notice is listed as soon as it is published.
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
import java.util.concurrent.atomic.AtomicInteger;

public class Lost {
    static final int PAGE = 10;

    private final ApiServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    Lost(ApiServer server) {
        this.server = server;
        server.addEndpoint("lost/uploadImage", this::upload);
        server.addEndpoint("lost/image", r -> images.containsKey(r.param("ImgID"))
                ? new Reply(200, "image/png", images.get(r.param("ImgID"))) : new Reply(404, "text/plain", "no image"));
        server.addEndpoint("lost/publish", this::publish);
        server.addEndpoint("lost/list", this::list);
        server.addEndpoint("lost/page", this::page);
    }

    /** The notices published, oldest first, as JSON text (a test's classes are not the server's). */
    public List<String> notices() {
        List<String> texts = new ArrayList<>();
        notices.forEach(notice -> texts.add(notice.toString()));
        return texts;
    }

    private Reply upload(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        byte[] image = r.base64Param("Img");
        if (image.length == 0) {
            return ApiServer.fail(1, "no picture");
        }
        String id = "I" + nextId.getAndIncrement();
        images.put(id, image);
        return ApiServer.ok(new JSONObject().put("ImgID", id));
    }

    private Reply publish(Request r) throws Exception {
        if (r.userId == null) {
            return ApiServer.fail(401, "not logged in");
        }
        StringBuilder urls = new StringBuilder();
        for (String id : r.param("Img").split(",")) {
            if (!images.containsKey(id)) {
                return ApiServer.fail(1, "unknown picture " + id);
            }
            urls.append(urls.length() == 0 ? "" : ",").append(server.getBaseUrl()).append("lost/image?ImgID=").append(id);
        }
        for (String name : new String[]{"Name", "Birthday", "LAddr", "LTime", "Contact", "Phone", "Content"}) {
            if (r.param(name).trim().isEmpty()) {
                return ApiServer.fail(1, name + " is required");
            }
        }
        if (!r.param("Sex").equals("0") && !r.param("Sex").equals("1")) {
            return ApiServer.fail(1, "Sex is 0 or 1");
        }
        int id = nextId.getAndIncrement();
        notices.add(new JSONObject().put("id", id).put("uid", r.userId).put("img", urls.toString())
                .put("name", r.param("Name")).put("sex", Integer.parseInt(r.param("Sex"))).put("birthday", r.param("Birthday"))
                .put("lAddr", r.param("LAddr")).put("lTime", r.param("LTime")).put("contact", r.param("Contact"))
                .put("phone", r.param("Phone")).put("content", r.param("Content"))
                .put("share", server.getBaseUrl() + "lost/page?ID=" + id));
        return ApiServer.ok(new JSONObject().put("ID", id));
    }

    /** Up to a page of the notices older than the cursor (the id of the last one listed), newest first. */
    private Reply list(Request r) throws Exception {
        int before = r.param("LastTime").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.param("LastTime"));
        JSONArray page = new JSONArray();
        int last = before;
        for (int i = notices.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            JSONObject notice = notices.get(i);
            if (notice.getInt("id") < before) {
                page.put(notice);
                last = notice.getInt("id");
            }
        }
        return ApiServer.ok(new JSONObject().put("data", page).put("lastTime", String.valueOf(last)));
    }

    private Reply page(Request r) throws Exception {
        for (JSONObject notice : notices) {
            if (String.valueOf(notice.getInt("id")).equals(r.param("ID"))) {
                return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>" + notice.getString("name")
                        + "</h1><p>" + notice.getString("lAddr") + " " + notice.getString("lTime") + "</p><p>"
                        + notice.getString("content") + "</p></body></html>");
            }
        }
        return new Reply(404, "text/plain", "no notice");
    }
}
