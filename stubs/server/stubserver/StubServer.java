/*
 * A stand-in for the app's backend, which can't be had. It is not that server: it is a small
 * replacement that answers every path the app calls (and the band SDK's firmware check) with
 * replies the app reads, and keeps real state in memory for as long as it runs.
 *
 * Run alone:   java -cp <gson jar>:<classes> stubserver.StubServer [port]   (default 8080)
 * In a test:   StubServer s = StubServer.start(0); ... s.url() ...; s.stop();
 *
 * It listens on the loopback address only. Paths (the app's setting "morethan.server.url" points at
 * the root):
 *   POST /api/<operation>.do   the app's calls (JSON body whatever the Content-Type; two multipart uploads)
 *   POST /api/                 the SMS code request for a password change, which has no operation path
 *   POST /version              the app version check
 *   POST /php/                 the PHP-style calls; only the version check (op s1004001) is answered
 *   POST /firmware/version     the band SDK's firmware check
 *   GET  /files/...            stored files: avatars, the app package, firmware
 *   GET  /web/...              the pages the app shows in web views (a blank page)
 *   GET  /dev/sms?phone=P[&type=T]          stand-in only: the SMS code last sent to P
 *   POST /dev/sms/expire?phone=P            stand-in only: lets P's codes expire
 *   POST /dev/version?value=V&number=N[&minivalue=M]   stand-in only: the version record; the body,
 *                                           when not empty, is the app package
 *   POST /dev/firmware?type=T&major=A&minor=B[&flags=F][&name=N]   stand-in only: a firmware record;
 *                                           the body is the firmware file
 *   POST /dev/firmware/clear                stand-in only: no firmware
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend = new Backend();

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port (see port()).
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, executor);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        log("listening on " + stub.url());
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The root address, the value for the app's setting "morethan.server.url". */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- set-up and read-back for tests and tries ----

    /** Adds an account as registering would; returns its user id. */
    public String addAccount(String mobile, String password) {
        return backend.addAccount(mobile, password);
    }

    /** The SMS code last sent to this phone, whatever it was for; null when none. */
    public String smsCode(String phone) {
        return backend.smsCode(phone, null);
    }

    /** Lets the codes sent to this phone expire (the next use gives result 112). */
    public void expireSmsCodes(String phone) {
        backend.expireSmsCodes(phone);
    }

    /**
     * The version record the app's update check reads. The app's own version code is 68; a higher
     * value offers an update, minValue above the app's forces it. apk, when not null, is the file
     * served at the version's link.
     */
    public void setAppVersion(int value, String number, int minValue, byte[] apk) {
        backend.setAppVersion(value, number, minValue, apk);
    }

    /** A firmware record for band type deviceType; the SDK's check offers it when newer. */
    public void setFirmware(int deviceType, int major, int minor, String flags, String fileName, byte[] file) {
        backend.setFirmware(deviceType, major, minor, flags, fileName, file);
    }

    public void clearFirmware() {
        backend.clearFirmware();
    }

    /** Whether WeChat sport takes bands of this type (all are taken until told otherwise). */
    public void setWeChatSportSupported(int deviceType, boolean supported) {
        backend.setWeChatSportSupported(deviceType, supported);
    }

    /** Feedback texts the user with this mobile sent, oldest first. */
    public List<String> feedback(String mobile) {
        return backend.feedback(mobile);
    }

    /**
     * A transit card the issuer opened on the band's secure element with this SE id (hex); its
     * status is then NOTIFY_SUCC. Any other SE's card is new (NEWCARD, with the opening fee).
     */
    public void openedCard(String seId) {
        backend.openedCard(seId);
    }

    /**
     * A marketing activity the app's marketing calls list (its id, its page, its end in unix
     * seconds); while it runs, users may play (status 1200).
     */
    public void addMarketingActivity(int activityId, String activityUrl, long endTime) {
        backend.addMarketingActivity(activityId, activityUrl, endTime);
    }

    /**
     * A red-packet location of the activity, as a JSON object with the keys of the app's location
     * list: location_id, location_type (0 GPS, 1 iBeacon), latitude, longitude, range (metres) and,
     * for an iBeacon, data {uuid, major, minor}.
     */
    public void addActivityLocation(int activityId, String location) {
        backend.addActivityLocation(activityId, location);
    }

    /**
     * A red packet at the location, holding this coupon (a JSON object with the keys of the app's
     * coupon list), or nothing when coupon is null. Opening it gives the coupon to the user.
     */
    public void addRedPacket(int locationId, String coupon) {
        backend.addRedPacket(locationId, coupon);
    }

    /** A coupon (a JSON object with the keys of the app's coupon list) for the user with this mobile. */
    public void addCoupon(String mobile, String coupon) {
        backend.addCoupon(mobile, coupon);
    }

    /** No marketing activity, location or red packet (users keep their coupons). */
    public void clearMarketing() {
        backend.clearMarketing();
    }

    /** The runs the user with this mobile uploaded, newest first, as JSON records with their details. */
    public List<String> runs(String mobile) {
        return backend.runs(mobile);
    }

    // ---- HTTP ----

    /** One request as the handlers see it. */
    static final class Request {
        String method;
        String path;
        Map<String, String> query;
        Headers headers;
        byte[] body;
        /** The body read as JSON; empty when it isn't a JSON object. */
        JsonObject json;
        List<Multipart.Part> parts;
        /** http://host:port as the client addressed this server. */
        String origin;

        String header(String name) {
            return headers.getFirst(name);
        }

        Multipart.Part part(String name) {
            for (Multipart.Part p : parts) {
                if (name.equals(p.name)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request req = read(exchange);
            Reply reply;
            try {
                reply = backend.handle(req);
            } catch (RuntimeException e) {
                log("error on " + req.path + ": " + e);
                JsonObject err = new JsonObject();
                err.addProperty("result", 500);
                err.addProperty("message", "stand-in server error: " + e);
                err.add("data", new JsonObject());
                reply = Reply.json(500, err);
            }
            log(req.method + " " + req.path + " -> " + reply.status + " " + preview(reply));
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        req.query = parseQuery(exchange.getRequestURI().getRawQuery());
        req.headers = exchange.getRequestHeaders();
        req.body = readAll(exchange.getRequestBody());
        String host = req.header("Host");
        req.origin = "http://" + (host == null ? "127.0.0.1:" + exchange.getLocalAddress().getPort() : host);
        String type = req.header("Content-Type");
        if (Multipart.isMultipart(type)) {
            req.parts = Multipart.parse(type, req.body);
            req.json = new JsonObject();
        } else {
            req.parts = Collections.emptyList();
            req.json = parseJson(new String(req.body, StandardCharsets.UTF_8));
        }
        return req;
    }

    @SuppressWarnings("deprecation")
    private static JsonObject parseJson(String text) {
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = new JsonParser().parse(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            log("body is not JSON: " + text);
            return new JsonObject();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(k, v);
            } catch (IOException e) {
                // not reached for UTF-8
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static String preview(Reply reply) {
        if (!reply.contentType.startsWith("application/json")) {
            return reply.contentType + ", " + reply.body.length + " bytes";
        }
        String s = new String(reply.body, StandardCharsets.UTF_8);
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        log("a stand-in for the app's backend; stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
