/*
 * Stand-in for every server the app talks to, none of which can be had here: the app builder's API servers
 * (api.appbuilder.example, service.example, api.appservice.example, api.appmaker.example, api.dalrofen.co.kr, all
 * under /API5.5/*.php), the images their answers name, the shop's web site and login form (www.shop.example), the
 * shop platform's sign-in encryption service (login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php: plain Base64, not
 * real crypto) and the advertising-id service (www.mediacategory.com/servlet/auid). One HTTPS server on
 * 127.0.0.1:443 answers for all hosts (stubs/hosts leads their names here; the build makes the certificate
 * target/stub-server.p12 and the trust store the JVM is given). Every answer is computed from the request and from
 * state kept in memory, seeded from stubs/data.json.
 *
 * USE FROM A TEST (JUnit/Robolectric; surefire already passes the hosts file and trust store):
 *   @Before public void stub() throws Exception { StubServer.start(); StubServer.reset(); }
 *   ... let the app send its request (Volley: loop shadowOf(getMainLooper()).idle(); Thread.sleep(10) until done) ...
 *   JSONArray got = StubServer.received("app_log.php");   // every parameter map received on that file name, in order
 *   JSONObject db = StubServer.state();                      // the live state, e.g. db.members.tester.point
 *   StubServer.set("{\"settings\":{\"lockscreen\":\"N\"}}"); // deep-merge into the state (change seed data)
 * start() is idempotent across Robolectric's class loaders (the first call in the JVM binds 443, later ones return),
 * so tests talk to the server over HTTPS only: GET /stub/reset (reseed from data.json, forget what was received),
 * /stub/received?path=NAME (JSON array; no path: object of all), /stub/state, POST /stub/set (JSON body). NAME is
 * the last path segment ("app_log.php", "lock1.png", "auid", "login_exe.php", "AuthSSLManagerV2.php", "/" for a
 * site root). Each parameter map also holds "_host", and "_cookie" / "_body" (a JSON body) when sent.
 * Without a test (from the project directory, after mvn test-compile; org.json comes from the android-all jar):
 * java -cp target/test-classes:<android-all jar> com.dalrofen.tinyapple.stub.StubServer, or StubServer.start()
 * in-process (properties stub.data and stub.keystore override stubs/data.json and target/stub-server.p12).
 *
 * DATA (stubs/data.json): members {id: {pw, point}}; settings
 * (app_log keys sent always) and layout (sent only when the app's "update" differs from layout.update); login (what
 * login_cert.php answers; login_param "idField|pwField|k=v", login_cookie = cookie names the shop sets); points
 * (attend, recom, push_open, retarget_click); roulettes {ridx: {code, prizes [{point, pct}]}} and attend_roulette;
 * report_time (hours); lock {sync_time, limit, banners [{idx, banner, link, point}]}; actiontab {action: event_*
 * keys + point}; recom {title, shape, items [{link, thum}]} (app_actiontab_recom.php); topics {key: {title, desc, on}}; news, coupons, pushes [{date, title (, idx)}]; images
 * {name: "WxH #rrggbb"} served as PNGs at https://<any host>/images/<name>.
 *
 * PARAMETER NAMES READ (the request classes' names): app_uid, mem_id, op / app_op, update (app_log.php),
 * msg_idx, vcode (retarget), push_agree, idx (click_pop), rid, ridx, rcode, rn, action (check_app_point.php; or op)
 * and point, type / action / condition (app_actiontab_banner.php), report, app_data, send_code (op=check, on
 * push_checker.php or any API file), mem_pw (login_cert_self.php checks it when sent), type / data (app_upload.php).
 * Errors: JSON answers get code "0" with a msg; push_state.php's text answer is empty; the crypt service answers 400.
 * The crypt service answers the encrypted string as the whole (text) body; the shop login form
 * (login_exe.php) takes either the login_param fields (HTML answer naming return_dalrofen_api.html on success) or
 * encrypted_str + client_id (JSON meta/response/result rtn_code 1100 on success). The auid page's text is the id alone.
 */
