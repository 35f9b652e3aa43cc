// Stand-in for the maker's market server (new_market/*, windows/ad-push2.php, xyweather) and the geo-IP look-up (json), answering from a catalogue data file.
package com.lorretra.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the market API from a JSON data file (see stubs/data/market.json). Paths in the data
 * that start with "/" are made absolute with this server's host and port. Files under /files/
 * are built on first request: PNGs from the data's "images" section, an apk for each app's
 * downloadUrl and a 7z archive for the pop-up ad's url. Each POSTed report is kept in memory and
 * appended to target/market-reports.log.
 */
public class MarketServer {

    private static final int PAGE_SIZE = 40;
    private static final String JSON = "application/json;charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final String base;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final File reportLog = new File("target/market-reports.log");

    /** Port 0 picks a free port (see getPort). */
    public static MarketServer start(int port, File dataFile) throws IOException {
        return new MarketServer(port, dataFile);
    }

    /** Arguments: [port (18765)] [data file (stubs/data/market.json)]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        MarketServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765,
                new File(args.length > 1 ? args[1] : "stubs/data/market.json"));
        System.out.println("Market stand-in on " + s.base + "/");
    }

    private MarketServer(int port, File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The JSON bodies POSTed to new_market/service.php so far, oldest first. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                byte[] f = file(path);
                // "Range: bytes=N-" resumes a download from byte N.
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = f != null && range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
                if (from > 0 && from < f.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length - 1) + "/" + f.length);
                    send(ex, 206, type(path), Arrays.copyOfRange(f, from, f.length));
                } else {
                    send(ex, f == null ? 404 : 200, type(path), f == null ? new byte[0] : f);
                }
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/new_market/service.php")) {
                report(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                sendJson(ex, obj("status", new JsonPrimitive(1)));
            } else if (path.equals("/windows/ad-push2.php")) {
                send(ex, 200, "text/plain;charset=UTF-8", popupAd().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/json")) {
                // the client's public address, as a geo-IP service sees it: here, where the request came from
                sendJson(ex, obj("ip", new JsonPrimitive(ex.getRemoteAddress().getAddress().getHostAddress())));
            } else if (path.equals("/xyweather/weather.php")) {
                sendJson(ex, section("weather"));
            } else if (path.equals("/stub/networkads")) {
                JsonElement ads = section("networkAds").getAsJsonObject().get(q.getOrDefault("network", ""));
                sendJson(ex, obj("apps", ads == null ? new JsonArray() : ads));
            } else if (path.equals("/new_market") || path.startsWith("/new_market/")) {
                String file = path.substring("/new_market".length()).replaceFirst("^/", "");
                JsonElement reply = market(file + "?" + q.getOrDefault("action", ""), q);
                if (reply == null) {
                    send(ex, 404, JSON, new byte[0]);
                } else {
                    sendJson(ex, reply);
                }
            } else {
                send(ex, 404, JSON, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private JsonElement market(String route, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "");
        switch (route) {
            case "index.php?":
                return obj("apps", section("apps"));
            case "index.php?GetDrawerRecommend": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject app : apps()) {
                    if (q.getOrDefault("from", "").isEmpty() || q.get("from").equals(str(app, "from"))) {
                        all.add(app);
                    }
                }
                int position = Math.min(Integer.parseInt(q.getOrDefault("position", "0")), all.size());
                return obj("apk", array(all.subList(position, Math.min(position + PAGE_SIZE, all.size()))));
            }
            case "index.php?GetAdInstall":
                return listed("adInstall");
            case "index.php?GetAdInstall2":
                return listed("adInstall2");
            case "service.php?getsearchrankapp":
                return listed("searchRank");
            case "service.php?getsearchrecommend":
                return obj("apps", listed("searchRecommend").get("apk"));
            case "search.php?Search":
                return obj("apk", array(search(keyword)));
            case "service.php?getfuzzysearchapps": {
                JsonArray apps = array(search(keyword));
                for (JsonElement app : apps) {
                    app.getAsJsonObject().addProperty("channel", q.get("channel"));
                }
                return obj("apps", apps);
            }
            case "service.php?fuzzysearch": {
                JsonArray infos = new JsonArray();
                for (JsonObject app : search(keyword)) {
                    infos.add(obj("name", app.get("name")));
                }
                return obj("infos", infos);
            }
            case "service.php?getsearchfloating": {
                JsonArray infos = new JsonArray();
                for (JsonElement hint : section("searchHints").getAsJsonArray()) {
                    infos.add(obj("name", hint));
                }
                return obj("infos", infos);
            }
            case "?GetDetail": {
                JsonArray apk = new JsonArray();
                for (JsonObject app : apps()) {
                    if (str(app, "id").equals(q.get("id"))
                            && (q.getOrDefault("from", "").isEmpty() || q.get("from").equals(str(app, "from")))) {
                        apk.add(app);
                    }
                }
                return obj("apk", apk);
            }
            case "service.php?getDrawerBanner": {
                JsonArray banners = new JsonArray();
                for (JsonElement e : section("banners").getAsJsonArray()) {
                    JsonObject banner = e.getAsJsonObject().deepCopy();
                    JsonObject app = app("id", str(banner, "appId"));
                    if (app != null) {
                        banner.add("appFrom", app.get("from"));
                    }
                    banners.add(banner);
                }
                return obj("banners", banners);
            }
            case "service.php?getadvertiserinfo":
                return section("adLocation");
            case "service.php?getadblacklist":
                return obj("appblacklist", appnames("adBlacklist"));
            case "service.php?getadwhitelist":
                return obj("appwhitelist", appnames("adWhitelist"));
            case "?GetChannelOrder":
                return obj("order", section("channelOrder"));
            case "service.php?getappinfo": {
                JsonObject app = app("packageName", q.get("packagename"));
                return app == null ? new JsonObject() : obj("app", pick(app, "from", "id"));
            }
            default:
                return null;
        }
    }

    /** Key=value pairs joined by commas, or an empty body when the data holds no pop-up ad. */
    private String popupAd() throws IOException {
        JsonElement e = data.get("popupAd");
        if (e == null || !e.isJsonObject()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            if (!entry.getKey().equals("images")) {
                sb.append(entry.getKey()).append('=').append(absolute(entry.getValue()).getAsString()).append(',');
            }
        }
        byte[] archive = file(str(e.getAsJsonObject(), "url"));
        return sb.append("md5=").append(md5(archive)).toString();
    }

