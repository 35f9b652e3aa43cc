// Stand-in for the Belbelix ad server (v4/handshake, mediation, getAd, impression and the ads' images), answering from a data file.
package com.lorretra.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the ad SDK's calls from stubs/data/adserver/ads.json: a handshake gives a known ad unit
 * its endpoint (/units/{id}/) and settings, mediation its commands, getAd the native ad named by
 * the command's requestData (EMPTY for an unknown one), and /images/ the image files beside the
 * data file. Unknown ad units get ERROR. Each impression report, and each hit of an ad's
 * impression callback URL, is kept in memory (GET /impressions lists them) and appended to
 * target/adserver-impressions.log.
 */
public class AdServer {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final Pattern UNIT_PATH = Pattern.compile("/units/([^/]+)/(mediation|getAd|impression|callback/impression)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataFile;
    private final JsonObject data;
    private final String base;
    private final List<String> impressions = Collections.synchronizedList(new ArrayList<String>());
    private final File impressionLog = new File("target/adserver-impressions.log");

    /** Port 0 picks a free port (see getPort). */
    public static AdServer start(int port, File dataFile) throws IOException {
        return new AdServer(port, dataFile);
    }

    /** Arguments: [port (18766)] [data file (stubs/data/adserver/ads.json)]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        AdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18766,
                new File(args.length > 1 ? args[1] : "stubs/data/adserver/ads.json"));
        System.out.println("Ad server stand-in on " + s.base + "/");
    }

    private AdServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        try (Reader r = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The impressions received so far, one JSON object each. */
    public List<String> getImpressions() {
        synchronized (impressions) {
            return new ArrayList<>(impressions);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final URI uri = exchange.getRequestURI();
            final String path = uri.getPath();
            final JsonObject body = readBody(exchange);
            if (path.equals("/v4/handshake")) {
                send(exchange, 200, JSON, handshake(query(uri, "adPlaceId")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                final File image = new File(dataFile.getParentFile(), path.substring("/images/".length()));
                if (image.isFile() && !image.getName().startsWith(".")) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                final Matcher m = UNIT_PATH.matcher(path);
                if (!m.matches()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                final String unitId = m.group(1);
                final JsonObject answer;
                switch (m.group(2)) {
                    case "mediation":
                        answer = mediation(unitId);
                        break;
                    case "getAd":
                        answer = getAd(unitId, body);
                        break;
                    case "impression":
                        answer = record(unitId, "impression", body);
                        break;
                    default:
                        final JsonObject hit = new JsonObject();
                        hit.addProperty("ad", query(uri, "ad"));
                        answer = record(unitId, "callback", hit);
                        break;
                }
                send(exchange, 200, JSON, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject unit(String unitId) {
        final JsonObject units = data.getAsJsonObject("units");
        return unitId != null && units.has(unitId) ? units.getAsJsonObject(unitId) : null;
    }

    private JsonObject handshake(String unitId) {
        final JsonObject unit = unit(unitId);
        if (unit == null) {
            return status("ERROR", "Unknown ad place " + unitId);
        }
        final JsonObject answer = status("OK", null);
        answer.addProperty("endpoint", base + "/units/" + unitId + "/");
        answer.add("settings", unit.has("settings") ? unit.get("settings") : new JsonObject());
        return answer;
    }

    private JsonObject mediation(String unitId) {
        final JsonObject unit = unit(unitId);
        if (unit == null) {
            return status("ERROR", "Unknown ad place " + unitId);
        }
        final JsonObject answer = status("OK", null);
        answer.addProperty("mediationToken", UUID.randomUUID().toString());
        answer.add("mediation", unit.get("mediation"));
        return answer;
    }

    private JsonObject getAd(String unitId, JsonObject request) {
        if (unit(unitId) == null) {
            return status("ERROR", "Unknown ad place " + unitId);
        }
        final JsonObject ads = data.getAsJsonObject("ads");
        final String requestData = request.has("requestData") ? request.get("requestData").getAsString() : null;
        if (requestData == null || !ads.has(requestData)) {
            return status("EMPTY", "No ad for " + requestData);
        }
        final JsonObject params = JsonParser.parseString(
                ads.get(requestData).toString().replace("{base}", base)).getAsJsonObject();
        final JsonObject callbacks = new JsonObject();
        final JsonArray impressionUrls = new JsonArray();
        impressionUrls.add(base + "/units/" + unitId + "/callback/impression?ad=" + requestData);
        callbacks.add("impression", impressionUrls);
        params.add("callbacks", callbacks);
        final JsonObject ad = new JsonObject();
        ad.addProperty("command", "SHOW_AD");
        ad.add("params", params);
        final JsonObject answer = status("OK", null);
        answer.add("ad", ad);
        return answer;
    }

    private JsonObject record(String unitId, String type, JsonObject details) throws IOException {
        final JsonObject impression = new JsonObject();
        impression.addProperty("type", type);
        impression.addProperty("adUnitId", unitId);
        for (String key : new String[]{"ad", "adNetworkId", "mediationToken", "latency"}) {
            if (details.has(key)) {
                impression.add(key, details.get(key));
            }
        }
        impressions.add(impression.toString());
        synchronized (impressionLog) {
            impressionLog.getAbsoluteFile().getParentFile().mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(impressionLog, true), StandardCharsets.UTF_8)) {
                w.write(impression + "\n");
            }
        }
        return status("OK", null);
    }

    /** A reply with its status; OK and EMPTY carry a new handshake. */
    private static JsonObject status(String status, String message) {
        final JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (message != null) {
            answer.addProperty("message", message);
        }
        if (!status.equals("ERROR")) {
            final JsonObject handshake = new JsonObject();
            handshake.addProperty("key", UUID.randomUUID().toString());
            answer.add("handshake", handshake);
        }
        return answer;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        final byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            return new JsonObject();
        }
        final JsonElement body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static String query(URI uri, String name) {
        final String query = uri.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
