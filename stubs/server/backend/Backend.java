/*
 * Every request reaches handle under the Backend's monitor, which records it as a Req and passes
 * it to route; a RuntimeException or IOException raised there becomes a 400 failure envelope.
 * route moves a trailing numeric path segment into id and answers some paths (login, tokens,
 * uploads, geocoding, stored files) without credentials. For the rest it takes the caller from
 * Basic credentials, a bearer token or a JSESSIONID cookie, and answers 401 when none fits. Most
 * reads keep only rows of devices the caller or a user under it holds. Writes change db in place,
 * and addPosition pushes to each open socket whose user sees the device.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for every server the app talks to: the tracking server (REST under /api/ and the
 * /api/socket web socket), the vendor's services (login, reports, payments, POIs, fuel, parking
 * mode, uploads, shares, ...), the reverse geocoder and Google's geolocation API. One in-memory
 * store, seeded from a JSON data file (system property bolt.data, default
 * stubs/server/backend/data.json), answers on ports 443 and 8300 over HTTPS for every host of the
 * hosts file (stubs/hosts, given to the JVM as -Djdk.net.hosts.file); the JVM is told to trust its
 * certificate. Paths are matched without their base ("/api/v1/index.php/", "/api/v1/auth/",
 * "/api/", "/geolocation/v1/"), so each path answers on whichever host the app calls it.
 * Writes change the store, so what the app sends shows in the next read; payments are never
 * captured: an order carries a "capturedPaymentId" only where a test writes one into the store.
 */
public class Backend {

    private static final int[] PORTS = {443, 8300};
    private static final Pattern BASE = Pattern.compile("^/(api/v1/index\\.php/|api/v1/auth/|api/v1/|api/|geolocation/v1/)?");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final DateTimeFormatter ISO_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static Backend instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final File dataFile;
    private final List<MockWebServer> servers = new ArrayList<>();
    private final Map<WebSocket, Integer> sockets = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Req> requests = new ArrayList<>();
    private final Map<String, Req> last = new HashMap<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private JsonObject db;
    private int nextId;

    /** One request as the app sent it. key is its path without base and query, e.g. "session". */
    public static final class Req {
        public final String method, key, host, body;
        public final HttpUrl url;
        public final Headers headers;
        final byte[] bytes;

        Req(RecordedRequest r) {
            method = r.getMethod();
            headers = r.getHeaders();
            host = headers.get("Host");
            url = HttpUrl.get("https://" + host + r.getPath());
            bytes = r.getBody().readByteArray();
            body = new String(bytes, StandardCharsets.UTF_8);
            key = BASE.matcher(url.encodedPath()).replaceFirst("");
        }

        public String query(String name) {
            return url.queryParameter(name);
        }

        public String header(String name) {
            return headers.get(name);
        }

        public JsonElement json() {
            return body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        }

        public Map<String, String> form() {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    private Backend(File dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    /**
     * Starts the backend once per JVM (class loader) and returns it; later calls return the
     * running one. Call it before the app builds an http client or uses Retrofit: it sets the
     * trust store every new client reads, and makes Retrofit call back on the main thread.
     */
    public static synchronized Backend start() {
        if (instance != null) {
            return instance;
        }
        try {
            Backend backend = new Backend(new File(System.getProperty("bolt.data", "stubs/server/backend/data.json")));
            backend.listen();
            instance = backend;
            return backend;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("backend stand-in did not start: " + e, e);
        }
    }

    private void listen() throws IOException, java.security.GeneralSecurityException {
        File hostsFile = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        HeldCertificate.Builder certificate = new HeldCertificate.Builder().commonName("bolt backend stand-in")
                .addSubjectAlternativeName("127.0.0.1");
        for (String line : Files.readAllLines(hostsFile.toPath())) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                certificate.addSubjectAlternativeName(words[i]);
            }
        }
        HeldCertificate held = certificate.build();

        // The JVM's own CAs plus this certificate, as the trust store every new client reads.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("java.home"), "lib/security/cacerts"))) {
            trust.load(in, "changeit".toCharArray());
        }
        trust.setCertificateEntry("bolt-backend", held.certificate());
        File trustFile = File.createTempFile("bolt-trust", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        boolean local;
        try {
            local = InetAddress.getByName("trackerapi.example").isLoopbackAddress();
        } catch (java.net.UnknownHostException e) {
            local = false;
        }
        if (!local) {
            throw new IOException("the app's hosts do not resolve to 127.0.0.1: run the JVM with -Djdk.net.hosts.file=" + hostsFile.getAbsolutePath());
        }
        SERVER_LOG.setLevel(Level.WARNING);
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        };
        for (int port : PORTS) {
            MockWebServer server = new MockWebServer();
            server.useHttps(serverCertificates.sslSocketFactory(), false);
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.setDispatcher(dispatcher);
            server.start(InetAddress.getByName("127.0.0.1"), port);
            servers.add(server);
        }
        // OkHttp has now chosen its JVM platform (which reads the trust store above). Retrofit
        // hands its callbacks to the main thread, as on a device, only when the VM is "Dalvik";
        // it decides on its first use, which must come after this.
        System.setProperty("java.vm.name", "Dalvik");
    }

    // ---- API for tests ----

    /** The live store (the data file's JSON as changed since); lock on the Backend to read it. */
    public JsonObject store() {
        return db;
    }

    /** Reloads the data file and forgets sessions, tokens, recorded requests, commands and files. */
    public synchronized void reset() throws IOException {
        sessions.clear();
        expireTokens();
        requests.clear();
        last.clear();
        commands.clear();
        load();
    }

    public synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request to a path, e.g. lastRequest("postPOI"), lastRequest("commands/send"). */
    public synchronized Req lastRequest(String key) {
        return last.get(key);
    }

