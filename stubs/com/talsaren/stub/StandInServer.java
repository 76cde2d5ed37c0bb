// Stand-in for the SDK's sign-in, game, publish and account-exchange servers (not available here): a small local HTTP server.
package com.talsaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request with HTTP 200 and the JSON shapes the SDK parses, and records each request
 * (see {@link #requests()}, {@link #received(String)}, {@link #await(String, long)}).
 */
public final class StandInServer {
    public static final String PORT_PROPERTY = HostRedirect.PORT_PROPERTY;
    /** Login code for channel login JSON without a uid (or unparsable data). */
    public static final int LOGIN_NO_UID = 1008601;
    public static final int ANY_LOGIN_NO_UID = 1008602;
    public static final int UNKNOWN_BILLNO = 1008603;
    public static final int UNKNOWN_ACT = 1008604;

    private static StandInServer running;

    /** One received request; target is the raw path plus "?query" when there is one. */
    public static final class Request {
        public final String method, path, query, body, originalUrl;

        Request(String method, String path, String query, String body, String originalUrl) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.originalUrl = originalUrl;
        }
        public String target() { return query == null ? path : path + "?" + query; }
        public Map<String, String> form() { return StandInServer.form(body); }
        @Override public String toString() { return method + " " + target() + " " + body; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> uids = new HashMap<>();
    private final Map<String, Long> regTimes = new HashMap<>();
    private final Set<String> billnos = new HashSet<>();
    private final AtomicInteger seq = new AtomicInteger(1000);

    /** Starts the server once per class loader and points zenrovo.stub.port at it on every call. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try { running = new StandInServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(running.port()));
        return running;
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true); starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        synchronized (StandInServer.class) { // the next start() in this class loader makes a new server
            server.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
            if (String.valueOf(port()).equals(System.getProperty(PORT_PROPERTY))) System.clearProperty(PORT_PROPERTY);
        }
    }

    public List<Request> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Bodies of the requests whose target (path?query) contains pathPart, oldest first. */
    public List<String> received(String pathPart) {
        List<String> out = new ArrayList<>();
        for (Request r : requests()) if (r.target().contains(pathPart)) out.add(r.body);
        return out;
    }

    public void clear() { synchronized (requests) { requests.clear(); } }

    /** Waits up to timeoutMs for a request whose target contains pathPart; its body, or null. */
    public String await(String pathPart, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) if (r.target().contains(pathPart)) return r.body;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    /** Decodes a form body (later duplicates win); values that are not valid URL encoding stay raw. */
    public static Map<String, String> form(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null) return out;
        for (String part : body.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            out.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private void handle(HttpExchange ex) throws IOException {
        // The raw request target, so "//any/login/" is not read as authority "any" plus "/login/".
        String raw = ex.getRequestURI().toString();
        int qi = raw.indexOf('?');
        String path = qi < 0 ? raw : raw.substring(0, qi), query = qi < 0 ? null : raw.substring(qi + 1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String original = ex.getRequestHeaders().getFirst(HostRedirect.ORIGINAL_URL_HEADER);
        Request req = new Request(ex.getRequestMethod(), path, query, body, original);
        synchronized (requests) {
            requests.add(req);
            requests.notifyAll();
        }
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            if ("GET".equals(req.method) && path.startsWith("/img/")) {
                type = "image/png";
                out = path.endsWith("main.png") ? png(60, 80, 0x3366CC) : path.endsWith("close.png") ? png(8, 8, 0xCC3333)
                        : path.endsWith("icon.png") ? png(16, 16, 0x33AA55) : null;
                if (out == null) { status = 404; out = new byte[0]; }
            } else if ("GET".equals(req.method) && path.startsWith("/oaid_cert/")) {
                // The MSA certificate for the package named in the path.
                type = "text/plain; charset=UTF-8";
                // Unlike a real certificate, the text between the PEM markers is only the Base64
                // of the request path, not DER-encoded X.509 data, so anything that decodes it as
                // a certificate gets no valid certificate.
                out = ("-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8))
                        + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(req.method)) {
                type = "text/html; charset=UTF-8";
                out = ("<html><body>stand-in page " + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                out = answer(req).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500; out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JSONObject answer(Request req) throws JSONException {
        String p = req.path.replaceAll("/+$", "");
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (p.endsWith("/any/login")) return anyLogin(req.body);
        if (p.endsWith("/public/report")) return ok();
        if (p.contains("/act/popup/")) return "query".equals(last) ? ok().put("data", new JSONObject().put("popupDto", popup())) : ok();
        if (p.endsWith("/yxq/get")) return ok().put("data", new JSONObject().put("yxq", new JSONObject().put("id", 3)
                .put("name", "Stand-in circle").put("icon", baseUrl() + "img/icon.png").put("url", baseUrl() + "yxq/page")));
        Map<String, String> f = form(req.body);
        switch (last) {
            case "init": return ok().put("data", new JSONObject().put("id", seq.incrementAndGet()));
            case "login": return login(f);
            case "log": case "crash": return ok();
            case "rewardAd": return reward(form(req.query).getOrDefault("act", f.get("act")), f);
            case "pay": {
                String url = (req.originalUrl != null ? req.originalUrl : baseUrl() + req.path.substring(1)).split("\\?")[0];
                String sdkUrl = url.substring(0, url.lastIndexOf('/') + 1);
                String billno = newBillno();
                return new JSONObject().put("code", 1).put("result", new JSONObject().put("pay_type", "alipay")
                        .put("data", new JSONObject().put("url", sdkUrl + "startapp?pay_type=alipay&billno=" + billno)));
            }
            default: return ok().put("path", req.path.startsWith("/") ? req.path.substring(1) : req.path);
        }
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        String channelUid = null;
        try { // unparsable data is answered like data without a uid
            Object u = new JSONObject(f.getOrDefault("data", "")).opt("uid");
            if (u != null && u != JSONObject.NULL) channelUid = String.valueOf(u);
        } catch (JSONException ignored) { }
        if (channelUid == null || channelUid.isEmpty()) return fail(LOGIN_NO_UID, "channel login data has no uid");
        if (channelUid.matches("err[1-9]\\d{0,8}")) return fail(Integer.parseInt(channelUid.substring(3)), "login refused for " + channelUid);
        long now = System.currentTimeMillis() / 1000;
        int uid; long reg;
        synchronized (this) {
            uid = uids.computeIfAbsent(channelUid, k -> 10001 + uids.size());
            reg = regTimes.computeIfAbsent(channelUid, k -> now);
        }
        int gid;
        try { gid = Integer.parseInt(f.getOrDefault("game_id", "0").trim()); } catch (NumberFormatException e) { gid = 0; }
        return ok().put("data", new JSONObject().put("uid", uid).put("uname", channelUid)
                .put("token", "tk" + UUID.randomUUID().toString().replace("-", "")).put("gid", gid)
                .put("time", now).put("reg_time", reg).put("fcm", 0));
    }

    private JSONObject reward(String act, Map<String, String> f) throws JSONException {
        if ("order".equals(act)) return ok().put("data", new JSONObject().put("billno", newBillno())
                .put("cp_order_id", f.getOrDefault("cp_order_id", "")));
        if (!"checkOrder".equals(act)) return fail(UNKNOWN_ACT, "unknown act " + act);
        boolean known;
        synchronized (this) { known = billnos.contains(f.get("billno")); }
        return known ? ok() : fail(UNKNOWN_BILLNO, "unknown billno " + f.get("billno"));
    }

    private JSONObject anyLogin(String body) throws JSONException {
        Map<String, String> f = body.trim().startsWith("{") ? new HashMap<>() : form(body); // form, or a JSON object
        if (body.trim().startsWith("{")) {
            JSONObject o = new JSONObject(body);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); f.put(k, o.optString(k)); }
        }
        String uid = f.getOrDefault("uid", "");
        if (uid.isEmpty()) return fail(ANY_LOGIN_NO_UID, "no uid");
        return ok().put("data", new JSONObject().put("uid", uid).put("sdkToken", "st" + UUID.randomUUID().toString().replace("-", "")));
    }

    private JSONObject popup() throws JSONException {
        String b = baseUrl();
        return new JSONObject().put("pullId", 7).put("checkKey", "ck" + seq.incrementAndGet()).put("width", 320).put("height", 480)
                .put("closeIcon", b + "img/close.png").put("closeIconWidth", 40).put("closeIconHeight", 40)
                .put("mainImg", b + "img/main.png").put("mainImgWidth", 300).put("mainImgHeight", 400)
                .put("url", b + "popup/detail");
    }

    private synchronized String newBillno() {
        String billno = "B" + System.currentTimeMillis() + seq.incrementAndGet();
        billnos.add(billno);
        return billno;
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("code", 0); }

    private static JSONObject fail(int code, String msg) throws JSONException { return new JSONObject().put("code", code).put("msg", msg); }

    /** A w x h solid-colour 8-bit RGB PNG, encoded by hand (no java.awt). */
    public static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 0xFF); raw.write(rgb >> 8 & 0xFF); raw.write(rgb & 0xFF); }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); } catch (IOException e) { throw new UncheckedIOException(e); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array()); out.writeBytes(t); out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
