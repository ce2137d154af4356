/*
 * Stand-in for the HT server and the game's order and report servers: one small HTTP server on
 * 127.0.0.1:18765. It verifies a sid into a user, hands out order numbers computed from the
 * request, takes reports, serves files from one folder, and keeps what each path received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    public static final int PORT = 18765;
    private static HttpServer server;
    private static final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger();

    public static synchronized void startOnce() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            System.err.println("[stand-in server] http://127.0.0.1:" + PORT);
        }
    }

    /** The folder that /files/ serves. */
    public static File filesDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-files");
        dir.mkdirs();
        return dir;
    }

    /** The parameters (and, for a JSON body, "body") of each request to that path so far. */
    public static List<Map<String, String>> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            params.put("body", body);
        } else {
            params.putAll(parse(body));
        }
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
        }
        System.err.println("[stand-in server] " + exchange.getRequestMethod() + " " + path + " " + params);
        if (path.endsWith("/user/verify")) {
            answer(exchange, 200, verify(params.getOrDefault("sid", "")));
        } else if (path.endsWith("/pay/order")) {
            answer(exchange, 200, payOrder(params));
        } else if (path.equals("/order")) {
            answer(exchange, 200, "{\"Code\":0,\"OrderID\":\"SO-" + params.get("productID") + "-"
                    + params.get("price") + "-" + sequence.incrementAndGet() + "\"}");
        } else if (path.startsWith("/api/")) {
            answer(exchange, 200, "{\"Code\":0}");
        } else if (path.startsWith("/files/") && new File(filesDir(), path.substring(7)).isFile()) {
            answer(exchange, 200, Files.readAllBytes(new File(filesDir(), path.substring(7)).toPath()));
        } else {
            answer(exchange, 404, "not found");
        }
    }

    /** A sid is good when it is not empty; the user is derived from it. */
    private static String verify(String sid) {
        if (sid.isEmpty()) {
            return "{\"errno\":1,\"errmsg\":\"sid is empty\"}";
        }
        String id = Integer.toHexString(sid.hashCode());
        return "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"userId\":\"ht" + id + "\",\"token\":\"tk"
                + Integer.toHexString((sid + "token").hashCode()) + "\",\"platformId\":\"2001\","
                + "\"platformUserId\":\"uc" + id + "\",\"custom\":\"" + sid + "\"}}";
    }

    /** An order needs a user and a whole positive amount; the number is made from both. */
    private static String payOrder(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        int amount;
        try {
            amount = Integer.parseInt(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (uid.isEmpty() || amount <= 0) {
            return "{\"errno\":2,\"errmsg\":\"order refused: uid " + uid + ", amount " + p.get("amount") + "\"}";
        }
        String psid = p.getOrDefault("psid", "");
        return "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"orderNumber\":\"HT-" + psid + "-" + uid + "-" + amount
                + "-" + sequence.incrementAndGet() + "\",\"serverId\":\"" + psid + "\",\"orderData\":{\"amount\":"
                + amount + "}}}";
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        answer(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