    /** Commands sent to devices (commands/send and owlMode), in order. */
    public synchronized List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    /** A file the app uploaded (by its file name) or one of the data file's "files". */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** Forgets every bearer and refresh token given out, as a server whose tokens expired does. */
    public synchronized void expireTokens() {
        tokens.clear();
        refreshTokens.clear();
    }

    /** Closes every open live-updates socket, as a server that goes away does. */
    public synchronized void closeSockets() {
        for (WebSocket socket : sockets.keySet()) socket.close(1001, "going away");
    }

    public JsonObject addPosition(int deviceId, double latitude, double longitude, double speedKnots, boolean ignition) {
        JsonObject position = new JsonObject();
        position.addProperty("deviceId", deviceId);
        position.addProperty("latitude", latitude);
        position.addProperty("longitude", longitude);
        position.addProperty("speed", speedKnots);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("ignition", ignition);
        position.add("attributes", attributes);
        return addPosition(position);
    }

    /**
     * Stores a position (tracking-server fields; id, times, protocol and valid are filled in when
     * absent), makes it the device's latest and pushes it over the open sockets, with the device
     * and an ignitionOn/ignitionOff event when the ignition changed.
     */
    public synchronized JsonObject addPosition(JsonObject position) {
        int deviceId = position.get("deviceId").getAsInt();
        JsonObject before = latestPosition(deviceId);
        if (!position.has("fixTime")) {
            position.addProperty("fixTime", ISO.format(OffsetDateTime.now(ZoneOffset.UTC)));
        }
        completePosition(position);
        db.getAsJsonArray("positions").add(position);
        JsonObject device = find("devices", "id", deviceId);
        device.addProperty("positionId", position.get("id").getAsLong());
        device.addProperty("lastUpdate", position.get("fixTime").getAsString());
        device.addProperty("status", "online");
        push(deviceId, "positions", position);
        push(deviceId, "devices", device);
        Boolean was = ignition(before), now = ignition(position);
        if (was != null && now != null && !was.equals(now)) {
            JsonObject event = new JsonObject();
            event.addProperty("id", Integer.parseInt(newId()));
            event.addProperty("type", now ? "ignitionOn" : "ignitionOff");
            event.addProperty("deviceId", deviceId);
            event.addProperty("positionId", position.get("id").getAsLong());
            event.addProperty("eventTime", position.get("fixTime").getAsString());
            event.add("attributes", new JsonObject());
            db.getAsJsonArray("events").add(event);
            push(deviceId, "events", event);
        }
        return position;
    }

