/*
 * Stand-in for the real tracking server, which can't be had here. It takes the library's posts
 * under /Investment/ on this machine, prints every record it receives with its path, one a line,
 * and answers with the JSON that bean.Output reads. Start it with a port, 8080 by default.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * OpenApp, PageLog and BehaviorLog take one JSON object each; PageLogList and BehaviorLogList
 * take a JSON array of objects.
 */
public class TrackingServer {

    private static final String BASE = "/Investment/";
    private static final List<String> SINGLE = Arrays.asList("OpenApp", "PageLog", "BehaviorLog");
    private static final List<String> LISTS = Arrays.asList("PageLogList", "BehaviorLogList");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(BASE, TrackingServer::handle);
        server.start();
        System.out.println("tracking server stand-in listening on http://localhost:" + port + BASE);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(BASE.length());
        boolean list = LISTS.contains(action);
        if (!list && !SINGLE.contains(action)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        JsonElement json;
        try {
            json = JsonParser.parseString(read(exchange.getRequestBody()));
        } catch (JsonParseException e) {
            reply(exchange, false, "not JSON: " + e.getMessage());
            return;
        }
        if (list ? !json.isJsonArray() : !json.isJsonObject()) {
            reply(exchange, false, action + " takes a JSON " + (list ? "array" : "object"));
            return;
        }
        List<JsonElement> records = list ? json.getAsJsonArray().asList() : Collections.singletonList(json);
        for (JsonElement record : records) {
            if (!record.isJsonObject()) {
                reply(exchange, false, action + " takes JSON objects, not " + record);
                return;
            }
        }
        for (JsonElement record : records) {
            System.out.println(path + " " + record);
        }
        reply(exchange, true, records.size() + " records");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, boolean success, String message) throws IOException {
        JsonObject output = new JsonObject();
        output.addProperty("IsSuccess", success);
        output.addProperty("Message", message);
        byte[] body = output.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
