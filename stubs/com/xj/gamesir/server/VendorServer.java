// Stand-in for the gamepad vendor's client API server (the clientapi POSTs of InputInterceptor),
// for the start example and the tests: an HTTP server on 127.0.0.1 on a free port. It answers the
// support-mode request (action=connectmodel) from the settings it is started with, and the usage
// report (action=collect_joystick_active_sdk) with status 1, keeping each report. The SDK reaches
// it when the system property "gamesir.server.url" holds url().
package com.xj.gamesir.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorServer {
    /** The support mode answered: 0 every device is a pad, 1 the SDK is off, 2 GameSir pads only. */
    public volatile int forbidden = 2;
    /** The connection modes recommended, as a JSON array. */
    public volatile String connect = "[\"hid\"]";
    /** The pads known by name or vid and pid, as a JSON array of {driveName, vid, pid}. */
    public volatile String gamesirList = "[{\"driveName\":\"Gamesir-G3s\",\"vid\":\"05ac\",\"pid\":\"033d\"}]";
    /** Above 0, the SDK asks no more. */
    public volatile int limitReconnect = 0;

    /** Every request's form fields, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;

    public VendorServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/clientapi/";
    }

    /** The requests of one action. */
    public List<Map<String, String>> requestsOf(String action) {
        List<Map<String, String>> found = new CopyOnWriteArrayList<>();
        for (Map<String, String> request : requests) {
            if (action.equals(request.get("action"))) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A URL-encoded form, as the SDK sends it.
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        requests.add(form);
        String answer = "connectmodel".equals(form.get("action"))
                ? "{\"status\":1,\"forbidden\":" + forbidden + ",\"connect\":" + connect
                        + ",\"gamesirList\":" + gamesirList + ",\"limit_reconnect\":" + limitReconnect + "}"
                : "{\"status\":1}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