    // ---- store ----

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        Matcher times = Pattern.compile("@([DM])([+-]?\\d+)").matcher(text);
        StringBuffer dated = new StringBuffer();
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).withSecond(0).withNano(0);
        while (times.find()) {
            int n = Integer.parseInt(times.group(2));
            times.appendReplacement(dated, times.group(1).equals("D") ? now.toLocalDate().plusDays(n).toString() : ISO.format(now.plusMinutes(n)));
        }
        times.appendTail(dated);
        db = JsonParser.parseString(dated.toString()).getAsJsonObject();
        for (String table : new String[]{"users", "devices", "positions", "geofences", "pois", "drivers", "fuel", "trips", "stops",
                "summary", "reachability", "events", "paymentRates", "parking", "cellTowers", "addresses", "orders", "shares", "loadUnload"}) {
            if (!db.has(table)) {
                db.add(table, new JsonArray());
            }
        }
        nextId = 1000;
        files.clear();
        if (db.has("files")) {
            for (Map.Entry<String, JsonElement> file : db.getAsJsonObject("files").entrySet()) {
                files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
            }
        }
        for (String table : new String[]{"trips", "stops"}) {
            for (JsonElement e : db.getAsJsonArray(table)) {
                JsonObject row = e.getAsJsonObject();
                if (!row.has("duration")) {
                    row.addProperty("duration", java.time.Duration.between(LocalDateTime.parse(utc(str(row, "startTime")), PLAIN),
                            LocalDateTime.parse(utc(str(row, "endTime")), PLAIN)).toMillis());
                }
            }
        }
        long positionId = 0;
        for (JsonElement p : db.getAsJsonArray("positions")) {
            positionId = Math.max(positionId, p.getAsJsonObject().has("id") ? p.getAsJsonObject().get("id").getAsLong() : 0);
        }
        for (JsonElement p : db.getAsJsonArray("positions")) {
            if (!p.getAsJsonObject().has("id")) {
                p.getAsJsonObject().addProperty("id", ++positionId);
            }
            completePosition(p.getAsJsonObject());
        }
        for (JsonElement d : db.getAsJsonArray("devices")) {
            JsonObject latest = latestPosition(d.getAsJsonObject().get("id").getAsInt());
            if (latest != null) {
                d.getAsJsonObject().addProperty("positionId", latest.get("id").getAsLong());
                d.getAsJsonObject().addProperty("lastUpdate", latest.get("fixTime").getAsString());
            }
        }
    }

    private void completePosition(JsonObject p) {
        if (!p.has("id")) {
            long max = 0;
            for (JsonElement e : db.getAsJsonArray("positions")) {
                max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
            }
            p.addProperty("id", max + 1);
        }
        if (!p.has("serverTime")) p.addProperty("serverTime", p.get("fixTime").getAsString());
        if (!p.has("deviceTime")) p.addProperty("deviceTime", p.get("fixTime").getAsString());
        if (!p.has("protocol")) p.addProperty("protocol", "gt06");
        if (!p.has("valid")) p.addProperty("valid", true);
        if (!p.has("outdated")) p.addProperty("outdated", false);
        if (!p.has("course")) p.addProperty("course", 0);
        if (!p.has("attributes")) p.add("attributes", new JsonObject());
    }

    private JsonObject find(String table, String field, Object value) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static int intOf(JsonObject o, String... fields) {
        for (String field : fields) {
            String v = str(o, field);
            if (v != null && !v.isEmpty()) return (int) Double.parseDouble(v);
        }
        return -1;
    }

    private JsonObject user(int id) {
        return find("users", "id", id);
    }

    /** Device ids of the user and of the users under it. */
    private Set<Integer> deviceIds(JsonObject user) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement d : user.getAsJsonArray("deviceIds")) ids.add(d.getAsInt());
        for (JsonObject sub : subUsers(user)) ids.addAll(deviceIds(sub));
        return ids;
    }

    private List<JsonObject> subUsers(JsonObject user) {
        List<JsonObject> subs = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (user.get("id").getAsString().equals(str(e.getAsJsonObject(), "parentId"))) subs.add(e.getAsJsonObject());
        }
        return subs;
    }

    private List<JsonObject> devices(JsonObject user) {
        Set<Integer> ids = deviceIds(user);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement d : db.getAsJsonArray("devices")) {
            if (ids.contains(d.getAsJsonObject().get("id").getAsInt())) list.add(d.getAsJsonObject());
        }
        return list;
    }

    private JsonObject device(JsonObject user, int id) {
        return deviceIds(user).contains(id) ? find("devices", "id", id) : null;
    }

    private boolean expired(JsonObject device) {
        String expiry = str(device, "expirationTime");
        return expiry != null && utc(expiry).compareTo(PLAIN.format(OffsetDateTime.now(ZoneOffset.UTC))) < 0;
    }

    /** Device ids of a request's deviceId (or given) parameter: repeated, comma-joined, or all of the user's. */
    private Set<Integer> requestedDevices(Req r, JsonObject user, String param) {
        Set<Integer> visible = deviceIds(user), ids = new HashSet<>();
        for (String value : r.url.queryParameterValues(param)) {
            if (value == null) continue;
            for (String id : value.split(",")) {
                if (!id.trim().isEmpty() && visible.contains(Integer.parseInt(id.trim()))) ids.add(Integer.parseInt(id.trim()));
            }
        }
        return r.url.queryParameterValues(param).isEmpty() ? visible : ids;
    }

    /** A time as "yyyy-MM-dd HH:mm:ss" UTC (ISO text with offset is converted; plain text is kept). */
    private static String utc(String time) {
        if (time.indexOf('T') == 10) {
            return PLAIN.format(OffsetDateTime.parse(time, ISO_IN).withOffsetSameInstant(ZoneOffset.UTC));
        }
        return time.length() == 10 ? time + " 00:00:00" : time;
    }

    private static boolean inRange(String time, String from, String to) {
        if (time == null) return false;
        String t = utc(time);
        if (from != null && !from.isEmpty() && t.compareTo(utc(from)) < 0) return false;
        if (to != null && !to.isEmpty()) {
            String end = to.length() == 10 ? to + " 23:59:59" : utc(to);
            return t.compareTo(end) <= 0;
        }
        return true;
    }

    private static String rowTime(JsonObject row) {
        for (String field : new String[]{"startTime", "fixTime", "fixtime", "eventTime", "serverTime", "timestamp", "from"}) {
            if (str(row, field) != null) return str(row, field);
        }
        return null;
    }

    /** Rows of a table for the given devices within [from, to]. */
    private List<JsonObject> rows(String table, Set<Integer> deviceIds, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            if (deviceIds.contains(intOf(row, "deviceId", "device_id")) && inRange(rowTime(row), from, to)) list.add(row);
        }
        list.sort((a, b) -> utc(rowTime(a)).compareTo(utc(rowTime(b))));
        return list;
    }

    private List<JsonObject> positions(int deviceId, String from, String to) {
        return rows("positions", Collections.singleton(deviceId), from, to);
    }

    private JsonObject latestPosition(int deviceId) {
        List<JsonObject> all = positions(deviceId, null, null);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static Boolean ignition(JsonObject position) {
        JsonObject attributes = position == null ? null : position.getAsJsonObject("attributes");
        return attributes == null || !attributes.has("ignition") ? null : attributes.get("ignition").getAsBoolean();
    }

    private static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    /** The user as the app may see it (no password or internal fields). */
    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String field : new String[]{"password", "deviceIds", "notifications", "callCredits", "callCreditKey", "callCreditActive", "pushToken"}) {
            copy.remove(field);
        }
        return copy;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    // ---- answers ----

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body instanceof String ? (String) body : gson.toJson(body));
    }

    private MockResponse envelope(int code, String status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", gson.toJsonTree(data));
        return json(code, o);
    }

    private MockResponse ok(Object data) {
        return envelope(200, "success", "", data);
    }

    private MockResponse okOrNoContent(List<JsonObject> rows) {
        return rows.isEmpty() ? empty(204) : ok(rows);
    }

    private MockResponse fail(int code, String message) {
        return envelope(code, "failure", message, null);
    }

    private MockResponse empty(int code) {
        return new MockResponse().setResponseCode(code);
    }

    private MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body>" + body + "</body></html>");
    }

    // ---- auth ----

    private JsonObject login(String name, String password) {
        JsonObject user = find("users", "email", name);
        return user != null && password != null && password.equals(str(user, "password")) ? user : null;
    }

    private static boolean disabled(JsonObject user) {
        return user != null && user.has("disabled") && user.get("disabled").getAsBoolean();
    }

    /** The user of a request's Basic credentials, bearer token or session cookie; null when none fits. */
    private JsonObject caller(Req r) {
        JsonObject user = null;
        String auth = r.header("Authorization");
        if (auth != null && auth.startsWith("Basic")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.replaceFirst("^Basic(%20| )", "").trim()), StandardCharsets.UTF_8).split(":", 2);
            user = pair.length == 2 ? login(pair[0], pair[1]) : null;
        } else if (auth != null) {
            Integer id = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
            user = id == null ? null : user(id);
        } else if (r.header("Cookie") != null) {
            Matcher cookie = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(r.header("Cookie"));
            Integer id = cookie.find() ? sessions.get(cookie.group(1)) : null;
            user = id == null ? null : user(id);
        }
        return disabled(user) ? null : user;
    }

    private JsonObject tokenPair(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsInt());
        refreshTokens.put(refresh, user.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("token", "Bearer " + token);
        o.addProperty("refresh_token", refresh);
        return o;
    }

    // ---- dispatch ----

    private synchronized MockResponse handle(RecordedRequest recorded) {
        Req r = new Req(recorded);
        requests.add(r);
        last.put(r.key, r);
        MockResponse response;
        try {
            response = route(r);
        } catch (RuntimeException | IOException e) {
            response = fail(400, "bad request: " + e);
        }
        if (Boolean.getBoolean("bolt.log")) {
            System.out.println("backend: " + r.method + " " + r.url + " -> " + response.getStatus());
        }
        return response;
    }

    private MockResponse route(Req r) throws IOException {
        String name = r.key.replaceAll("/\\d+$", "");
        int id = name.equals(r.key) ? -1 : Integer.parseInt(r.key.substring(name.length() + 1));
        String m = r.method;

        // no credentials, or credentials in the body
        switch (name) {
            case "sendLoginResponse": return sendLoginResponse(r);
            case "login": {
                JsonObject body = r.json().getAsJsonObject();
                JsonObject user = login(str(body, "username"), str(body, "password"));
                return user == null || disabled(user) ? json(401, "{\"message\":\"Invalid credentials\"}") : json(200, tokenPair(user));
            }
            case "refreshToken": {
                Integer userId = refreshTokens.remove(r.form().get("refresh_token"));
                return userId == null ? json(401, "{\"message\":\"unauthorized_user\"}") : json(200, tokenPair(user(userId)));
            }
            case "session":
                if (m.equals("POST")) return session(r);
                break;
            case "checkAppVersion": return ok(db.get("appVersion"));
            case "getSingleDeviceLastIgnitionTime": {
                JsonObject user = user(Integer.parseInt(r.query("userId")));
                int deviceId = Integer.parseInt(r.query("deviceId"));
                return user == null || device(user, deviceId) == null ? fail(400, "Unknown device") : ok(lastIgnition(Collections.singleton(deviceId)));
            }
            case "loadUnloadRequest": return loadUnload(r);
            case "uploadMultipleWithParams":
            case "uploadLoadUnloadImages": return upload(r);
            case "reverseGeocode": return reverseGeocode(r);
            case "geolocate": return geolocate(r);
            case "v1/auth/live":
            case "v1/auth/login":
            case "track/device_share.php": return page(r);
            default:
                if (files.containsKey(r.key) && m.equals("GET")) {
                    return new MockResponse().setHeader("Content-Type", "image/" + r.key.replaceAll(".*\\.", "")).setBody(new Buffer().write(files.get(r.key)));
                }
                break;
        }

        JsonObject user = caller(r);
        if (user == null) {
            return json(401, "{\"status\":\"failure\",\"message\":\"Unauthorized\"}");
        }
        JsonElement body = m.equals("GET") || r.body.isEmpty() || !r.body.trim().startsWith("{") ? new JsonObject() : r.json();
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String from = r.query("from"), to = r.query("to");

        switch (name) {
            // tracking server
            case "socket": return socket(user);
            case "session":
                if (m.equals("DELETE")) {
                    sessions.values().remove(user.get("id").getAsInt());
                    return empty(204);
                }
                return json(200, publicUser(user));
            case "users": {
                List<JsonObject> list = new ArrayList<>();
                list.add(publicUser(user));
                for (JsonObject sub : subUsers(user)) list.add(publicUser(sub));
                int userId = r.query("userId") != null ? Integer.parseInt(r.query("userId")) : id;
                if (userId >= 0) return list.stream().filter(u -> u.get("id").getAsInt() == userId).findFirst().map(u -> json(200, u)).orElse(empty(404));
                return json(200, list);
            }
            case "devices": {
                List<JsonObject> list = new ArrayList<>();
                Set<Integer> ids = requestedDevices(r, user, r.query("id") != null ? "id" : "deviceId");
                for (JsonObject d : devices(user)) if (ids.contains(d.get("id").getAsInt())) list.add(d);
                return json(200, list);
            }
            case "positions": {
                List<JsonObject> list = new ArrayList<>();
                if (r.query("id") != null) {
                    for (String pid : r.url.queryParameterValues("id")) {
                        JsonObject p = find("positions", "id", pid);
                        if (p != null && deviceIds(user).contains(p.get("deviceId").getAsInt())) list.add(p);
                    }
                } else if (from != null) {
                    for (int deviceId : requestedDevices(r, user, "deviceId")) list.addAll(positions(deviceId, from, to));
                } else {
                    for (int deviceId : requestedDevices(r, user, "deviceId")) {
                        if (latestPosition(deviceId) != null) list.add(latestPosition(deviceId));
                    }
                }
                return json(200, list);
            }
            case "geofences": {
                JsonArray all = db.getAsJsonArray("geofences");
                if (r.query("deviceId") == null || r.query("deviceId").equals("0")) return json(200, all);
                JsonObject device = device(user, Integer.parseInt(r.query("deviceId")));
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement g : all) {
                    if (device != null && device.getAsJsonArray("geofenceIds").contains(g.getAsJsonObject().get("id"))) list.add(g);
                }
                return json(200, list);
            }
            case "permissions": {
                JsonObject device = device(user, intOf(in, "deviceId"));
                JsonObject geofence = find("geofences", "id", intOf(in, "geofenceId"));
                if (device == null || geofence == null) return json(400, "{\"message\":\"Device or geofence access denied\"}");
                JsonArray links = device.getAsJsonArray("geofenceIds");
                links.remove(geofence.get("id"));
                if (m.equals("POST")) links.add(geofence.get("id"));
                return empty(204);
            }
            case "commands/send": {
                JsonObject command = in.deepCopy();
                int code = command(user, command, intOf(in, "deviceId"), "commands/send");
                return code == 400 ? json(400, "{\"message\":\"Device access denied or subscription expired\"}") : json(code, command);
            }
            case "owlMode": {
                JsonObject command = new JsonObject();
                command.addProperty("deviceId", intOf(in, "deviceId"));
                command.addProperty("type", str(in, "type"));
                return command(user, command, intOf(in, "deviceId"), "owlMode") == 400
                        ? json(400, "{\"status\":\"failure\",\"data\":\"false\"}") : json(200, "{\"status\":\"success\",\"data\":\"true\"}");
            }
            // trips and summary: 204 when no rows, as the app's no-report branch expects
            case "reports/trips": return okOrNoContent(rows("trips", requestedDevices(r, user, "deviceId"), from, to));
            case "reports/stops": return ok(rows("stops", requestedDevices(r, user, "deviceId"), from, to));
            case "reports/summary": return okOrNoContent(rows("summary", requestedDevices(r, user, "deviceId"), from, to));
            case "reports/events": return json(200, rows("events", requestedDevices(r, user, "deviceId"), from, to));

            // vendor: account
            case "getUserIds": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject sub : subUsers(user)) {
                    JsonObject o = new JsonObject();
                    o.add("id", sub.get("id"));
                    o.add("name", sub.get("name"));
                    o.add("email", sub.get("email"));
                    list.add(o);
                }
                return ok(list);
            }
            case "getUserHierarchy": return ok(hierarchy(user));
            case "getNotificationStatus": return json(200, user.has("notifications") ? user.get("notifications") : new JsonObject());
            case "setNotificationStatus": {
                if (!user.has("notifications")) user.add("notifications", new JsonObject());
                for (Map.Entry<String, JsonElement> e : in.entrySet()) user.getAsJsonObject("notifications").add(e.getKey(), e.getValue());
                return json(200, user.get("notifications"));
            }
            case "getParkingModeAdditionalSettings": {
                List<Integer> parked = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("parking")) {
                    JsonObject record = e.getAsJsonObject();
                    if (record.get("parking_mode").getAsBoolean() && deviceIds(user).contains(intOf(record, "device_id"))) parked.add(intOf(record, "device_id"));
                }
                return ok(parked);
            }
            case "getUserConfig": {
                JsonObject config = new JsonObject();
                config.addProperty("callCredits", user.has("callCredits") ? str(user, "callCredits") : "0");
                return ok(config);
            }

            // vendor: payments
            case "getUserPaymentDetails": return ok(db.get("paymentRates"));
            case "submitPaymentOrderId": {
                JsonObject order = in.deepCopy();
                order.remove("capturedPaymentId");
                order.addProperty("id", "order_" + newId());
                order.add("userId", user.get("id"));
                db.getAsJsonArray("orders").add(order);
                return ok(str(order, "id"));
            }
            case "verifyCallCreditPayment": return verifyPayment(user, in);

            // vendor: positions, paths, reports
            case "getNetworkDetails": {
                JsonObject p = device(user, Integer.parseInt(r.query("deviceId"))) == null ? null : latestPosition(Integer.parseInt(r.query("deviceId")));
                return p == null || !p.has("network") ? empty(204) : ok(p.get("network"));
            }
            case "getDevicePath":
            case "getDevicePathDaily": {
                int deviceId = Integer.parseInt(r.query("deviceId"));
                List<JsonObject> path = new ArrayList<>();
                if (device(user, deviceId) == null) return empty(204);
                for (JsonObject p : positions(deviceId, today(), today())) {
                    if (name.equals("getDevicePathDaily") || Boolean.TRUE.equals(ignition(p))) {
                        JsonObject point = new JsonObject();
                        point.addProperty("latitude", str(p, "latitude"));
                        point.addProperty("longitude", str(p, "longitude"));
                        point.addProperty("serverTime", utc(str(p, "serverTime")));
                        path.add(point);
                    }
                }
                return path.isEmpty() ? empty(204) : ok(path);
            }
            case "getPlaybackPath": {
                int deviceId = Integer.parseInt(r.query("deviceId"));
                List<JsonObject> path = new ArrayList<>();
                if (device(user, deviceId) != null) {
                    for (JsonObject p : positions(deviceId, from, to)) {
                        JsonObject point = new JsonObject();
                        point.addProperty("latitude", str(p, "latitude"));
                        point.addProperty("longitude", str(p, "longitude"));
                        point.addProperty("speed", str(p, "speed"));
                        point.addProperty("ignition", String.valueOf(Boolean.TRUE.equals(ignition(p))));
                        point.addProperty("fixtime", utc(str(p, "fixTime")));
                        path.add(point);
                    }
                }
                return ok(path);
            }
            case "getBottomSheetItems": return bottomSheet(requestedDevices(r, user, "deviceId"), r.query("date"));
            case "getLastIgnitiontime": return ok(lastIgnition(deviceIds(user)));
            case "getDistanceReport": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject row : rows("summary", requestedDevices(r, user, "deviceId"), from, to)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("deviceId", str(row, "deviceId"));
                    o.addProperty("deviceName", str(row, "deviceName"));
                    o.addProperty("startTime", utc(str(row, "startTime")));
                    o.addProperty("distance", str(row, "distance"));
                    list.add(o);
                }
                return ok(list);
            }
            case "getReachabilityReports": return ok(rows("reachability", requestedDevices(r, user, "deviceId"), from, to));
            case "postReachabilityAlert": {
                JsonObject device = device(user, intOf(in, "device_id"));
                if (device == null) return fail(400, "Unknown device");
                JsonObject alert = in.deepCopy();
                alert.addProperty("device_name", str(device, "name"));
                JsonObject geofence = find("geofences", "id", intOf(in, "geofence_id"));
                alert.addProperty("geofence_name", str(geofence, "name"));
                alert.add("reached_at", JsonNull.INSTANCE);
                db.getAsJsonArray("reachability").add(alert);
                return empty(204);
            }

            // vendor: vehicles
            case "updateDeviceData": {
                JsonObject device = device(user, Integer.parseInt(r.query("deviceId")));
                if (device == null) return fail(400, "Unknown device");
                for (Map.Entry<String, JsonElement> e : in.entrySet()) device.getAsJsonObject("attributes").add(e.getKey(), e.getValue());
                return ok("updated");
            }
            case "getMobileNo": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement d : db.getAsJsonArray("drivers")) {
                    if (str(d.getAsJsonObject(), "deviceId").equals(r.query("deviceId")) && device(user, Integer.parseInt(r.query("deviceId"))) != null) list.add(d.getAsJsonObject());
                }
                return ok(list);
            }
            case "getMultipleShare":
            case "getVehicleSharingUniqueId": return share(user, r, in, name);
            case "parkingMode":
            case "parkingModeRequest": return parking(user, r, in, id);
            case "saveDeviceFuelRequest": {
                if (device(user, intOf(in, "device_id")) == null) return fail(400, "Unknown device");
                JsonObject entry = in.deepCopy();
                entry.addProperty("user_id", str(user, "id"));
                db.getAsJsonArray("fuel").add(entry);
                return ok("saved");
            }
            case "getFuelDetails": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("fuel")) {
                    if (deviceIds(user).contains(intOf(e.getAsJsonObject(), "device_id"))) list.add(e.getAsJsonObject());
                }
                return ok(list);
            }
            case "getPOIList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("pois")) {
                    if (user.get("id").getAsString().equals(str(e.getAsJsonObject(), "userId"))) list.add(e.getAsJsonObject());
                }
                return json(200, list);
            }
            case "postPOI": {
                JsonObject poi = in.deepCopy();
                poi.addProperty("id", newId());
                poi.add("userId", user.get("id"));
                db.getAsJsonArray("pois").add(poi);
                return envelope(201, "success", "created", str(poi, "id"));
            }
            case "updatePOI": {
                JsonObject poi = find("pois", "id", r.query("id"));
                if (poi == null || !user.get("id").getAsString().equals(str(poi, "userId"))) return fail(404, "No such POI");
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("userId")) poi.add(e.getKey(), e.getValue());
                }
                return empty(204);
            }
            default:
                return fail(404, "No such path: " + r.url.encodedPath());
        }
    }

    // ---- handlers ----

    private MockResponse session(Req r) {
        Map<String, String> form = r.form();
        JsonObject user;
        if (form.containsKey("email")) {
            user = login(form.get("email"), form.get("password"));
        } else {
            user = caller(r);
        }
        if (user == null) return json(401, "{\"message\":\"Unauthorized\"}");
        if (disabled(user)) return json(400, "{\"message\":\"Account is disabled\"}");
        String cookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(cookie, user.get("id").getAsInt());
        return json(200, publicUser(user)).setHeader("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/; HttpOnly");
    }

    private MockResponse sendLoginResponse(Req r) {
        JsonObject in = r.json().getAsJsonObject();
        JsonObject user = login(str(in, "userName"), str(in, "password"));
        if (user == null) return fail(401, "Invalid username or password");
        if (disabled(user)) return envelope(200, "failure", "Your account is disabled", null);
        user.addProperty("pushToken", str(in, "token"));
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("countryCode", str(user.getAsJsonObject("attributes"), "countryCode"));
        data.add("attributes", attributes);
        data.addProperty("groupId", str(user, "groupId"));
        data.addProperty("loginType", str(user, "loginType"));
        JsonObject credit = new JsonObject();
        credit.addProperty("callCreditActive", str(user, "callCreditActive"));
        credit.addProperty("callCreditKey", str(user, "callCreditKey"));
        data.add("callCreditResponse", credit);
        return envelope(200, "success", "Login successful", data);
    }

    private MockResponse socket(JsonObject user) {
        int userId = user.get("id").getAsInt();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (Backend.this) {
                    sockets.put(webSocket, userId);
                    JsonObject u = user(userId);
                    List<JsonObject> latest = new ArrayList<>();
                    for (JsonObject d : devices(u)) {
                        if (latestPosition(d.get("id").getAsInt()) != null) latest.add(latestPosition(d.get("id").getAsInt()));
                    }
                    webSocket.send(gson.toJson(Collections.singletonMap("devices", devices(u))));
                    webSocket.send(gson.toJson(Collections.singletonMap("positions", latest)));
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (Backend.this) {
                    sockets.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (Backend.this) {
                    sockets.remove(webSocket);
                }
            }
        });
    }

    private void push(int deviceId, String key, JsonObject item) {
        String frame = gson.toJson(Collections.singletonMap(key, Collections.singletonList(item)));
        for (Map.Entry<WebSocket, Integer> socket : sockets.entrySet()) {
            JsonObject user = user(socket.getValue());
            if (user != null && deviceIds(user).contains(deviceId)) socket.getKey().send(frame);
        }
    }

    /**
     * Records a command to a device and gives the status to answer: 200 when the device is online,
     * 202 (queued) when not, 400 for a device the user does not have or whose subscription expired.
     */
    private int command(JsonObject user, JsonObject command, int deviceId, String channel) {
        JsonObject device = device(user, deviceId);
        if (device == null || expired(device)) return 400;
        command.addProperty("channel", channel);
        command.add("userId", user.get("id"));
        command.addProperty("sentTime", ISO.format(OffsetDateTime.now(ZoneOffset.UTC)));
        commands.add(command);
        return "online".equals(str(device, "status")) ? 200 : 202;
    }

    private JsonObject hierarchy(JsonObject root) {
        JsonObject data = new JsonObject();
        List<JsonObject> queue = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; i < queue.size(); i++) {
            JsonObject superUser = queue.get(i), children = new JsonObject();
            for (JsonObject sub : subUsers(superUser)) {
                JsonObject ids = new JsonObject(), named = new JsonObject();
                for (JsonObject d : devices(sub)) ids.addProperty(d.get("id").getAsString(), 1);
                named.add(str(sub, "name"), ids);
                children.add(str(sub, "id"), named);
                queue.add(sub);
            }
            if (children.size() > 0) data.add(i == 0 ? "0" : str(superUser, "id"), children);
        }
        return data;
    }

    private MockResponse verifyPayment(JsonObject user, JsonObject in) {
        JsonObject order = find("orders", "id", str(in, "order_id"));
        String paymentId = order == null || !order.has("capturedPaymentId") ? null : str(order, "capturedPaymentId");
        if (paymentId == null || !paymentId.equals(str(in, "payment_id")) || !user.get("id").equals(order.get("userId"))) {
            return fail(400, "Payment not captured");
        }
        if (!"paid".equals(str(order, "status"))) {
            JsonObject rate = find("paymentRates", "type", str(order, "type"));
            double credits = Double.parseDouble(str(order, "value")) / 100 / rate.get("rate").getAsDouble();
            double now = user.has("callCredits") ? Double.parseDouble(str(user, "callCredits")) : 0;
            user.addProperty("callCredits", String.valueOf(Math.round(now + credits)));
            order.addProperty("status", "paid");
        }
        return ok("Payment verified");
    }

    private MockResponse bottomSheet(Set<Integer> deviceIds, String date) {
        double distance = 0, maxSpeed = 0, speedSum = 0;
        long duration = 0, idle = 0;
        List<JsonObject> trips = rows("trips", deviceIds, date, date), stops = rows("stops", deviceIds, date, date);
        for (JsonObject trip : trips) {
            distance += trip.get("distance").getAsDouble();
            duration += trip.get("duration").getAsLong();
            maxSpeed = Math.max(maxSpeed, trip.get("maxSpeed").getAsDouble());
            speedSum += trip.get("averageSpeed").getAsDouble();
        }
        for (JsonObject stop : stops) idle += stop.get("engineHours").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("tripDistance", distance);
        o.addProperty("tripDuration", duration);
        o.addProperty("engineHours", duration + idle);
        o.addProperty("idleTime", idle);
        o.addProperty("noOfStops", stops.size());
        o.addProperty("maxSpeed", String.valueOf(maxSpeed));
        o.addProperty("averageSpeed", trips.isEmpty() ? 0 : speedSum / trips.size());
        return ok(o);
    }

    /** The time of each device's last ignition change (or first ignition reading). */
    private List<JsonObject> lastIgnition(Set<Integer> deviceIds) {
        List<JsonObject> list = new ArrayList<>();
        for (int deviceId : deviceIds) {
            Boolean before = null;
            String time = null;
            for (JsonObject p : positions(deviceId, null, null)) {
                Boolean now = ignition(p);
                if (now != null && !now.equals(before)) time = utc(str(p, "fixTime"));
                if (now != null) before = now;
            }
            if (time != null) {
                JsonObject o = new JsonObject();
                o.addProperty("deviceId", deviceId);
                o.addProperty("lastIgnitionTime", time);
                list.add(o);
            }
        }
        return list;
    }

    private MockResponse share(JsonObject user, Req r, JsonObject in, String name) {
        boolean live = name.equals("getMultipleShare");
        int deviceId = live ? Integer.parseInt(r.query("deviceId")) : intOf(in, "deviceid");
        if (device(user, deviceId) == null) return fail(400, "Unknown device");
        String expiry = live ? utc(r.query("expiry").replaceAll("Z$", "+0000"))
                : PLAIN.format(OffsetDateTime.now(ZoneOffset.UTC).plusHours(Long.parseLong(str(in, "ttl"))));
        String now = PLAIN.format(OffsetDateTime.now(ZoneOffset.UTC));
        if (!live) {
            for (JsonElement e : db.getAsJsonArray("shares")) {
                JsonObject s = e.getAsJsonObject();
                if (!s.has("live") && intOf(s, "deviceId") == deviceId && str(s, "expiry").compareTo(now) > 0) {
                    return json(409, uniqueIdAnswer(str(s, "token")));
                }
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("deviceId", deviceId);
        s.addProperty("expiry", expiry);
        if (live) s.addProperty("live", true);
        db.getAsJsonArray("shares").add(s);
        return live ? ok(str(s, "token")) : json(200, uniqueIdAnswer(str(s, "token")));
    }

    private JsonObject uniqueIdAnswer(String token) {
        JsonObject data = new JsonObject(), o = new JsonObject();
        data.addProperty("value", "{\"uniqid\":\"" + token + "\"}");
        o.add("data", data);
        return o;
    }

    /** The web pages the app links to: a shared vehicle's position, and the web reports of a token's user. */
    private MockResponse page(Req r) {
        if (r.key.equals("v1/auth/login")) {
            Integer userId = tokens.get(r.query("token"));
            if (userId == null) return html(401, "Session expired");
            StringBuilder list = new StringBuilder("<h1>Reports of " + str(user(userId), "name") + "</h1>");
            for (JsonObject d : devices(user(userId))) list.append("<p>").append(str(d, "name")).append("</p>");
            return html(200, list.toString());
        }
        JsonObject s = find("shares", "token", r.key.equals("v1/auth/live") ? r.query("token") : r.query("key"));
        if (s == null || str(s, "expiry").compareTo(PLAIN.format(OffsetDateTime.now(ZoneOffset.UTC))) < 0) {
            return html(410, "This share has expired");
        }
        JsonObject device = find("devices", "id", intOf(s, "deviceId")), p = latestPosition(intOf(s, "deviceId"));
        return html(200, "<h1>" + str(device, "name") + "</h1>" + (p == null ? "" : "<p>" + str(p, "latitude") + ", " + str(p, "longitude") + " at " + utc(str(p, "fixTime")) + " UTC</p>"));
    }

    private MockResponse parking(JsonObject user, Req r, JsonObject in, int id) {
        JsonArray parking = db.getAsJsonArray("parking");
        if (r.key.equals("parkingModeRequest")) {
            JsonObject device = device(user, intOf(in, "deviceId"));
            if (device == null) return fail(400, "Unknown device");
            JsonObject record = find("parking", "device_id", intOf(in, "deviceId"));
            if (record == null) {
                record = new JsonObject();
                record.addProperty("id", Integer.parseInt(newId()));
                record.addProperty("device_id", intOf(in, "deviceId"));
                parking.add(record);
            }
            record.addProperty("parking_mode", "on".equals(str(in, "mode")));
            return ok(true);
        }
        if (r.method.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : parking) {
                if (deviceIds(user).contains(intOf(e.getAsJsonObject(), "device_id"))) list.add(e.getAsJsonObject());
            }
            return ok(list);
        }
        JsonObject record = id >= 0 ? find("parking", "id", id) : find("parking", "device_id", intOf(in, "device_id"));
        int deviceId = record != null ? intOf(record, "device_id") : intOf(in, "device_id");
        if (device(user, deviceId) == null || (id >= 0 && record == null)) return fail(404, "No such record");
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", Integer.parseInt(newId()));
            record.addProperty("device_id", deviceId);
            parking.add(record);
        }
        record.add("parking_mode", in.get("parking_mode"));
        return json(r.method.equals("POST") ? 201 : 200, record);
    }

    private MockResponse loadUnload(Req r) {
        JsonObject in = r.json().getAsJsonObject();
        if (find("loadUnload", "uniqueId", str(in, "uniqueId")) != null) return fail(400, "Already recorded");
        JsonObject record = in.deepCopy();
        record.addProperty("insertId", newId());
        db.getAsJsonArray("loadUnload").add(record);
        JsonObject data = new JsonObject();
        data.addProperty("insertId", str(record, "insertId"));
        return ok(data);
    }

    private MockResponse upload(Req r) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("Content-Type")));
        if (!boundary.find()) return fail(400, "Not multipart");
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        try (MultipartReader reader = new MultipartReader(new Buffer().write(r.bytes), boundary.group(1))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher field = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(disposition);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
                if (file.find()) {
                    files.put(file.group(1), part.body().readByteArray());
                    names.add(file.group(1));
                } else if (field.find()) {
                    fields.put(field.group(1), part.body().readUtf8());
                }
            }
        }
        if (names.isEmpty() || !fields.containsKey("userId")) return fail(400, "image upload failure");
        JsonObject record = fields.containsKey("unique_id") ? find("loadUnload", "uniqueId", fields.get("unique_id")) : null;
        if (record != null) record.add("uploaded", gson.toJsonTree(names));
        return ok(String.join(",", names));
    }

    private MockResponse reverseGeocode(Req r) {
        JsonObject answer = new JsonObject();
        for (JsonElement e : r.json().getAsJsonArray()) {
            JsonObject point = e.getAsJsonObject(), nearest = null;
            double best = 5.0;
            for (JsonElement a : db.getAsJsonArray("addresses")) {
                double km = km(point.get("lat").getAsDouble(), point.get("lng").getAsDouble(),
                        a.getAsJsonObject().get("lat").getAsDouble(), a.getAsJsonObject().get("lng").getAsDouble());
                if (km <= best) {
                    best = km;
                    nearest = a.getAsJsonObject();
                }
            }
            JsonObject place = new JsonObject();
            if (nearest != null) {
                place.addProperty("display_name", str(nearest, "address"));
            } else {
                place.addProperty("error", "Unable to geocode");
            }
            answer.add(str(point, "id"), place);
        }
        return json(200, answer);
    }

    private MockResponse geolocate(Req r) {
        // Any non-empty key passes here, while Google's Geolocation API also answers 400
        // keyInvalid for a key it does not know.
        if (r.query("key") == null || r.query("key").isEmpty()) {
            return json(400, "{\"error\":{\"code\":400,\"message\":\"API key not valid.\",\"errors\":[{\"reason\":\"keyInvalid\"}]}}");
        }
        JsonObject in = r.json().getAsJsonObject();
        // Only cell towers are matched, and only by cellId and locationAreaCode; wifiAccessPoints
        // and considerIp are ignored. So no IP fallback is tried, unlike Google's API, where
        // considerIp defaults to true.
        if (in.has("cellTowers")) {
            for (JsonElement tower : in.getAsJsonArray("cellTowers")) {
                JsonObject known = find("cellTowers", "cellId", str(tower.getAsJsonObject(), "cellId"));
                if (known != null && str(known, "locationAreaCode").equals(str(tower.getAsJsonObject(), "locationAreaCode"))) {
                    JsonObject location = new JsonObject(), o = new JsonObject();
                    location.add("lat", known.get("lat"));
                    location.add("lng", known.get("lng"));
                    o.add("location", location);
                    // The accuracy is always 1000 metres here, where Google's API returns its own
                    // estimate.
                    o.addProperty("accuracy", 1000.0);
                    return json(200, o);
                }
            }
        }
        return json(404, "{\"error\":{\"code\":404,\"message\":\"Not Found\",\"errors\":[{\"reason\":\"notFound\"}]}}");
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
