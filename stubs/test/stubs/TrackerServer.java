/*
 * Runs a local HTTP server whose one handler decodes each query into a map, records it, and
 * reports the first failing check in the order access code, device, event fields. State is shared
 * across requests: /app/track gives a device a random deviceId and keeps it, and once /app/virgin
 * has redirected that device to its urlScheme, later tracks report browserStatus inactive.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the tracker web API at BuildConfig.DOMAIN, which can't be had here. It answers
 * /app/track, /app/event and /app/virgin from each request's parameters, with a page whose text is
 * one JSON object, and prints one line per request. Started by the tests, or alone:
 * java stubs/test/stubs/TrackerServer.java PORT
 */
public class TrackerServer {

    /** Every request seen: its "path" and its query parameters. */
    public static final List<Map<String, String>> seen = Collections.synchronizedList(new ArrayList<>());
    /** The deviceId given to each device, told by its advertisingId, else its uuid. */
    public static final Map<String, String> deviceIds = new ConcurrentHashMap<>();
    private static final Set<String> visited = ConcurrentHashMap.newKeySet();
    private static HttpServer server = null;

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/app/", TrackerServer::handle);
            server.start();
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("path", path);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        seen.add(params);

        String device = params.getOrDefault("advertisingId", params.get("uuid"));
        String errorCode = !params.containsKey("accessCode") ? "no_access_code"
                : device == null ? "no_device"
                : path.equals("/app/event") && !(params.containsKey("eventKey") && params.containsKey("eventCount")) ? "no_event"
                : "";
        String answer = "{\"errorCode\":\"" + errorCode + "\"}";
        int status = 200;
        if (errorCode.isEmpty() && path.equals("/app/track")) {
            String deviceId = deviceIds.computeIfAbsent(device, key -> UUID.randomUUID().toString());
            String browserStatus = visited.contains(device) ? "inactive" : "active";
            answer = "{\"errorCode\":\"\",\"deviceId\":\"" + deviceId + "\",\"browserStatus\":\"" + browserStatus + "\"}";
        } else if (errorCode.isEmpty() && path.equals("/app/virgin")) {
            visited.add(device);
            exchange.getResponseHeaders().set("Location", params.get("urlScheme") + "://");
            status = 302;
        } else if (!path.matches("/app/(track|event|virgin)")) {
            answer = "{\"errorCode\":\"unknown_path\"}";
            status = 404;
        }
        System.out.println("tracker: " + exchange.getRequestURI() + " -> " + status + " " + answer);

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