package com.dalrofen.tinyapple.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {
    private static final String KEY = "tinyapple.stub.server"; // system property holding the running server
    private static final String BASE = "https://api.appbuilder.example";

    private JSONObject db;                 // seed data plus all state changed since
    private JSONObject received;           // file name -> array of parameter maps
    private final Map<String, byte[]> uploads = new HashMap<>();

    // ---- start, and the calls tests make over HTTPS ----

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on https://127.0.0.1:443 (data " + System.getProperty("stub.data", "stubs/data.json") + ")");
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls (from any class loader) leave the running one alone. */
    public static void start() throws Exception {
        Properties sys = System.getProperties();
        synchronized (sys) {
            if (sys.get(KEY) != null) return;
            StubServer handler = new StubServer();
            handler.load();
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", handler);
            Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon from its starter
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sys.put(KEY, server);
        }
    }

    public static void reset() throws Exception { call("/stub/reset", null); }

    public static JSONArray received(String name) throws Exception {
        return new JSONArray(call("/stub/received?path=" + URLEncoder.encode(name, "UTF-8"), null));
    }

    public static JSONObject state() throws Exception { return new JSONObject(call("/stub/state", null)); }

    public static void set(String json) throws Exception { call("/stub/set", json); }

    private static String call(String path, String post) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) throw new IOException(path + ": " + status + " " + body);
            return body;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void load() throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data.json"))), StandardCharsets.UTF_8));
        received = new JSONObject();
        uploads.clear();
    }

    // ---- HTTP ----

    private static final class Reply {
        int status;
        String type;
        byte[] body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) name = path;
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            boolean jsonBody = body.trim().startsWith("{");
            if (!jsonBody) parse(body, q);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            synchronized (this) {
                if (path.startsWith("/stub/")) {
                    r = control(name, q, body);
                } else {
                    JSONObject rec = new JSONObject(q);
                    rec.put("_host", host);
                    if (cookie != null) rec.put("_cookie", cookie);
                    if (jsonBody) rec.put("_body", body);
                    received.put(name, (received.has(name) ? received.getJSONArray(name) : new JSONArray()).put(rec));
                    r = route(host, path, name, q, body, ex.getRequestHeaders());
                    if (path.startsWith("/API5.5/") && (cookie == null || !cookie.contains("sid="))) {
                        r.cookies.add("sid=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
                    }
                }
            }
        } catch (Exception e) {
            r = text(e.toString());
            r.status = 500;
        }
        Headers h = ex.getResponseHeaders();
        if (r.type != null) h.set("Content-Type", r.type);
        for (String c : r.cookies) h.add("Set-Cookie", c);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), decode(i < 0 ? "" : kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private Reply control(String name, Map<String, String> q, String body) throws Exception {
        switch (name) {
            case "reset": load(); return text("ok");
            case "state": return json(db);
            case "set": merge(db, new JSONObject(body)); return text("ok");
            case "received":
                if (!q.containsKey("path")) return json(received);
                return json(received.has(q.get("path")) ? received.getJSONArray(q.get("path")) : new JSONArray());
            default: return notFound();
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = from.get(k);
            if (v instanceof JSONObject && into.opt(k) instanceof JSONObject) merge(into.getJSONObject(k), (JSONObject) v);
            else into.put(k, v);
        }
    }

    private Reply route(String host, String path, String name, Map<String, String> q, String body, Headers h) throws Exception {
        String op = q.containsKey("op") ? q.get("op") : p(q, "app_op");
        if (path.startsWith("/images/")) return image(name);
        if (name.endsWith(".js")) return new Reply(200, "application/javascript; charset=utf-8", ("/* stand-in for " + name + " */").getBytes(StandardCharsets.UTF_8));
        switch (name) {
            case "app_log.php": return appLog(q);
            case "push_checker.php":
                if (op.equals("check")) return check(q);
                if (op.equals("retarget_click")) return retarget(q);
                if (op.equals("rvc")) return text("ok"); // push received / leave time: kept in received
                return pushOpen(q);
            case "app_retarget_check.php": return retarget(q);
            case "push_state.php": return pushState(q);
            case "app_popup.php":
            case "app_finish_popup.php": return op.equals("click_pop") ? clickPop(q) : page(name, q, h);
            case "check_lock_banner.php": return lockBanner(q);
            case "check_banner_point.php": return bannerPoint(q);
            case "login_cert.php": return loginCert(q);
            case "login_cert_self.php": return loginCertSelf(q, op);
            case "check_app_point.php": return appPoint(q);
            case "app_actiontab_banner.php": return actionBanner(q);
            case "app_actiontab_point.php": return actionPoint(q);
            case "app_actiontab_recom.php": return json(db.getJSONObject("recom")); // the recommend tab's list
            case "app_roulette.php": return roulette(q, op);
            case "app_common_stat.php":
                return p(q, "app_uid").isEmpty() ? error("app_uid missing") : result("code", "1", "msg", "", "roulette", "", "roulette_code", "");
            case "register_tester.php": return registerTester(q);
            case "app_debug.php": return p(q, "report").isEmpty() ? error("report missing") : result("code", "1", "msg", "");
            case "app_api.php": return apiCall(q);
            case "app_upload.php": return upload(q);
            case "AuthSSLManagerV2.php": return authSsl(body, q);
            case "auid": return auid(q);
            case "login_exe.php": return shopLogin(q);
            default:
        }
        if (op.equals("check")) return check(q);
        if (path.startsWith("/API5.5/")) return page(name, q, h);
        if (host.equals("www.shop.example")) return shopPage(path, name, h);
        return notFound();
    }

    // ---- API answers ----

    private Reply appLog(Map<String, String> q) throws Exception {
        if (p(q, "app_uid").isEmpty()) return error("app_uid missing");
        JSONObject r = new JSONObject(db.getJSONObject("settings").toString());
        JSONObject layout = db.getJSONObject("layout");
        if (!layout.getString("update").equals(p(q, "update"))) merge(r, layout);
        else r.put("update", "");
        JSONObject m = member(q);
        r.put("code", "1");
        r.put("expire", "Y"); // the service-expiry check stays in force: this stand-in always answers expired
        r.put("point", m == null ? "0" : String.valueOf(m.getInt("point")));
        r.put("newnews", latest("news"));
        r.put("newcoupon", latest("coupons"));
        r.put("newpush", latest("pushes"));
        return json(new JSONObject().put("result", new JSONArray().put(r)));
    }

    private Reply pushOpen(Map<String, String> q) throws Exception {
        String idx = p(q, "msg_idx");
        if (idx.isEmpty()) return error("msg_idx missing");
        JSONObject m = member(q);
        if (m == null) return result("code", "1", "msg", "", "point", "0");
        String msg = "";
        if (find(db.getJSONArray("pushes"), "idx", idx) != null && once("push:" + idx + ":" + p(q, "mem_id"))) {
            int n = db.getJSONObject("points").getInt("push_open");
            addPoints(q, n, "push " + idx);
            msg = n + " points for reading the message";
        }
        return result("code", "1", "msg", msg, "point", String.valueOf(m.getInt("point")));
    }

    private Reply retarget(Map<String, String> q) throws Exception {
        if (p(q, "app_uid").isEmpty()) return json(obj("code", "0", "msg", "app_uid missing"));
        String vcode = p(q, "vcode");
        if (member(q) == null || vcode.isEmpty() || !once("retarget:" + vcode + ":" + p(q, "mem_id"))) return text("ok");
        int n = db.getJSONObject("points").getInt("retarget_click");
        return json(obj("point", String.valueOf(addPoints(q, n, "retarget " + vcode)), "msg", n + " points for coming back"));
    }

    private Reply check(Map<String, String> q) throws Exception {
        if (p(q, "app_uid").isEmpty()) return error("app_uid missing");
        return json(obj("code", "1", "report_time", p(q, "send_code").equals("app_report") ? db.getString("report_time") : ""));
    }

    /** op=state answers every topic with this app_uid's stored state; any other op stores one topic ("" = push). */
    private Reply pushState(Map<String, String> q) throws Exception {
        String uid = p(q, "app_uid"), op = p(q, "op"), agree = p(q, "push_agree");
        JSONObject topics = db.getJSONObject("topics");
        if (uid.isEmpty()) return op.equals("state") ? json(new JSONObject()) : text("");
        JSONObject stored = child(child(db, "push_state"), uid);
        if (op.equals("state")) {
            if (!agree.isEmpty()) stored.put("push", agree);
            JSONObject out = new JSONObject();
            for (Iterator<String> it = topics.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONObject t = topics.getJSONObject(k);
                out.put(k, obj("title", t.getString("title"), "desc", t.getString("desc"), "on", stored.optString(k, t.getString("on"))));
            }
            return json(out);
        }
        String topic = op.isEmpty() ? "push" : op;
        if (!(agree.equals("1") || agree.equals("0")) || !(topic.equals("push") || topics.has(topic))) return text("");
        stored.put(topic, agree);
        String title = topic.equals("push") ? "Push notifications" : topics.getJSONObject(topic).getString("title");
        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        return text(URLEncoder.encode(title + (agree.equals("1") ? " on (" : " off (") + day + ")", "UTF-8"));
    }

    private Reply clickPop(Map<String, String> q) throws Exception {
        String idx = p(q, "idx");
        if (idx.isEmpty()) return error("idx missing");
        JSONObject clicks = child(db, "popup_clicks");
        clicks.put(idx, clicks.optInt(idx) + 1);
        return result("code", "1", "msg", "");
    }

    private Reply lockBanner(Map<String, String> q) throws Exception {
        if (p(q, "app_uid").isEmpty()) return result("code", "0", "service", "", "msg", "app_uid missing");
        if (!db.getJSONObject("settings").getString("lockscreen").equals("Y")) return result("code", "0", "service", "stop", "msg", "");
        JSONObject lock = db.getJSONObject("lock");
        JSONArray banners = new JSONArray();
        JSONArray all = lock.getJSONArray("banners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            banners.put(obj("idx", b.getString("idx"), "banner", b.getString("banner"), "link", b.getString("link")));
        }
        JSONObject r = obj("code", "1", "msg", "", "sync_time", lock.getString("sync_time"), "limit", lock.getString("limit"));
        return json(obj("result", new JSONArray().put(r), "banner", banners));
    }

    /** Volley's call (with op) gets {"msg"}; the main web view's form post (no op) gets a page. */
    private Reply bannerPoint(Map<String, String> q) throws Exception {
        String rid = p(q, "rid"), msg;
        JSONObject b = find(db.getJSONObject("lock").getJSONArray("banners"), "idx", rid);
        if (member(q) == null) msg = "Log in to collect banner points";
        else if (b == null) msg = "Unknown banner " + rid;
        else if (!once("banner:" + rid + ":" + p(q, "mem_id") + ":" + today())) msg = "Banner points already collected today";
        else msg = b.getInt("point") + " points added, " + addPoints(q, b.getInt("point"), "banner " + rid) + " in all";
        return q.containsKey("op") ? json(obj("msg", msg)) : html("Banner points", "<p>" + esc(msg) + "</p>");
    }

    private Reply loginCert(Map<String, String> q) throws Exception {
        if (p(q, "app_uid").isEmpty()) return error("app_uid missing");
        JSONObject r = new JSONObject(db.getJSONObject("login").toString());
        r.remove("sns_login_url");
        r.put("code", "1").put("msg", "");
        return json(new JSONObject().put("result", new JSONArray().put(r)));
    }

    /** app_op login (after the shop login) and cert (a page names the member); any other op is the auto-login cert. */
    private Reply loginCertSelf(Map<String, String> q, String op) throws Exception {
        String id = p(q, "mem_id");
        JSONObject m = member(q);
        if (m == null) return error(id.isEmpty() ? "mem_id missing" : "Unknown member " + id);
        if (q.containsKey("mem_pw") && !m.getString("pw").equals(q.get("mem_pw"))) return error("Wrong password");
        JSONObject login = db.getJSONObject("login");
        JSONObject r = obj("code", "1", "msg", "", "app_point", String.valueOf(m.getInt("point")), "sns_login_url", login.getString("sns_login_url"));
        if (!op.equals("login") && !op.equals("cert")) {
            r.put("shop_login_key", login.getString("login_key"));
            for (String k : new String[] {"login_host", "client_id", "login_exe", "logout_url", "login_param", "login_cookie"}) r.put(k, login.getString(k));
        }
        return json(new JSONObject().put("result", new JSONArray().put(r)));
    }

    private Reply appPoint(Map<String, String> q) throws Exception {
        JSONObject m = member(q);
        if (m == null) return error("Log in first");
        String action = q.containsKey("action") ? q.get("action") : p(q, "op");
        String msg = "", rou = "", code = "";
        if (action.equals("attend")) {
            if (!once("attend:" + p(q, "mem_id") + ":" + today())) return error("Already checked in today");
            int n = db.getJSONObject("points").getInt("attend");
            addPoints(q, n, "attend");
            msg = "Checked in: " + n + " points";
            rou = db.optString("attend_roulette");
            JSONObject r = db.getJSONObject("roulettes").optJSONObject(rou);
            code = r == null ? "" : r.getString("code");
            if (r == null) rou = "";
        } else if (action.equals("custom")) {
            int n;
            try {
                n = Integer.parseInt(p(q, "point"));
            } catch (NumberFormatException e) {
                return error("point missing");
            }
            addPoints(q, n, "custom");
            msg = n + " points";
        }
        return result("code", "1", "msg", msg, "point", String.valueOf(m.getInt("point")), "roulette", rou, "roulette_code", code);
    }

    /** type pop/act/click, action L, M, a code or a banner idx; condition Y = pushes and reminders allowed. */
    private Reply actionBanner(Map<String, String> q) throws Exception {
        String type = p(q, "type"), action = p(q, "action");
        JSONObject tabs = db.getJSONObject("actiontab"), b = tabs.optJSONObject(action);
        for (Iterator<String> it = tabs.keys(); b == null && it.hasNext(); ) {
            JSONObject t = tabs.getJSONObject(it.next());
            if (t.getString("event_idx").equals(action)) b = t;
        }
        JSONObject none = obj("event_type", "none", "msg", "");
        boolean done = action.equals("L") ? member(q) != null : action.equals("M") && p(q, "condition").equals("Y");
        if (p(q, "app_uid").isEmpty() || b == null || type.equals("click")) return json(none);
        if (type.equals("act")) {
            if (b.has("point") && member(q) != null && once("action:" + b.getString("event_idx") + ":" + p(q, "mem_id"))) {
                none.put("msg", b.getInt("point") + " points").put("point", String.valueOf(addPoints(q, b.getInt("point"), "action " + action)));
            }
            return json(none);
        }
        return json(done ? none : b);
    }

    private Reply actionPoint(Map<String, String> q) throws Exception {
        JSONObject m = member(q);
        if (m == null) return json(obj("login_issue", "1", "msg", "", "point", ""));
        if (!once("recom:" + p(q, "mem_id"))) return json(obj("msg", "Recommendation points already received", "point", String.valueOf(m.getInt("point"))));
        int n = db.getJSONObject("points").getInt("recom");
        return json(obj("msg", n + " points for the recommendation", "point", String.valueOf(addPoints(q, n, "recom")), "roulette", "", "roulette_code", ""));
    }

    /** init answers the prize table; send takes the prize the wheel drew (rn, 1-based in that table) once per member. */
    private Reply roulette(Map<String, String> q, String op) throws Exception {
        if (member(q) == null) return error("Log in to play the roulette");
        String ridx = p(q, "ridx");
        JSONObject r = db.getJSONObject("roulettes").optJSONObject(ridx);
        if (r == null || !r.getString("code").equals(p(q, "rcode"))) return error("No such roulette");
        String key = "roulette:" + ridx + ":" + p(q, "mem_id");
        boolean played = child(db, "done").has(key);
        JSONArray prizes = r.getJSONArray("prizes");
        if (op.equals("init")) {
            return played ? result("code", "1", "msg", "You have already played this roulette", "msg_pop", "1")
                    : result("code", "1", "msg", "", "roulette", prizes.toString());
        }
        if (!op.equals("send")) return error("op missing");
        if (played) return error("You have already played this roulette");
        int rn;
        try {
            rn = Integer.parseInt(p(q, "rn"));
        } catch (NumberFormatException e) {
            rn = 0;
        }
        if (rn < 1 || rn > prizes.length()) return error("rn missing");
        once(key);
        int total = addPoints(q, prizes.getJSONObject(rn - 1).getInt("point"), "roulette " + ridx);
        return result("code", "1", "msg", "", "point", String.valueOf(total));
    }

    private Reply registerTester(Map<String, String> q) throws Exception {
        String uid = p(q, "app_uid");
        if (uid.isEmpty()) return error("app_uid missing");
        JSONObject testers = child(db, "testers");
        String msg = testers.has(uid) ? "Already registered as a tester" : "Registered as a tester";
        testers.put(uid, obj("device_id", p(q, "device_id"), "mem_id", p(q, "mem_id")));
        return result("code", "1", "msg", msg);
    }

    /** A page's script call (ApiCookieRequest): app_data is its JSON; a known "roulette" in it opens that roulette. */
    private Reply apiCall(Map<String, String> q) throws Exception {
        JSONObject data;
        try {
            data = new JSONObject(p(q, "app_data"));
        } catch (JSONException e) {
            return error("app_data missing");
        }
        String rou = data.optString("roulette");
        JSONObject r = db.getJSONObject("roulettes").optJSONObject(rou);
        return result("code", "1", "msg", "", "roulette", r == null ? "" : rou, "roulette_code", r == null ? "" : r.getString("code"));
    }

    /** A page's file upload (FileChooserStringRequest): answers the URL the file is served at. */
    private Reply upload(Map<String, String> q) {
        String type = p(q, "type"), data = p(q, "data");
        if (type.isEmpty() || data.isEmpty()) return text("");
        if (data.startsWith("http")) return text(data);
        String name = "upload" + (uploads.size() + 1) + "." + type;
        uploads.put(name, Base64.getMimeDecoder().decode(data));
        return text(BASE + "/images/" + name);
    }

    // ---- sign-in encryption, shop, ad id, images, pages ----

    /** The JSON login form comes as the body (or a form value); the "encrypted" string is its URL-safe Base64. */
    private Reply authSsl(String body, Map<String, String> q) {
        String form = body.trim();
        for (String v : q.values()) if (!form.startsWith("{") && v.trim().startsWith("{")) form = v.trim();
        try {
            JSONObject f = new JSONObject(form);
            if (f.optString("adminLoginForm::member_id").isEmpty() || !f.has("adminLoginForm::member_passwd")) throw new JSONException("fields");
        } catch (JSONException e) {
            Reply r = text("member_id and member_passwd missing");
            r.status = 400;
            return r;
        }
        return text(Base64.getUrlEncoder().withoutPadding().encodeToString(form.getBytes(StandardCharsets.UTF_8)));
    }

    private Reply shopLogin(Map<String, String> q) throws Exception {
        JSONObject login = db.getJSONObject("login");
        String id, pw;
        boolean encrypted = q.containsKey("encrypted_str");
        if (encrypted) {
            if (!p(q, "client_id").equals(login.getString("client_id"))) {
                return json(obj("meta", obj("code", "400", "errorType", "invalid_request", "errorDetail", "unknown client_id")));
            }
            JSONObject f;
            try {
                f = new JSONObject(new String(Base64.getUrlDecoder().decode(q.get("encrypted_str").trim()), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException | JSONException e) {
                f = new JSONObject();
            }
            id = f.optString("adminLoginForm::member_id");
            pw = f.optString("adminLoginForm::member_passwd");
        } else {
            String[] fields = login.getString("login_param").split("\\|");
            id = p(q, fields[0]);
            pw = p(q, fields[1]);
        }
        JSONObject m = db.getJSONObject("members").optJSONObject(id);
        boolean ok = !id.isEmpty() && m != null && m.getString("pw").equals(pw);
        Reply r;
        if (encrypted) {
            JSONObject res = ok ? obj("rtn_code", "1100", "rtn_msg", "") : obj("rtn_code", "2001", "rtn_msg", "Wrong id or password");
            r = json(obj("meta", obj("code", "200"), "response", obj("result", res)));
        } else {
            r = ok ? html("Login", "<script>location.replace('/return_dalrofen_api.html');</script>")
                    : html("Login failed", "<p>Wrong id or password</p>");
        }
        if (ok) for (String c : login.getString("login_cookie").split("\\|")) r.cookies.add(c + "=" + id + "; path=/");
        return r;
    }

    private Reply shopPage(String path, String name, Headers h) throws Exception {
        String[] names = db.getJSONObject("login").getString("login_cookie").split("\\|");
        if (name.equals("logout.php")) {
            Reply r = html("Logged out", "<script>location.replace('/');</script>");
            for (String c : names) r.cookies.add(c + "=; path=/; Max-Age=0");
            return r;
        }
        String who = null, cookie = h.getFirst("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";\\s*")) if (c.startsWith(names[0] + "=") && c.length() > names[0].length() + 1) who = c.substring(names[0].length() + 1);
        String links = "<ul><li><a href=\"/\">Home</a></li><li><a href=\"/product/11\">Product 11</a></li><li><a href=\"/event/12\">Event 12</a></li>"
                + (who == null ? "" : "<li><a href=\"/member/logout.php\">Log out</a></li>") + "</ul>";
        return html("Tiny Apple shop", "<p>" + (who == null ? "Not logged in" : "Logged in as " + esc(who)) + "</p><p>" + esc(path) + "</p>" + links);
    }

    private Reply auid(Map<String, String> q) {
        String adid = p(q, "adid");
        String auid = adid.isEmpty() ? "" : UUID.nameUUIDFromBytes((p(q, "mcid") + ":" + adid).getBytes(StandardCharsets.UTF_8)).toString();
        return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + auid + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private Reply image(String name) throws Exception {
        byte[] up = uploads.get(name);
        if (up != null) return new Reply(200, "application/octet-stream", up);
        String spec = db.getJSONObject("images").optString(name);
        if (spec.isEmpty()) return notFound();
        String[] s = spec.split("[x ]");
        int w = Integer.parseInt(s[0]), hgt = Integer.parseInt(s[1]);
        int[] px = new int[w * hgt];
        Arrays.fill(px, Integer.parseInt(s[2].substring(1), 16));
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, hgt, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** The API pages the app opens in web views; the member comes from "Authorization: aid=<id>=<type>" or mem_id. */
    private Reply page(String name, Map<String, String> q, Headers h) throws Exception {
        switch (name) {
            case "news_feed.php": return listPage("News", db.getJSONArray("news"));
            case "push_feed.php": return listPage("Messages", db.getJSONArray("pushes"));
            case "app_coupon.php": return listPage("Coupons", db.getJSONArray("coupons"));
            case "reward_list.php":
                String auth = h.getFirst("Authorization"), id = p(q, "mem_id");
                if (auth != null && auth.startsWith("aid=")) id = auth.split("=")[1];
                JSONObject m = db.getJSONObject("members").optJSONObject(id);
                if (m == null) return html("Points", "<p>Log in to see your points</p>");
                JSONArray hist = m.optJSONArray("history");
                return listPage("Points: " + m.getInt("point"), hist == null ? new JSONArray() : hist);
            default:
                StringBuilder b = new StringBuilder("<ul>");
                for (Map.Entry<String, String> e : q.entrySet()) b.append("<li>").append(esc(e.getKey() + " = " + e.getValue())).append("</li>");
                return html(name, b.append("</ul>").toString());
        }
    }

    private static Reply listPage(String title, JSONArray items) throws Exception {
        StringBuilder b = new StringBuilder("<ul>");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            b.append("<li>").append(esc(it.optString("date") + " " + it.optString("title"))).append("</li>");
        }
        return html(title, b.append("</ul>").toString());
    }

    // ---- state helpers ----

    private JSONObject member(Map<String, String> q) throws JSONException {
        String id = p(q, "mem_id");
        return id.isEmpty() ? null : db.getJSONObject("members").optJSONObject(id);
    }

    /** Adds n points to the member named by mem_id, notes why in its history, answers the new total. */
    private int addPoints(Map<String, String> q, int n, String why) throws JSONException {
        JSONObject m = member(q);
        m.put("point", m.getInt("point") + n);
        if (!m.has("history")) m.put("history", new JSONArray());
        m.getJSONArray("history").put(obj("date", today(), "title", why + ": " + n, "point", n));
        return m.getInt("point");
    }

    /** True the first time a key is seen since the last reset. */
    private boolean once(String key) throws JSONException {
        JSONObject done = child(db, "done");
        if (done.has(key)) return false;
        done.put(key, true);
        return true;
    }

    private String latest(String list) throws JSONException {
        JSONArray a = db.getJSONArray(list);
        String max = "";
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("date").compareTo(max) > 0) max = a.getJSONObject(i).getString("date");
        return max;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    private static JSONObject child(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) o.put(key, new JSONObject());
        return o.getJSONObject(key);
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // ---- answers ----

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Reply result(Object... kv) throws JSONException {
        return json(new JSONObject().put("result", new JSONArray().put(obj(kv))));
    }

    private static Reply error(String msg) throws JSONException {
        return result("code", "0", "msg", msg, "msg_pop", "0");
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        Reply r = text("not found");
        r.status = 404;
        return r;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
