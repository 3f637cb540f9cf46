// Stand-in for the app's API server: a small HTTP server on the JDK's com.sun.net.httpserver, started
// in-process on a free loopback port. Each endpoint is a handler registered for its path.
package com.alreza.stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class ApiServer {

    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        handle("/webrtc/offer", new WebrtcSignalHandler());
    }

    /** Registers the handler of one endpoint; a path nothing is registered for answers 404. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
