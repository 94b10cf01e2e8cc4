/*
 * Stand-in for the platform's API server: the "v2.3" HTTP API that the Garvitia SDK calls through
 * RequestFactory (account, payment and log endpoints), custom.WebApi (config, time/event tracking,
 * in-game character) and MyTrackerCampaignListenerService (install-referrer campaign post), plus
 * the web pages and vendor icons it links to. It is for local runs and tests only: there is no
 * real sign-in or billing. Accounts, sessions and payments live in memory. It does the checks the
 * SDK relies on (sdk key and game id, the "vr" checksum, passwords, live session tokens, bindings).
 */
package platform;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PlatformApiServer {

    public static final String DEFAULT_SDK_KEY = "YOUR_SDK_KEY";
    public static final String DEFAULT_GAME_ID = "YOUR_GAME_ID";

    private static final String API_PREFIX = "v2.3/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * These paths need the sdk key, the game id and a "vr" header equal to the hex MD5 of the form
     * fields rejoined in order. A POST path that is in neither this set nor the unsigned ones gets
     * 404.
     */
    private static final Set<String> SIGNED = new HashSet<String>(Arrays.asList(
            "auth", "auth/login", "user/read", "user/read/playnow", "auth/logout",
            "user/change_password", "user/forgot-password", "user/update_profile", "bindGarvitia",
            "user/bind", "user/update/device", "transaction/log", "ads/tracking",
            "payment/vendors/load", "payment/gems/load", "transaction/sdk"));
    private static final Pattern PAGE = Pattern.compile("url/(eula|event|cs|banners|tv|history/payments)/([^/]+)");
    private static final Pattern ICON = Pattern.compile("icons/([A-Za-z0-9_.-]+)\\.png");

    private final HttpServer http;
    private final ExecutorService pool;
    private final PrintStream log;
    private final String sdkKey;
    private final String gameId;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by "this".
    private final List<Received> received = new ArrayList<Received>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final List<Map<String, String>> payments = new ArrayList<Map<String, String>>();
    private final Map<String, String> config = new LinkedHashMap<String, String>();
    private final List<String> vendors = new ArrayList<String>();
    private int referenceCount;

    private static final class Account {
        final String id;
        String username = "", password = "", name = "", email = "", phone = "", gender = "";
        String country = "", birthdate = "", questionId = "", answer = "", tracker = "";
        String facebookId = "", googleId = "";
        boolean playNow, garvitia;
        final Set<String> issuedTokens = new HashSet<String>();

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Session {
        final String accountId, securityToken;

        Session(String accountId, String securityToken) {
            this.accountId = accountId;
            this.securityToken = securityToken;
        }
    }

    /** An error answer: {"status":0,"error":{"code":..,"message":..}}. */
    @SuppressWarnings("serial")
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private PlatformApiServer(int port, PrintStream log, String sdkKey, String gameId) throws IOException {
        this.log = log;
        this.sdkKey = sdkKey;
        this.gameId = gameId;
        resetState();
        // Loopback only; port 0 lets the system pick one, which baseUrl then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PlatformApiServer start(int port, PrintStream log) {
        return start(port, log, DEFAULT_SDK_KEY, DEFAULT_GAME_ID);
    }

    public static PlatformApiServer start(int port, PrintStream log, String sdkKey, String gameId) {
        try {
            return new PlatformApiServer(port, log, sdkKey, gameId);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start platform API stand-in on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized void reset() {
        resetState();
    }

    private void resetState() {
        received.clear();
        accounts.clear();
        sessions.clear();
        payments.clear();
        referenceCount = 0;
        vendors.clear();
        vendors.add("google");
        config.clear();
        config.put("s", "1");
        config.put("is_banner_show", "1");
        config.put("is_floating_show", "1");
        config.put("floating_x", "0");
        config.put("floating_y", "200");
        config.put("is_tracking_event_time", "1");
    }

    public synchronized void setVendors(String... codes) {
        vendors.clear();
        vendors.addAll(Arrays.asList(codes));
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    public synchronized List<Received> received() {
        return new ArrayList<Received>(received);
    }

    public synchronized Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    /** The payments posted to transaction/sdk, each as its decoded form fields. */
    public synchronized List<Map<String, String>> payments() {
        return new ArrayList<Map<String, String>>(payments);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        // The key and game id are used only when both are given.
        String key = args.length > 2 ? args[1] : DEFAULT_SDK_KEY;
        String game = args.length > 2 ? args[2] : DEFAULT_GAME_ID;
        PlatformApiServer server = start(port, System.out, key, game);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            // Routes match on the path without the slash or v2.3/, such as "auth/login". The api
            // flag is judged on the raw path, so "/auth" is not an API call.
            String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            if (path.startsWith(API_PREFIX)) {
                path = path.substring(API_PREFIX.length());
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                }
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // GET fields come from the query and all others from the body; fields keeps order and
            // duplicates for the checksum, while form keeps the last value per key.
            List<String[]> fields = parsePairs("GET".equals(method) ? rawQuery : body);
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (String[] f : fields) {
                form.put(f[0], f[1]);
            }
            Received req = new Received(method, path, form, headers);
            boolean api = rawPath.startsWith("/" + API_PREFIX);
            Reply reply;
            // One lock around recording and answering keeps received in arrival order and lets the
            // handlers change shared state; logging and sending happen outside it.
            synchronized (this) {
                received.add(req);
                reply = answer(req, fields, api);
            }
            if (log != null) {
                String shown = rawPath + (rawQuery != null ? "?" + rawQuery : "");
                String text = "GET".equals(method) ? "" : join(fields);
                String answer = reply.type.equals("application/json")
                        ? shorten(new String(reply.body, StandardCharsets.UTF_8))
                        : reply.type + " (" + reply.body.length + " bytes)";
                log.println(method + " " + shown + (text.length() > 0 ? " " + text : "")
                        + " -> " + reply.status + " " + answer);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (RuntimeException e) {
            // An ApiError never reaches here, because answer turns it into a JSON error; other
            // runtime failures become a plain 500.
            byte[] msg = ("Internal error: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
            if (log != null) {
                log.println("!! " + e);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** Splits "k1=v1&k2=v2" into decoded pairs, keeping order. Undecodable text is kept raw. */
    private static List<String[]> parsePairs(String text) {
        List<String[]> pairs = new ArrayList<String[]>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[] {decode(key), decode(value)});
        }
        return pairs;
    }

    /** "k1=v1&k2=v2..." with raw values: the text RequestFactory signs into the "vr" header. */
    private static String join(List<String[]> fields) {
        StringBuilder sb = new StringBuilder();
        for (String[] f : fields) {
            sb.append(sb.length() > 0 ? "&" : "").append(f[0]).append('=').append(f[1]);
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String shorten(String s) {
        return s.length() <= 200 ? s : s.substring(0, 197) + "...";
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return json(o);
    }

    private static Reply simple() {
        return ok(new JsonObject());
    }

    private static Reply error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("error", err);
        return json(o);
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void require(boolean condition, int code, String message) {
        if (!condition) {
            throw new ApiError(code, message);
        }
    }

    private static String f(Received req, String name) {
        String v = req.form.get(name);
        return v == null ? "" : v;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- Routing ----

    private Reply answer(Received req, List<String[]> fields, boolean api) {
        if ("GET".equals(req.method)) {
            return api ? answerPage(req) : answerIcon(req.path);
        }
        if (!api || !"POST".equals(req.method)) {
            return notFound();
        }
        try {
            String p = req.path;
            if (p.equals("config")) {
                checkKeys(req);
                JsonObject flags = new JsonObject();
                for (Map.Entry<String, String> c : config.entrySet()) {
                    flags.addProperty(c.getKey(), c.getValue());
                }
                return json(flags);
            }
            if (p.equals("tracking")) {
                require(gameId.equals(f(req, "g")), 1001, "Invalid sdk key or game id");
                return simple();
            }
            if (p.equals("tracking/time") || p.equals("tracking/event") || p.equals("user/in-game-character")) {
                return simple();
            }
            if (!SIGNED.contains(p)) {
                return notFound();
            }
            checkKeys(req);
            String vr = req.headers.get("vr");
            // For fields a=1&s=KEY, the header must be the MD5 hex of "a=1&s=KEY", in either
            // letter case.
            require(vr != null && vr.equalsIgnoreCase(md5(join(fields))), 1002, "Invalid checksum");
            return answerSigned(req);
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        }
    }

    private void checkKeys(Received req) {
        require(sdkKey.equals(f(req, "s")) && gameId.equals(f(req, "g")), 1001, "Invalid sdk key or game id");
    }

    private Reply answerSigned(Received req) {
        String a = f(req, "a");
        switch (req.path) {
            case "auth":
                // a=1 with pn=1 makes a guest, and a=1 alone registers a username and password.
                // a=2 and a=3 sign in with Facebook and Google, making the account on first use.
                if ("1".equals(a) && "1".equals(f(req, "pn"))) {
                    Account guest = newAccount();
                    guest.playNow = true;
                    return ok(newSession(guest));
                }
                if ("1".equals(a)) {
                    checkCredentials(req);
                    Account acc = newAccount();
                    setCredentials(acc, req);
                    acc.tracker = f(req, "tracker");
                    return ok(newSession(acc));
                }
                require("2".equals(a) || "3".equals(a), 1003, "Invalid request");
                return ok(newSession(socialSignIn("2".equals(a), req)));
            case "auth/login": {
                Account acc = findByUsername(f(req, "u"));
                require(acc != null && !f(req, "p").isEmpty() && acc.password.equals(f(req, "p")),
                        2002, "Username or password is incorrect");
                return ok(newSession(acc));
            }
            case "user/read":
                return ok(accountJson(liveAccount(req), token(req)));
            case "user/read/playnow": {
                Account acc = accounts.get(f(req, "i"));
                // Any token once issued to the guest works, even after logout, and a fresh session
                // is returned.
                require(acc != null && acc.playNow && acc.issuedTokens.contains(token(req)),
                        2008, "Guest account not found, please play again");
                return ok(newSession(acc));
            }
            case "auth/logout": {
                Account acc = liveAccount(req);
                // Only this token ends; the account's other sessions stay live, and the tokens in
                // the answer are empty.
                sessions.remove(token(req));
                return ok(accountJson(acc, ""));
            }
            case "user/change_password": {
                Account acc = liveAccount(req);
                require(acc.garvitia, 2009, "Account is not bound to Garvitia");
                require(acc.password.equals(f(req, "cp")), 2004, "Old password is incorrect");
                require(!f(req, "np").isEmpty(), 1003, "New password is required");
                acc.password = f(req, "np");
                return ok(accountJson(acc, token(req)));
            }
            case "user/forgot-password": {
                boolean known = false;
                for (Account acc : accounts.values()) {
                    known |= !acc.email.isEmpty() && acc.email.equalsIgnoreCase(f(req, "e"));
                }
                require(known, 2005, "Email is not registered");
                return simple();
            }
            case "user/update_profile": {
                Account acc = liveAccount(req);
                // Each field is overwritten, so one left out of the form becomes empty.
                acc.name = f(req, "n");
                acc.email = f(req, "e");
                acc.phone = f(req, "ph");
                acc.gender = f(req, "gd");
                acc.country = f(req, "ct");
                acc.birthdate = f(req, "bd");
                acc.questionId = f(req, "q");
                acc.answer = f(req, "qa");
                return ok(accountJson(acc, token(req)));
            }
            case "bindGarvitia": {
                Account acc = liveAccount(req);
                require(!acc.garvitia, 2006, "Account has already been bound");
                checkCredentials(req);
                setCredentials(acc, req);
                // Binding turns a guest into a regular account, so user/read/playnow no longer
                // finds it.
                acc.playNow = false;
                return ok(accountJson(acc, token(req)));
            }
            case "user/bind": {
                require("2".equals(a) || "3".equals(a), 1003, "Invalid request");
                boolean fb = "2".equals(a);
                Account acc = liveAccount(req);
                String ai = f(req, "ai");
                require(!ai.isEmpty() && !f(req, "t").isEmpty(), 1004, network(fb) + " sign-in failed, please try again");
                Account other = findBySocial(fb, ai);
                // A social id can belong to one account only. Rebinding the same id to the same
                // account passes and fills only an empty name or email.
                require(other == null || other == acc, 2007,
                        "This " + network(fb) + " account is already bound to another account");
                String current = fb ? acc.facebookId : acc.googleId;
                require(current.isEmpty() || current.equals(ai), 2006, "Account has already been bound");
                bindSocial(acc, fb, req);
                return ok(accountJson(acc, token(req)));
            }
            case "payment/vendors/load":
                return loadVendors(req);
            case "payment/gems/load":
                return loadInApp(req);
            case "transaction/sdk":
                payments.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(req.form)));
                return simple();
            default: // user/update/device, transaction/log, ads/tracking
                return simple();
        }
    }

    // ---- Accounts and sessions ----

    private Account newAccount() {
        String id;
        do {
            // Six-digit ids from 100000 to 999999, redrawn until unused.
            id = String.valueOf(100000 + random.nextInt(900000));
        } while (accounts.containsKey(id));
        Account acc = new Account(id);
        accounts.put(id, acc);
        return acc;
    }

    private void checkCredentials(Received req) {
        String u = f(req, "u");
        require(!u.isEmpty() && !f(req, "p").isEmpty(), 1003, "Username and password are required");
        require(findByUsername(u) == null, 2001, "Username has already been taken");
    }

    /** Sets username, password and email from u, p, e and binds the account to Garvitia. */
    private static void setCredentials(Account acc, Received req) {
        acc.username = f(req, "u");
        acc.password = f(req, "p");
        acc.email = f(req, "e");
        acc.garvitia = true;
    }

    private Account socialSignIn(boolean fb, Received req) {
        String ai = f(req, "ai");
        require(!ai.isEmpty() && !f(req, "t").isEmpty(), 1004, network(fb) + " sign-in failed, please try again");
        Account acc = findBySocial(fb, ai);
        if (acc == null) {
            acc = newAccount();
            bindSocial(acc, fb, req);
        }
        return acc;
    }

    private static void bindSocial(Account acc, boolean fb, Received req) {
        if (fb) {
            acc.facebookId = f(req, "ai");
        } else {
            acc.googleId = f(req, "ai");
        }
        acc.name = acc.name.isEmpty() ? f(req, "n") : acc.name;
        acc.email = acc.email.isEmpty() ? f(req, "e") : acc.email;
    }

    private static String network(boolean fb) {
        return fb ? "Facebook" : "Google";
    }

    private Account findByUsername(String username) {
        for (Account acc : accounts.values()) {
            if (acc.garvitia && !username.isEmpty() && acc.username.equals(username)) {
                return acc;
            }
        }
        return null;
    }

    private Account findBySocial(boolean fb, String socialId) {
        for (Account acc : accounts.values()) {
            if (!socialId.isEmpty() && socialId.equals(fb ? acc.facebookId : acc.googleId)) {
                return acc;
            }
        }
        return null;
    }

    /** The session token: form field "tk" when present, else header "tk". */
    private static String token(Received req) {
        String tk = req.form.containsKey("tk") ? req.form.get("tk") : req.headers.get("tk");
        return tk == null ? "" : tk;
    }

    private Account liveAccount(Received req) {
        Session s = sessions.get(token(req));
        // The token must name a live session whose account is the form's "i", else error 2003.
        require(s != null && s.accountId.equals(f(req, "i")), 2003, "Session has expired, please login again");
        return accounts.get(s.accountId);
    }

    private JsonObject newSession(Account acc) {
        String tk = randomHex(16);
        sessions.put(tk, new Session(acc.id, randomHex(16)));
        acc.issuedTokens.add(tk);
        return accountJson(acc, tk);
    }

    /** The account object; token "" means no session (e.g. after logout). Never holds a password. */
    private JsonObject accountJson(Account acc, String token) {
        Session s = sessions.get(token);
        JsonObject o = new JsonObject();
        o.addProperty("Id", acc.id);
        o.addProperty("Token", s != null ? token : "");
        o.addProperty("SecurityToken", s != null ? s.securityToken : "");
        o.addProperty("Username", acc.username);
        o.addProperty("Name", acc.name);
        o.addProperty("Email", acc.email);
        o.addProperty("PhoneNumber", acc.phone);
        o.addProperty("Gender", acc.gender);
        o.addProperty("Country", acc.country);
        o.addProperty("Birthdate", acc.birthdate);
        o.addProperty("QuestionId", acc.questionId);
        o.addProperty("Answer", acc.answer);
        o.addProperty("IsPlayNow", acc.playNow ? 1 : 0);
        boolean secured = acc.garvitia || !acc.facebookId.isEmpty() || !acc.googleId.isEmpty();
        o.addProperty("IsSecured", secured ? 1 : 0);
        o.addProperty("IsBoundToGarvitia", acc.garvitia ? 1 : 0);
        o.addProperty("IsBoundToFacebook", acc.facebookId.isEmpty() ? 0 : 1);
        o.addProperty("IsBoundToGoogle", acc.googleId.isEmpty() ? 0 : 1);
        return o;
    }

    // ---- Payment ----

    private Reply loadVendors(Received req) {
        require(!vendors.isEmpty(), 3001, "No payment method available");
        JsonArray list = new JsonArray();
        for (int i = 0; i < vendors.size(); i++) {
            String code = vendors.get(i);
            JsonObject v = new JsonObject();
            // Ids are 1-based positions, such as V1 and V2 for two vendors; loadInApp maps them
            // back.
            v.addProperty("Id", "V" + (i + 1));
            v.addProperty("Name", code);
            v.addProperty("Code", code);
            v.addProperty("GoodsCode", "sku_" + f(req, "gi"));
            v.addProperty("IconUrl", baseUrl() + "icons/" + code + ".png");
            list.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("reference", "REF" + (++referenceCount));
        o.add("data", list);
        return json(o);
    }

    private Reply loadInApp(Received req) {
        String vd = f(req, "vd");
        // Accepts V with up to six digits and no leading zero; V2 with one vendor fails with 3002.
        int index = vd.matches("V[1-9][0-9]{0,5}") ? Integer.parseInt(vd.substring(1)) : -1;
        require(index >= 1 && index <= vendors.size(), 3002, "Payment method not found");
        String code = vendors.get(index - 1);
        JsonArray list = new JsonArray();
        String[] packs = {"100", "500"};
        for (int i = 0; i < packs.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", vd + "-" + (i + 1));
            item.addProperty("Name", packs[i] + " Gems (" + code + ")");
            item.addProperty("IconUrl", baseUrl() + "icons/" + code + "_gems" + packs[i] + ".png");
            list.add(item);
        }
        return ok(list);
    }

    // ---- Pages and icons ----

    private Reply answerPage(Received req) {
        if (req.path.equals("url/payment/web")) {
            if (!gameId.equals(f(req, "g"))) {
                return notFound();
            }
            StringBuilder rows = new StringBuilder("<p>Stand-in web payment page. No charge is made.</p><table>");
            for (Map.Entry<String, String> e : req.form.entrySet()) {
                rows.append("<tr><th>").append(esc(e.getKey())).append("</th><td>")
                        .append(esc(e.getValue())).append("</td></tr>");
            }
            return html("Web payment - " + gameId, rows.append("</table>").toString());
        }
        Matcher m = PAGE.matcher(req.path);
        if (!m.matches() || !m.group(2).equals(gameId)) {
            return notFound();
        }
        Map<String, String> titles = new HashMap<String, String>();
        titles.put("eula", "End User License Agreement");
        titles.put("event", "Events");
        titles.put("cs", "Customer Service");
        titles.put("banners", "Banners");
        titles.put("tv", "Live TV");
        titles.put("history/payments", "Payment History");
        return html(titles.get(m.group(1)) + " - " + gameId, "<p>Stand-in page for game " + esc(gameId) + ".</p>");
    }

    private Reply answerIcon(String path) {
        Matcher m = ICON.matcher(path);
        if (!m.matches()) {
            return notFound();
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The hue comes from the name's hash, so one name always gives the same colour.
        g.setColor(Color.getHSBColor((m.group(1).hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", png.toByteArray());
    }
}
