// Stand-in for the app update server: answers the update check and serves the APK over HTTP on localhost.
package com.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * One HTTP server per process, on the platform's port + 1 (a free port when the platform's is 0),
 * answering from the state "update" of the platform server registered last:
 * {@code GET /UpdateAppReq} gives {opt, response{ret, updateVersion, updateXml}}, and
 * {@code GET /download/<updateXml>} gives the file named by "apkFile". Both run under the server's lock.
 */
public class UpdatePanel {
    private static HttpServer s_http;
    private static volatile PlatformServer s_server;

    static synchronized void register(PlatformServer server) {
        server.getState().add("update", server.readSeed("seed-update.json"));
        s_server = server;
        if (s_http != null) {
            return;
        }
        try {
            int s32Port = server.getPort() == 0 ? 0 : server.getPort() + 1;
            s_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), s32Port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind the update server", e);
        }
        s_http.createContext("/", UpdatePanel::answer);
        s_http.start();
    }

    public static int getPort() {
        return s_http.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        PlatformServer server = s_server;
        synchronized (server) {
            JsonObject update = server.getState().getAsJsonObject("update");
            String strPath = exchange.getRequestURI().getPath();
            byte[] body = null;
            if (strPath.equals("/UpdateAppReq")) {
                JsonObject response = new JsonObject();
                response.addProperty("ret", 0);
                response.add("updateVersion", update.get("updateVersion"));
                response.add("updateXml", update.get("updateXml"));
                JsonObject reply = new JsonObject();
                reply.addProperty("opt", "UpdateAppReq");
                reply.add("response", response);
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (strPath.equals("/download/" + update.get("updateXml").getAsString())) {
                body = Files.readAllBytes(Paths.get(update.get("apkFile").getAsString()));
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        }
    }
}
