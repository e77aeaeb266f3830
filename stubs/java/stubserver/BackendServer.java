// Stands in for the app's backend, which can't be had: the app API (content feed, signature,
// push registration), the TVOD API (sign-in against stubs/data/users.json, logout, streams of
// free or entitled items with a per-user limit of concurrent streams, saved items, entitlements,
// app usages), the media it streams (HLS playlists, images, captions) and the analytics endpoints
// (measurement-protocol hits and analytics logs, kept in memory and readable through hits(path)).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The backend on a free loopback port. start() (idempotent per JVM) sets the system property
 * core2.backend.url to its URL. Data comes from stubs/data (or -Dcore2.stubs.data=DIR); the token
 * {{BASE}} in feed.json becomes the server's URL.
 */
public final class BackendServer {
    public static final String URL_PROPERTY = "core2.backend.url";
    /** The hit log, shared by every class loader of this JVM (it holds java.util types only). */
    private static final String HITS_PROPERTY = "core2.backend.hits";
    /** A stream counts as running while its last POST is younger than this. */
    private static final long STREAM_TIMEOUT_MS = 30_000;
    private static final double DEFAULT_SECONDS = 10.0;

    private static String url;
    private static Map<String, List<String>> hits;

    private final Gson gson = new Gson();
    private final String base;
    private final String feedText;
    private final String signatureText;
    private final Map<String, JsonObject> itemsById = new HashMap<>();
    private final Map<String, JsonObject> itemsByCid = new HashMap<>();
    private final JsonObject tiers;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> entitlements = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> savedItems = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    /** A signed-in device: whose it is, and the stream it plays. */
    private static final class Session {
        final String email;
        int streamId;
        String cid;
        double progress;
        long lastStreamAt;

        Session(String email) {
            this.email = email;
        }
    }

    /** Starts the server once per JVM and returns its URL (also in core2.backend.url). */
    @SuppressWarnings("unchecked")
    public static synchronized String start() throws IOException {
        if (url != null) {
            return url;
        }
        // When another class loader in this JVM has already started the server, its hit map and
        // URL are taken from the system properties, so every loader shares one server and one hit
        // log instead of binding a second port.
        Object shared = System.getProperties().get(HITS_PROPERTY);
        if (shared instanceof Map && System.getProperty(URL_PROPERTY) != null) {
            hits = (Map<String, List<String>>) shared;
            url = System.getProperty(URL_PROPERTY);
            return url;
        }
        // Port 0 lets the system pick a free loopback port; the URL is then built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String serverUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        BackendServer backend = new BackendServer(serverUrl, dataDir());
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        hits = new ConcurrentHashMap<>();
        System.getProperties().put(HITS_PROPERTY, hits);
        System.setProperty(URL_PROPERTY, serverUrl);
        url = serverUrl;
        return url;
    }