    private void report(String body) throws IOException {
        reports.add(body);
        synchronized (reportLog) {
            reportLog.getAbsoluteFile().getParentFile().mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(reportLog, true), StandardCharsets.UTF_8)) {
                w.write(body.replace('\n', ' ') + "\n");
            }
        }
    }

    // ---- data ----

    private JsonElement section(String name) {
        JsonElement e = data.get(name);
        return e == null ? JsonNull.INSTANCE : e;
    }

    private List<JsonObject> apps() {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : section("apps").getAsJsonArray()) {
            apps.add(e.getAsJsonObject());
        }
        return apps;
    }

    private JsonObject app(String key, String value) {
        for (JsonObject app : apps()) {
            if (str(app, key).equals(value)) {
                return app;
            }
        }
        return null;
    }

    /** The apps that the named list of the "lists" section names by id, with the lists' time. */
    private JsonObject listed(String list) {
        JsonArray apk = new JsonArray();
        for (JsonElement id : section("lists").getAsJsonObject().getAsJsonArray(list)) {
            JsonObject app = app("id", id.getAsString());
            if (app != null) {
                apk.add(app);
            }
        }
        JsonObject reply = obj("time", section("listTime"));
        reply.add("apk", apk);
        return reply;
    }

    /** Apps whose name, package or description holds the keyword, ignoring case; none for a blank keyword. */
    private List<JsonObject> search(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonObject app : apps()) {
            String text = (str(app, "name") + "\n" + str(app, "packageName") + "\n" + str(app, "description"))
                    .toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && text.contains(k)) {
                found.add(app);
            }
        }
        return found;
    }

    private JsonArray appnames(String list) {
        JsonArray names = new JsonArray();
        for (JsonElement name : section(list).getAsJsonArray()) {
            names.add(obj("appname", name));
        }
        return names;
    }

    // ---- files ----

    private byte[] file(String path) throws IOException {
        byte[] f = files.get(path);
        if (f == null) {
            f = build(path);
            if (f != null) {
                files.put(path, f);
            }
        }
        return f;
    }

    private byte[] build(String path) throws IOException {
        String name = path.substring("/files/".length());
        JsonElement image = section("images").getAsJsonObject().get(name);
        if (image != null) {
            // "#RRGGBB" or "#RRGGBB WxH"; icons default to 96x96.
            String[] spec = image.getAsString().split("[ x]");
            return png(spec.length > 2 ? Integer.parseInt(spec[1]) : 96, spec.length > 2 ? Integer.parseInt(spec[2]) : 96,
                    Integer.parseInt(spec[0].substring(1), 16));
        }
        JsonObject app = app("downloadUrl", path);
        if (app != null) {
            return apk(app);
        }
        JsonElement ad = data.get("popupAd");
        if (ad != null && ad.isJsonObject() && path.equals(str(ad.getAsJsonObject(), "url"))) {
            return sevenZ(ad.getAsJsonObject().getAsJsonArray("images"));
        }
        return null;
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        int n = body.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A zip holding a text manifest and filler, padded to the app's apkSize in bytes. */
    private static byte[] apk(JsonObject app) throws IOException {
        byte[] zip = zip(app, 0);
        int pad = Integer.parseInt(str(app, "apkSize")) - zip.length;
        return pad > 0 ? zip(app, pad) : zip;
    }

    private static byte[] zip(JsonObject app, int pad) throws IOException {
        byte[] filler = new byte[pad];
        new Random(str(app, "packageName").hashCode()).nextBytes(filler);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            stored(z, "AndroidManifest.xml", ("package=" + str(app, "packageName") + "\nlabel=" + str(app, "name") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            stored(z, "classes.dex", filler);
        }
        return out.toByteArray();
    }

    private static void stored(ZipOutputStream z, String name, byte[] body) throws IOException {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(body);
        e.setMethod(ZipEntry.STORED);
        e.setSize(body.length);
        e.setCompressedSize(body.length);
        e.setCrc(crc.getValue());
        e.setTime(0);
        z.putNextEntry(e);
        z.write(body);
        z.closeEntry();
    }

    /** The named images in order (main first), under their file names. */
    private byte[] sevenZ(JsonArray images) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            for (JsonElement image : images) {
                String path = image.getAsString();
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(path.substring(path.lastIndexOf('/') + 1));
                out.putArchiveEntry(entry);
                out.write(file(path));
                out.closeArchiveEntry();
            }
            out.finish();
            return Arrays.copyOf(channel.array(), (int) channel.size());
        }
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String type(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/x-7z-compressed";
    }

    // ---- JSON and HTTP helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key));
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(item.deepCopy());
        }
        return a;
    }

    /** A copy in which each string starting with "/" is prefixed with this server's base URL. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(absolute(item));
            }
            return a;
        } else if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.add(entry.getKey(), absolute(entry.getValue()));
            }
            return o;
        }
        return e;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private void sendJson(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, JSON, GSON.toJson(absolute(reply)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
