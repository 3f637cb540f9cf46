// Stand-in for the camera's WebRTC signalling endpoint (POST /webrtc/offer): takes an SDP offer as text and
// answers {"type":"answer","sdp":...} written from it: each m-line answered in order with its mid, the camera
// sending what the offer receives (one a=msid stream, stream id from ?stream=, "camera" by default), and the
// data channel accepted. A body that is not an SDP offer gets 400.
package com.alreza.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WebrtcSignalHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST an SDP offer");
            return;
        }
        String offer = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        String stream = query != null && query.startsWith("stream=") ? query.substring(7) : "camera";
        String answer = answer(offer, stream);
        if (answer == null) {
            send(exchange, 400, "text/plain", "not an SDP offer");
            return;
        }
        Map<String, String> body = new LinkedHashMap<>();
        body.put("type", "answer");
        body.put("sdp", answer);
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    static String answer(String offer, String stream) {
        String[] lines = offer.split("\r?\n");
        if (lines.length == 0 || !lines[0].equals("v=0")) {
            return null;
        }
        String ufrag = UUID.randomUUID().toString().substring(0, 8);
        String pwd = UUID.randomUUID().toString().replace("-", "");
        String fingerprint = UUID.randomUUID().toString().replace("-", "").toUpperCase().replaceAll("(..)(?!$)", "$1:");
        List<String> mids = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        String kind = null;
        for (String line : lines) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
                media.append(line).append("\r\n")
                        .append("c=IN IP4 127.0.0.1\r\n")
                        .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                        .append("a=ice-pwd:").append(pwd).append("\r\n")
                        .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                        .append("a=setup:active\r\n");
            } else if (kind == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                mids.add(line.substring(6));
                media.append(line).append("\r\n");
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=sctp-port:")) {
                media.append(line).append("\r\n");
            } else if (line.equals("a=recvonly") || line.equals("a=sendrecv")) {
                media.append(line.equals("a=recvonly") ? "a=sendonly" : "a=sendrecv").append("\r\n")
                        .append("a=msid:").append(stream).append(" ").append(stream).append("-").append(kind).append("\r\n");
            } else if (line.equals("a=sendonly")) {
                media.append("a=recvonly\r\n");
            }
        }
        if (mids.isEmpty()) {
            return null;
        }
        return "v=0\r\n"
                + "o=- " + Math.abs(offer.hashCode()) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n"
                + "a=msid-semantic: WMS " + stream + "\r\n"
                + media;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