    /**
     * What the server received on a path, oldest first: the query string of a GET, the body of
     * any other request (e.g. hits("/collect"), hits("/analytics/logs")).
     */
    public static List<String> hits(String path) {
        if (hits == null) {
            return new ArrayList<>();
        }
        List<String> list = hits.get(path);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static File dataDir() {
        String configured = System.getProperty("core2.stubs.data");
        if (configured != null) {
            return new File(configured);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/data/feed.json").isFile()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException("stubs/data/feed.json not found; set -Dcore2.stubs.data");
        }
        return new File(dir, "stubs/data");
    }

    private BackendServer(String base, File dataDir) throws IOException {
        this.base = base;
        feedText = read(dataDir, "feed.json").replace("{{BASE}}", base);
        JsonObject feed = JsonParser.parseString(feedText).getAsJsonObject();
        indexItems(feed.getAsJsonArray("menus"));
        if (feed.has("settings")) {
            JsonArray settings = new JsonArray();
            settings.add(feed.get("settings"));
            indexItems(settings);
        }
        JsonObject tvod = feed.has("tvod") ? feed.getAsJsonObject("tvod") : new JsonObject();
        tiers = tvod.has("tiers") ? tvod.getAsJsonObject("tiers") : new JsonObject();
        signatureText = read(dataDir, "signature.json");
        for (JsonElement user : JsonParser.parseString(read(dataDir, "users.json")).getAsJsonArray()) {
            users.put(text(user.getAsJsonObject(), "email").toLowerCase(Locale.ROOT), user.getAsJsonObject());
        }
    }

    private void indexItems(JsonArray menus) {
        if (menus == null) {
            return;
        }
        for (JsonElement element : menus) {
            JsonObject menu = element.getAsJsonObject();
            itemsById.putIfAbsent(text(menu, "identifier"), menu);
            if (menu.has("cid")) {
                itemsByCid.putIfAbsent(text(menu, "cid"), menu);
            }
            if (menu.has("trailer")) {
                JsonArray trailer = new JsonArray();
                trailer.add(menu.get("trailer"));
                indexItems(trailer);
            }
            indexItems(menu.getAsJsonArray("menus"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = readBody(exchange);
            // Each path gets its own synchronized list, which is why hits(path) copies it while
            // holding that list's lock. A GET is logged by its raw query, or by an empty string
            // when there is none.
            List<String> log = hits.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<>()));
            log.add("GET".equals(method) ? (query == null ? "" : query) : body);
            route(exchange, method, path, body);
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (path.equals("/api/feed") && method.equals("GET")) {
            send(exchange, 200, "application/json", feedText.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/api/signature") && method.equals("GET")) {
            send(exchange, 200, "application/json", signatureText.getBytes(StandardCharsets.UTF_8));
        } else if ((path.equals("/api/push/register") || path.equals("/analytics/logs")) && method.equals("POST")) {
            sendJson(exchange, 200, status());
        } else if (path.equals("/collect") && method.equals("GET")) {
            sendJson(exchange, 200, status());
        } else if (path.startsWith("/media/")) {
            media(exchange, path.substring("/media/".length()));
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(path.substring("/images/".length())));
        } else if (path.startsWith("/captions/") && path.endsWith(".vtt")) {
            JsonObject item = itemsById.get(path.substring("/captions/".length(), path.length() - 4));
            String caption = "WEBVTT\n\n00:00.000 --> 00:05.000\n" + (item == null ? "" : text(item, "title")) + "\n";
            send(exchange, 200, "text/vtt", caption.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/tvod/")) {
            tvod(exchange, method, path.substring("/tvod".length()), body);
        } else {
            sendJson(exchange, 404, error("Not found"));
        }
    }

    // ---------------------------------------------------------------- media

    /**
     * <id>.m3u8: a playlist of one segment as long as the item; <id>/0.ts: the segment (one
     * segment, so a native player needs no sample timestamps to go from segment to segment).
     */
    private void media(HttpExchange exchange, String name) throws IOException {
        if (name.endsWith(".m3u8")) {
            JsonObject item = itemsById.get(name.substring(0, name.length() - ".m3u8".length()));
            if (item == null) {
                sendJson(exchange, 404, error("Unknown media"));
                return;
            }
            // The playlist describes one segment spanning the whole item. For example, a duration
            // of "12.5" gives EXT-X-TARGETDURATION:13 (rounded up) and EXTINF:12.500. Items with
            // no duration get 10 seconds.
            double length = item.has("duration") ? Double.parseDouble(text(item, "duration")) : DEFAULT_SECONDS;
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append((int) Math.ceil(length)).append("\n#EXT-X-MEDIA-SEQUENCE:0\n")
                    .append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", length)).append(text(item, "identifier")).append("/0.ts\n");
            // Without EXT-X-ENDLIST an HLS client treats the playlist as live and keeps reloading
            // it, so only items of type live leave it out.
            if (!"live".equalsIgnoreCase(text(item, "type"))) {
                playlist.append("#EXT-X-ENDLIST\n");
            }
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".ts")) {
            // Two MPEG-TS packets: a PAT and a PMT naming one ID3 metadata stream and no samples,
            // so a native player finds a track it can play without a decoder.
            byte[] packets = new byte[2 * 188];
            java.util.Arrays.fill(packets, (byte) 0xFF);
            String[] sections = {"00b00d0001c100000001e100e8f95e7d", "02b0120001c10000e101f00015e101f000bcc37684"};
            for (int p = 0; p < 2; p++) {
                byte[] head = {0x47, (byte) (p == 0 ? 0x40 : 0x41), 0x00, 0x10, 0x00};
                System.arraycopy(head, 0, packets, p * 188, head.length);
                for (int i = 0; i < sections[p].length() / 2; i++) {
                    packets[p * 188 + head.length + i] = (byte) Integer.parseInt(sections[p].substring(2 * i, 2 * i + 2), 16);
                }
            }
            send(exchange, 200, "video/mp2t", packets);
        } else {
            sendJson(exchange, 404, error("Unknown media"));
        }
    }

    /** A plain 320x180 PNG in a colour taken from the name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, key -> {
            BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            // The hue comes from the low 16 bits of the name's hash, so a name always gets the
            // same colour. computeIfAbsent encodes each name's PNG once and serves the cached
            // bytes afterwards.
            int rgb = Color.HSBtoRGB((key.hashCode() & 0xFFFF) / 65535f, 0.35f, 0.8f);
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    picture.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    // ---------------------------------------------------------------- TVOD

    private void tvod(HttpExchange exchange, String method, String path, String body) throws IOException {
        if (path.equals("/app_users/sign_in") && method.equals("POST")) {
            signIn(exchange, body);
            return;
        }
        if (path.equals("/v1/streams/anonymous") && method.equals("POST")) {
            JsonObject request = json(body);
            if (text(request, "key").isEmpty()) {
                sendJson(exchange, 401, error("Missing app key"));
                return;
            }
            JsonObject item = itemsByCid.get(text(request, "cid"));
            if (item == null) {
                sendJson(exchange, 404, error("Unknown content"));
            } else if (!isHeld(item, new JsonArray())) {
                sendJson(exchange, 402, error("Not entitled to this content"));
            } else {
                sendJson(exchange, 201, stream(item));
            }
            return;
        }
        if (path.equals("/v1/app_usages") && method.equals("POST")) {
            sendJson(exchange, 201, status());
            return;
        }
        // Routes from here on need a token from signIn. Logout removes it, so later calls with the
        // same token get 401.
        String token = bearer(exchange);
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            sendJson(exchange, 401, error("Unauthorized"));
            return;
        }
        if (path.equals("/app_users/logout") && method.equals("POST")) {
            sessions.remove(token);
            send(exchange, 204, null, null);
        } else if (path.equals("/v1/streams") && method.equals("POST")) {
            postStream(exchange, session, token, json(body));
        } else if (path.equals("/v1/streams") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Session other : sessions.values()) {
                if (other.email.equals(session.email) && other.cid != null) {
                    JsonObject stream = new JsonObject();
                    stream.addProperty("id", other.streamId);
                    stream.addProperty("cid", other.cid);
                    stream.addProperty("progress", other.progress);
                    list.add(stream);
                }
            }
            sendJson(exchange, 200, list);
        } else if (path.equals("/v1/entitlements") && method.equals("GET")) {
            sendJson(exchange, 200, entitlementsOf(session.email));
        } else if (path.equals("/v1/entitlements") && method.equals("POST")) {
            postEntitlement(exchange, session, json(body));
        } else if (path.equals("/v1/saved_items") && method.equals("GET")) {
            sendJson(exchange, 200, toArray(savedItems.getOrDefault(session.email, new ArrayList<>())));
        } else if (path.equals("/v1/saved_items") && method.equals("POST")) {
            String cid = text(json(body), "cid");
            List<JsonObject> saved = savedItems.computeIfAbsent(session.email, key -> Collections.synchronizedList(new ArrayList<>()));
            synchronized (saved) {
                for (JsonObject entry : saved) {
                    if (cid.equals(text(entry, "cid"))) {
                        sendJson(exchange, 200, entry);
                        return;
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", nextId.getAndIncrement());
                entry.addProperty("cid", cid);
                saved.add(entry);
                sendJson(exchange, 201, entry);
            }
        } else if (path.startsWith("/v1/saved_items/") && method.equals("DELETE")) {
            String id = path.substring("/v1/saved_items/".length());
            List<JsonObject> saved = savedItems.getOrDefault(session.email, new ArrayList<>());
            synchronized (saved) {
                for (JsonObject entry : saved) {
                    if (id.equals(text(entry, "id"))) {
                        saved.remove(entry);
                        sendJson(exchange, 200, entry);
                        return;
                    }
                }
            }
            sendJson(exchange, 404, error("Unknown saved item"));
        } else {
            sendJson(exchange, 404, error("Not found"));
        }
    }

    private void signIn(HttpExchange exchange, String body) throws IOException {
        JsonObject request = json(body);
        JsonObject user = users.get(text(request, "email").toLowerCase(Locale.ROOT));
        if (user == null || !text(user, "password").equals(text(request, "password"))) {
            sendJson(exchange, 401, error("Invalid email or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(text(user, "email").toLowerCase(Locale.ROOT)));
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("error", "");
        sendJson(exchange, 200, response);
    }

    /**
     * Starts or keeps alive this device's stream of an item the user may watch, unless the user
     * already runs maxStreams others.
     */
    private void postStream(HttpExchange exchange, Session session, String token, JsonObject request) throws IOException {
        JsonObject item = itemsByCid.get(text(request, "cid"));
        if (item == null) {
            sendJson(exchange, 404, error("Unknown content"));
            return;
        }
        if (!isHeld(item, entitlementsOf(session.email))) {
            sendJson(exchange, 402, error("Not entitled to this content"));
            return;
        }
        int max = users.get(session.email).get("maxStreams").getAsInt();
        long now = System.currentTimeMillis();
        // The count and the session update happen under one lock on the sessions map, so two
        // devices posting together can't both slip under the limit.
        synchronized (sessions) {
            int running = 0;
            for (Map.Entry<String, Session> other : sessions.entrySet()) {
                Session stream = other.getValue();
                // The caller's own session is not counted, so re-posting keeps its stream alive.
                // For example, with maxStreams 2 and two other devices that last posted 10 s and
                // 40 s ago, only the first counts (timeout 30 s): running is 1 and the request is
                // accepted.
                if (!other.getKey().equals(token) && stream.email.equals(session.email)
                        && stream.lastStreamAt > 0 && now - stream.lastStreamAt < STREAM_TIMEOUT_MS) {
                    running++;
                }
            }
            if (running >= max) {
                JsonObject refusal = new JsonObject();
                refusal.addProperty("max", max);
                sendJson(exchange, 403, refusal);
                return;
            }
            // A session keeps its first stream id across keep-alive posts and content changes. A
            // missing progress value resets to 0.
            if (session.streamId == 0) {
                session.streamId = nextId.getAndIncrement();
            }
            session.cid = text(request, "cid");
            session.progress = request.has("progress") ? request.get("progress").getAsDouble() : 0;
            session.lastStreamAt = now;
        }
        sendJson(exchange, 201, stream(item));
    }

    private JsonObject stream(JsonObject item) {
        JsonObject stream = new JsonObject();
        stream.addProperty("url", text(item, "contentUrl"));
        stream.addProperty("type", "hls");
        stream.addProperty("on_air", "live".equalsIgnoreCase(text(item, "type")));
        stream.addProperty("token", UUID.randomUUID().toString());
        // Every stream is Widevine-protected; its licence URL comes with it (never fetched here).
        JsonObject drm = new JsonObject();
        drm.addProperty("license_url", base + "/drm/widevine");
        stream.add("drm", drm);
        return stream;
    }

    /** Whether the item has no menuAccess bundles, or one of them is held in force. */
    private static boolean isHeld(JsonObject item, JsonArray held) {
        JsonObject access = item.has("menuAccess") ? item.getAsJsonObject("menuAccess") : new JsonObject();
        JsonArray bundles = access.has("menuAccessBundleModel") ? access.getAsJsonArray("menuAccessBundleModel") : new JsonArray();
        if (bundles.size() == 0) {
            return true;
        }
        Instant now = Instant.now();
        for (JsonElement element : held) {
            JsonObject entitlement = element.getAsJsonObject();
            String starts = text(entitlement, "starts_at");
            String expires = text(entitlement, "expires_at");
            // An entitlement is skipped when its start lies in the future or its end is now or
            // past. An empty field puts no bound on that side.
            if ((!starts.isEmpty() && Instant.parse(starts).isAfter(now)) || (!expires.isEmpty() && !Instant.parse(expires).isAfter(now))) {
                continue;
            }
            for (JsonElement bundle : bundles) {
                if (text(bundle.getAsJsonObject(), "identifier").equals(text(entitlement, "bundle_token"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's recorded entitlements, plus every registration (externals) tier. */
    private JsonArray entitlementsOf(String email) {
        JsonArray list = toArray(entitlements.getOrDefault(email, new ArrayList<>()));
        if (tiers.has("externals")) {
            for (JsonElement tier : tiers.getAsJsonArray("externals")) {
                JsonObject entitlement = new JsonObject();
                entitlement.addProperty("bundle_token", text(tier.getAsJsonObject(), "identifier"));
                entitlement.addProperty("type", "externals");
                list.add(entitlement);
            }
        }
        return list;
    }

    /**
     * Records a purchase, with its store's purchase token, or a registration: the tier kind comes
     * from the feed, the end from the tier's terms.
     */
    private void postEntitlement(HttpExchange exchange, Session session, JsonObject request) throws IOException {
        String bundle = text(request, "bundle_token");
        String productId = text(request, "product_id");
        String type = null;
        JsonObject tier = null;
        // The loop has no break, so a bundle identifier listed under several kinds takes the last
        // matching kind in this order.
        for (String kind : new String[]{"subscriptions", "rentals", "purchases", "events", "externals"}) {
            if (!tiers.has(kind)) {
                continue;
            }
            for (JsonElement element : tiers.getAsJsonArray(kind)) {
                if (bundle.equals(text(element.getAsJsonObject(), "identifier"))) {
                    type = kind;
                    tier = element.getAsJsonObject();
                }
            }
        }
        if (tier == null) {
            sendJson(exchange, 422, error("Unknown bundle"));
            return;
        }
        if (!type.equals("externals") && text(request, "purchase_token").isEmpty()) {
            sendJson(exchange, 422, error("Missing purchase token"));
            return;
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Instant expires = null;
        if (type.equals("rentals")) {
            // Rentals end "finish" hours after now, 48 when the tier has none. Subscriptions end a
            // number of months later, taken from a metadata entry whose JSON holds the product id
            // as a quoted string and has a duration. For example, a product in an entry with
            // duration 3 bought at 10:00 on the 31st of a month gets an end three calendar months
            // later in UTC, clamped to the last day of a shorter month. All other kinds get no
            // expires_at.
            expires = now.plus(tier.has("finish") ? tier.get("finish").getAsLong() : 48, ChronoUnit.HOURS);
        } else if (type.equals("subscriptions")) {
            long months = 1;
            if (tier.has("metadata")) {
                for (JsonElement metadata : tier.getAsJsonArray("metadata")) {
                    if (gson.toJson(metadata).contains("\"" + productId + "\"") && metadata.getAsJsonObject().has("duration")) {
                        months = metadata.getAsJsonObject().get("duration").getAsLong();
                    }
                }
            }
            expires = now.atZone(ZoneOffset.UTC).plusMonths(months).toInstant();
        }
        JsonObject entitlement = new JsonObject();
        entitlement.addProperty("bundle_token", bundle);
        entitlement.addProperty("type", type);
        entitlement.addProperty("product_id", productId);
        entitlement.addProperty("platform", text(request, "platform"));
        entitlement.addProperty("cid", text(request, "cid"));
        entitlement.addProperty("starts_at", now.toString());
        if (expires != null) {
            entitlement.addProperty("expires_at", expires.toString());
        }
        entitlements.computeIfAbsent(session.email, key -> Collections.synchronizedList(new ArrayList<>())).add(entitlement);
        sendJson(exchange, 201, entitlement);
    }

    // ---------------------------------------------------------------- helpers

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        // A header without the "Bearer " prefix is used whole, trimmed, as the token.
        return header.startsWith("Bearer ") ? header.substring("Bearer ".length()).trim() : header.trim();
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An unparsable body or non-object JSON becomes an empty object, so text() then yields "" for
     * every field and the routes reject the request by their own checks.
     */
    private static JsonObject json(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        synchronized (list) {
            for (JsonObject object : list) {
                array.add(object);
            }
        }
        return array;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static JsonObject status() {
        JsonObject status = new JsonObject();
        status.addProperty("status", "ok");
        return status;
    }

    private void sendJson(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (body == null) {
            // A length of -1 sends the status with no body, as logout's 204 needs.
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
