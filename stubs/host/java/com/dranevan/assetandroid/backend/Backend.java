// Stand-in for the app's own backend (its HTTP API and the game websocket): a game's server that
// can't be had here. It keeps every user, token, code and record in memory and computes each answer
// from the requests it received. Runs in-process for the tests, and as a program for the start
// (`Backend.main`). Each area of the API is one class in this package with a `register` method.
package com.dranevan.assetandroid.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend extends Dispatcher {

    /** One request as a handler sees it. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        public JSONObject body = new JSONObject();
        public byte[] bytes = new byte[0]; // the body as sent
        public String text = ""; // the body as text (e.g. a multipart upload)
        public RecordedRequest raw;
        public Account.User user; // the signed-in user of the X-Auth-Token header, or null

        public String q(String name) { return query.get(name); }
        public String var(String name) { return vars.get(name); }
    }

    /** One reply: status, JSON body (or a file's bytes), extra headers. */
    public static class Reply {
        final int status;
        final String body;
        byte[] data; // a file's bytes, sent in place of the JSON body
        String type; // their content type
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body) { this.status = status; this.body = body; }

        public Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    public interface Handler { Reply handle(Req req) throws Exception; }

    private static class Route {
        final String method; final String[] parts; final boolean auth; final Handler handler;
        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method; this.parts = pattern.split("/"); this.auth = auth; this.handler = handler;
        }
        boolean matches(String method, String[] path, Map<String, String> vars) {
            if (!this.method.equals(method) || parts.length != path.length) return false;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final AtomicLong ids = new AtomicLong(1000);
    public final Account account = new Account(this);
    public final GameSocket socket = new GameSocket(this);
    public final List<String> log = new ArrayList<>();
    /** Uploaded files by their path under /files/ (e.g. "avatar/1001-1002.jpg"). */
    public final Map<String, Part> files = new HashMap<>();

    /** One part of a multipart body: field name, file name (null for a form field), content type, bytes. */
    public static class Part {
        public String name, filename, type;
        public byte[] data;
    }

    /** The parts of the request's multipart body (split on the boundary of its Content-Type), in order. */
    public static List<Part> parts(Req req) {
        List<Part> parts = new ArrayList<>();
        java.util.regex.Matcher b = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(req.raw.getHeader("Content-Type")));
        if (!b.find()) return parts;
        String body = "\r\n" + new String(req.bytes, StandardCharsets.ISO_8859_1), delim = "\r\n--" + b.group(1);
        for (int at = body.indexOf(delim), next; at >= 0; at = next) {
            int start = at + delim.length(), head = body.indexOf("\r\n\r\n", start);
            next = body.indexOf(delim, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body.substring(start, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = header(headers, " name=\"([^\"]*)\"");
            p.filename = header(headers, "filename=\"([^\"]*)\"");
            p.type = header(headers, "(?i)content-type: *([^\r\n]+)");
            p.data = body.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
        }
        return parts;
    }

    /** The multipart body's file parts called field, in order. */
    public static List<Part> fileParts(Req req, String field) {
        List<Part> files = new ArrayList<>();
        for (Part p : parts(req)) if (field.equals(p.name) && p.filename != null) files.add(p);
        return files;
    }

    /** A form field of a multipart body, or null. */
    public static String formField(Req req, String field) {
        for (Part p : parts(req)) if (field.equals(p.name) && p.filename == null) return new String(p.data, StandardCharsets.UTF_8);
        return null;
    }

    private static String header(String headers, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** An uploaded file's bytes with their type. */
    public static Reply file(Part p) {
        Reply r = ok();
        r.data = p.data;
        r.type = p.type == null ? "application/octet-stream" : p.type;
        return r;
    }

    public Backend() {
        account.register();
        Areas.register(this);
        server.setDispatcher(this);
    }

    private static volatile Backend running; // the one last started: the start's commands act on it

    /** Starts on a free port of this machine (or the given one), takes the operator's settings and returns itself. */
    public Backend start(int port) throws IOException {
        server.start(java.net.InetAddress.getLoopbackAddress(), port);
        AppApi.of(this).operatorSettings();
        running = this;
        return this;
    }

    /**
     * A start command playing the world outside the phone: `room <id> <num>` (another player's game
     * opens a room), `expire` (the server's sessions expire: every token is forgotten), `level <phone>
     * <A-level>` (the games a user played in the engine raise their asset level, e.g. A7.1),
     * `network off|on` (the phone's connection cut or back: see `network`).
     */
    public static void command(String[] w) throws Exception {
        Backend b = running;
        if (w[0].equals("room")) b.socket.openRoom(w[1], Integer.parseInt(w[2]));
        else if (w[0].equals("network")) b.network(w[1].equals("on"));
        else if (w[0].equals("expire")) b.account.expireSessions();
        else if (w[0].equals("level")) b.account.usersByPhone.get(w[1]).profile.put("asset_level", w[2]);
        else throw new IllegalArgumentException("no backend command " + w[0]);
    }

    private volatile boolean offline;

    /**
     * The phone's connection cut (off) or back (on). While off nothing of the phone reaches this
     * server: every open connection (the game websockets too) is dropped, and a new one is closed as
     * it is accepted, so the app's calls fail with an IOException.
     */
    @SuppressWarnings("unchecked")
    void network(boolean on) throws Exception {
        offline = !on;
        if (on) return;
        // MockWebServer keeps its open connections here; short of shutdown it has no public way to drop them
        java.lang.reflect.Field open = MockWebServer.class.getDeclaredField("openClientSockets");
        open.setAccessible(true);
        for (java.net.Socket s : new ArrayList<>((java.util.Set<java.net.Socket>) open.get(server))) s.close();
        log("network off: connections dropped");
    }

    /** How the server meets a new connection: closed at once while the phone is offline. */
    @Override
    public MockResponse peek() {
        return offline ? new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AT_START) : super.peek();
    }

    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public String wsUrl() { return "ws://" + server.getHostName() + ":" + server.getPort() + "/mars"; }

    /** Points the app's ApiClient and ASWebSocket at this server (settings read by the app). */
    public void useForApp() {
        System.setProperty("asset.api.baseUrl", baseUrl());
        System.setProperty("asset.socket.url", wsUrl());
        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.engine = socket::engineScript; // the game engine talks to this game server
    }

    private volatile boolean stopping;

    /** Stops the server (this also overrides Dispatcher.shutdown, which the server calls as it stops). */
    @Override
    public void shutdown() {
        if (stopping) return;
        stopping = true;
        try { server.shutdown(); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public long nextId() { return ids.incrementAndGet(); }

    /** A route that needs a signed-in user (401 otherwise). */
    public void on(String method, String pattern, Handler handler) { routes.add(new Route(method, pattern, true, handler)); }

    /** A route open to anyone. */
    public void open(String method, String pattern, Handler handler) { routes.add(new Route(method, pattern, false, handler)); }

    public static Reply ok(Object body) {
        return new Reply(200, JSON.toJSONString(body, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect));
    }

    public static Reply ok() { return ok(new JSONObject()); }

    /** A plain solid square PNG, its colour drawn from the name. */
    public static Reply image(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        Reply r = ok();
        r.data = out.toByteArray();
        r.type = "image/png";
        return r;
    }

    /** An error reply as the app reads it: HTTP status, and `code` and `msg` in a JSON body. */
    public static Reply error(int status, int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return new Reply(status, o.toJSONString());
    }

    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (offline) { // a connection closed as it came (no request line), or a request on one not yet dropped
            log("network off: " + (request.getRequestLine() == null ? "connection" : request.getRequestLine()) + " refused");
            return new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        if ("/mars".equals(request.getPath()) && Areas.socket(this) != null) {
            return new MockResponse().withWebSocketUpgrade(Areas.socket(this));
        }
        Req req = new Req();
        req.raw = request;
        req.method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        req.path = url.encodedPath();
        log(req.method + " " + request.getPath());
        for (String name : url.queryParameterNames()) req.query.put(name, url.queryParameter(name));
        req.bytes = request.getBody().readByteArray();
        String text = req.text = new String(req.bytes, StandardCharsets.UTF_8);
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/json") && !text.isEmpty()) {
            try { req.body = JSON.parseObject(text); } catch (RuntimeException e) { return json(error(400, 400, "bad json")); }
        }
        req.user = account.userOfToken(request.getHeader("X-Auth-Token"));
        String[] parts = req.path.split("/");
        for (Route route : routes) {
            req.vars.clear();
            if (!route.matches(req.method, parts, req.vars)) continue;
            if (route.auth && req.user == null) return json(error(401, 401, "登录已过期，请重新登录"));
            try {
                return json(route.handler.handle(req));
            } catch (Exception e) {
                log("500 " + req.method + " " + req.path + ": " + e);
                return json(error(500, 500, String.valueOf(e.getMessage())));
            }
        }
        return json(error(404, 404, "not found: " + req.method + " " + req.path));
    }

    private MockResponse json(Reply reply) {
        if (reply.status != 200) log("  -> " + reply.status + " " + reply.body);
        MockResponse r = new MockResponse().setResponseCode(reply.status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.body);
        if (reply.data != null) r.setHeader("Content-Type", reply.type).setBody(new okio.Buffer().write(reply.data));
        for (Map.Entry<String, String> h : reply.headers.entrySet()) r.setHeader(h.getKey(), h.getValue());
        return r;
    }

    /** Runs the stand-in alone: `Backend [port]` (the start command starts it by itself). */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in: " + backend.baseUrl() + "  websocket: " + backend.wsUrl());
        Thread.currentThread().join();
    }
}
