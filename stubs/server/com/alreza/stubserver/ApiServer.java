// Stand-in for the app's API server: a small HTTP server on the JDK's com.sun.net.httpserver, in memory, on a
// free loopback port. Each endpoint answers from what earlier calls stored. Answers are the envelope the app
// reads: {"Code": 0, "Msg": "...", "Data": ...}; Code 401 means no valid session. The session is the "myDB"
// cookie that a login or registration sets. The app finds it through the system property xiaojian.api.url: the
// server takes the port that the property names (the build reserves a free one), or a free one and sets it.
package com.alreza.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final String URL_PROPERTY = "xiaojian.api.url";

    /** One request: its path, form or query parameters, body and the signed-in user (null without a session). */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final String userId;
        final Map<String, String> setCookies = new HashMap<>();

        Request(String path, Map<String, String> params, byte[] body, String userId) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.userId = userId;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The parameter as a whole number, or otherwise where it is missing or not one. */
        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The parameter's bytes, sent as base64; none where it is missing or not base64. */
        public byte[] base64Param(String name) {
            try {
                return java.util.Base64.getDecoder().decode(param(name));
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        }
    }

    /** What an endpoint answers: an HTTP status, a content type and a body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** A refusal's message, sent URL-encoded in the "err" header too, where the app reads a refusal (RefusalCallback). */
        String err;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static ApiServer shared;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Accounts accounts = new Accounts(this);
    public final Groups groups = new Groups(this);
    public final Lost lost = new Lost(this);
    public final CheckIns checkIns = new CheckIns(this);
    public final Updates updates = new Updates(this);
    public final Devices devices;
    public final Chats chats = new Chats(this);
    public final Fences fences = new Fences(this);
    public final Positions positions = new Positions(this);
    public final Vip vip = new Vip(this);
    public final Guards guards = new Guards(this);
    public final Discovery discovery = new Discovery(this);
    public final UserSettings userSettings = new UserSettings(this);
    public final LocateRequests locateRequests = new LocateRequests(this);

    /** The server of this process, started on first use. */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = new ApiServer();
            shared.start();
        }
        return shared;
    }

    public ApiServer() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        int port = url == null ? 0 : java.net.URI.create(url).getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Math.max(port, 0)), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::dispatch);
        http.createContext("/webrtc/offer", new WebrtcSignalHandler());
        accounts.register();
        new Members(this);
        new FirstGroups(this);
        new Tracks(this);
        new Coins(this);
        new RedPackets(this);
        devices = new Devices(this);
        new DeviceInfo(this);
        new Calls(this);
        new GroupManage(this);
        new AccountBind(this);
    }

    public void start() {
        http.start();
        System.setProperty(URL_PROPERTY, getBaseUrl());
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void addEndpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /** Starts a session for the user and gives the cookie value the reply sets. */
    String openSession(Request request, String userId) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, userId);
        request.setCookies.put("myDB", session);
        return session;
    }

    void closeSession(String session) {
        sessions.remove(session);
    }

    public static Reply ok(Object data) {
        return envelope(0, "ok", data);
    }

    public static Reply fail(int code, String msg) {
        Reply reply = envelope(code, msg, JSONObject.NULL);
        reply.err = msg;
        return reply;
    }

    private static Reply envelope(int code, String msg, Object data) {
        try {
            JSONObject json = new JSONObject().put("Code", code).put("Msg", msg).put("Data", data == null ? JSONObject.NULL : data);
            return new Reply(200, "application/json; charset=utf-8", json.toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String session = cookie(exchange.getRequestHeaders().getFirst("Cookie"), "myDB");
        Request request = new Request(path, params, body, session == null ? null : sessions.get(session));
        if (session != null) {
            request.params.put("_session", session);
        }
        Endpoint endpoint = endpoints.get(path);
        Reply reply;
        try {
            reply = endpoint == null ? new Reply(404, "text/plain", "no endpoint " + path) : endpoint.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        for (Entry<String, String> cookie : request.setCookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        if (reply.err != null) {
            exchange.getResponseHeaders().set("err", URLEncoder.encode(reply.err, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
