package se.pridatro.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the store's backend, which can't be had here. It speaks the app's wire form
 * and answers from the small catalogue it ships (catalogue.json); it serves the apps' images,
 * APKs and HTML5 games itself, keeps sessions, sign-ins, downloads and comments in memory, and
 * records what the app sends (requests, logs, tracking hits) so that a run can read it back.
 *
 * <ul>
 * <li>POST /api/sweb/{Name} with {"NameReq": {...}} answers {"NameResp": {...}}, or an HTTP
 * error status with {"error": {"code": ..., "message": ...}}. The session id travels in the
 * X-Sweb-Session header both ways; a request without a known one gets a new session.</li>
 * <li>GET /api/cdn/{Name}?req={"NameReq": {...}}: the same for public data, without a session.</li>
 * <li>POST /api/logs (remote log messages) and GET /api/tsa/... (tracking hits): recorded.</li>
 * <li>GET /api/download/{appId|odpa}: the APK; GET /img/...png, /html5/{appId}/, /web/...: files.</li>
 * <li>GET /debug/recorded[?kind=sweb|cdn|log|tsa|download]: what was recorded, as JSON;
 * POST /debug/reset: forgets all state.</li>
 * </ul>
 * Billing (subscription status, payment info, prepare purchase, order, cancel, paid apps) always
 * answers "not paid" (paid()); only a test's own subclass overrides that. Sign-in is a stand-in:
 * known one-time tokens (once each), user ids signed with HMAC-SHA256 of "user:timestamp" under a
 * catalogue key, any Facebook token.
 */
public class BackendServer {
    public static final String SESSION_HEADER = "X-Sweb-Session";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Catalogue catalogue;
    private final Object lock = new Object();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, UserState> userStates = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Set<String> spentTokens = new HashSet<>();
    private final List<Recorded> recorded = new ArrayList<>();
    private final Map<String, byte[]> apks = new HashMap<>();
    private int nextId = 1;

    public BackendServer() throws IOException {
        this(Catalogue.load());
    }

    public BackendServer(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port (see getPort). */
    public BackendServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    public BackendServer start(String bindAddress, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port as the app's NETWORK_HOST (and log and tracking hosts) setting wants it. */
    public String getHostAndPort() {
        return server.getAddress().getHostString() + ":" + getPort();
    }

    public Catalogue getCatalogue() {
        return catalogue;
    }

    /** Whether billing answers as if the user had paid (subscribed to every club): never here. */
    protected boolean paid() {
        return false;
    }

    /** Everything recorded so far, oldest first. */
    public List<Recorded> getRecorded() {
        synchronized (lock) {
            return new ArrayList<>(recorded);
        }
    }

    /** What was recorded of one kind: "sweb", "cdn", "log", "tsa" or "download". */
    public List<Recorded> getRecorded(String kind) {
        List<Recorded> result = new ArrayList<>();
        for (Recorded r : getRecorded()) {
            if (r.kind.equals(kind)) {
                result.add(r);
            }
        }
        return result;
    }

    /** The push token last registered for the user (SessionReq gcmToken), or null. */
    public String getGcmToken(String userId) {
        synchronized (lock) {
            UserState state = userStates.get(userId);
            return state != null ? state.gcmToken : null;
        }
    }

    /** Forgets sessions, sign-ins, downloads, comments and recordings. */
    public void reset() {
        synchronized (lock) {
            sessions.clear();
            userStates.clear();
            comments.clear();
            spentTokens.clear();
            recorded.clear();
        }
    }

    /** One request the app sent. */
    public static class Recorded {
        public final long time;
        /** sweb, cdn, log, tsa or download. */
        public final String kind;
        /** The resource name for sweb and cdn, else null. */
        public final String name;
        public final String method;
        public final String path;
        public final String query;
        public final String session;
        /** The JSON body (or the cdn "req" parameter); null when there was none. */
        public final JsonElement body;

        Recorded(String kind, String name, String method, String path, String query, String session, JsonElement body) {
            this.time = System.currentTimeMillis();
            this.kind = kind;
            this.name = name;
            this.method = method;
            this.path = path;
            this.query = query;
            this.session = session;
            this.body = body;
        }
    }

    private static class Session {
        final String id;
        String userId;
        boolean signedIn;
        String accountType;

        Session(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private static class UserState {
        String displayName;
        /** The push token the user's device last registered (SessionReq gcmToken), or null. */
        String gcmToken;
        final Set<Integer> downloaded = new LinkedHashSet<>();
        final Set<String> cancelledClubs = new HashSet<>();
        final Map<String, JsonObject> members = new LinkedHashMap<>();
        /** Per member id, the seconds played per day (yyyy-MM-dd) as the devices reported them. */
        final Map<String, Map<String, Long>> usage = new HashMap<>();

        UserState(String displayName) {
            this.displayName = displayName;
        }
    }

    private static class Comment {
        int appId;
        String userId;
        String nickName;
        String comment;
        String language;
        int rating;
        long timestamp;
    }

    /** An answer with an HTTP error status and the JSON error body. */
    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/api/sweb/") && method.equals("POST")) {
                sweb(exchange, path.substring("/api/sweb/".length()));
            } else if (path.startsWith("/api/cdn/") && method.equals("GET")) {
                cdn(exchange, path.substring("/api/cdn/".length()));
            } else if (path.equals("/api/logs") && method.equals("POST")) {
                JsonElement body = readJson(exchange);
                record("log", null, exchange, null, body);
                sendJson(exchange, 200, wrap("LogResp", new JsonObject()), null);
            } else if (path.startsWith("/api/tsa/")) {
                record("tsa", null, exchange, null, null);
                send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/download/")) {
                download(exchange, path.substring("/api/download/".length()));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                image(exchange, path.substring("/img/".length(), path.length() - ".png".length()));
            } else if (path.startsWith("/html5/")) {
                html5(exchange, path.substring("/html5/".length()));
            } else if (path.startsWith("/web/")) {
                web(exchange, path.substring("/web/".length()));
            } else if (path.startsWith("/debug/")) {
                debug(exchange, path.substring("/debug/".length()));
            } else {
                throw new ApiError(404, "NOT_FOUND", "No such path: " + method + " " + path);
            }
        } catch (ApiError e) {
            sendError(exchange, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, "INTERNAL", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void sweb(HttpExchange exchange, String name) throws IOException {
        JsonElement body = readJson(exchange);
        Session session;
        synchronized (lock) {
            session = session(exchange.getRequestHeaders().getFirst(SESSION_HEADER));
        }
        record("sweb", name, exchange, session.id, body);
        JsonObject request = unwrap(body, name + "Req");
        JsonObject answer;
        synchronized (lock) {
            answer = answer(name, request, session, baseUrl(exchange));
        }
        sendJson(exchange, 200, wrap(name + "Resp", answer), session.id);
    }

    private void cdn(HttpExchange exchange, String name) throws IOException {
        String req = query(exchange).get("req");
        JsonElement body = req != null ? parse(req) : null;
        record("cdn", name, exchange, null, body);
        JsonObject request = unwrap(body, name + "Req");
        JsonObject answer;
        synchronized (lock) {
            answer = answer(name, request, null, baseUrl(exchange));
        }
        sendJson(exchange, 200, wrap(name + "Resp", answer), null);
    }

    /** The session with that id, or a new one (a new anonymous user). */
    private Session session(String id) {
        Session session = id != null ? sessions.get(id) : null;
        if (session == null) {
            session = new Session("s-" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "-" + nextId, "anon-" + nextId);
            nextId++;
            sessions.put(session.id, session);
        }
        return session;
    }

    private UserState user(Session session) {
        return session == null ? new UserState(null) : user(session.userId);
    }

    private UserState user(String userId) {
        UserState state = userStates.get(userId);
        if (state == null) {
            Catalogue.User known = catalogue.user(userId);
            state = new UserState(known != null ? known.displayName : null);
            List<JsonObject> family = catalogue.families.get(userId);
            if (family != null) {
                for (JsonObject member : family) {
                    JsonObject m = member.deepCopy();
                    state.members.put(m.get("memberId").getAsString(), m);
                }
            }
            userStates.put(userId, state);
        }
        return state;
    }

    /** The answer of a resource; session is null for cdn requests. */
    private JsonObject answer(String name, JsonObject req, Session session, String base) {
        switch (name) {
            case "Session":
                return session(req, session);
            case "StoreConfig":
                return storeConfig(session);
            case "List":
                return list(req, session, base);
            case "AccountInfo":
                return accountInfo(session, base);
            case "Download":
                return downloadLink(req, session, base);
            case "Heartbeat":
            case "Log":
            case "Event":
                return new JsonObject();
            case "OpenWebPage":
                return openWebPage(req, base);
            case "PaymentInfo":
                return paymentInfo(req);
            case "PreparePurchase":
                return preparePurchase(req, session, base);
            case "Order":
                return order(req);
            case "SubscriptionClubStatus":
                return subscriptionClubStatus(session);
            case "SubscriptionCancel":
                return subscriptionCancel(req, session);
            case "SendComment":
                return sendComment(req, session);
            case "SocialConnect":
                return socialConnect(req, session);
            case "ParentalControlUpdateMember":
                return parentalControlUpdateMember(req, session);
            case "ParentalControlListMembers":
                return parentalControlListMembers(session);
            case "ParentalControlAppUsage":
                return parentalControlAppUsage(req, session);
            case "OdpVersion":
                return odpVersion(req);
            default:
                throw new ApiError(404, "UNKNOWN_RESOURCE", "No resource " + name);
        }
    }

    // ---------------------------------------------------------------- resources

    private JsonObject session(JsonObject req, Session session) {
        if (session == null) {
            throw new ApiError(400, "NO_SESSION", "Sessions are not served over the CDN");
        }
        Session current = session;
        if (bool(req, "createNew")) {
            sessions.remove(session.id);
            current = new Session("s-" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "-" + nextId++, session.userId);
            current.signedIn = session.signedIn;
            current.accountType = session.accountType;
            sessions.put(current.id, current);
        }
        String gcmToken = str(req, "gcmToken");
        if (gcmToken != null && !gcmToken.isEmpty()) {
            user(current).gcmToken = gcmToken;
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("sessionId", current.id);
        resp.addProperty("userId", current.userId);
        resp.addProperty("signedIn", current.signedIn);
        return resp;
    }

    /** Parental control is on for a signed-in user whose family has a child. */
    private JsonObject storeConfig(Session session) {
        JsonObject resp = catalogue.storeConfig.deepCopy();
        if (session != null && session.signedIn
                && user(session).members.values().stream().anyMatch(m -> "CHILD".equals(str(m, "role")))) {
            resp.addProperty("isParentalControlActivated", true);
        }
        JsonArray clubs = new JsonArray();
        for (Catalogue.Club club : catalogue.clubs) {
            JsonObject c = new JsonObject();
            c.addProperty("club", club.club);
            clubs.add(c);
        }
        resp.add("subscriptionClubs", clubs);
        return resp;
    }

    private JsonObject accountInfo(Session session, String base) {
        JsonArray infos = new JsonArray();
        if (session != null && session.signedIn) {
            UserState state = user(session);
            JsonObject info = new JsonObject();
            info.addProperty("displayName", state.displayName != null ? state.displayName : session.userId);
            info.addProperty("displayNameSub", session.userId);
            info.addProperty("avatarUri", base + "/img/avatar/" + session.userId + ".png");
            infos.add(info);
        }
        JsonObject resp = new JsonObject();
        resp.add("accountInfos", infos);
        return resp;
    }

    private JsonObject downloadLink(JsonObject req, Session session, String base) {
        Catalogue.App app = catalogue.app(integer(req, "appId", 0));
        if (app == null) {
            throw new ApiError(404, "NOT_FOUND", "No app " + req.get("appId"));
        }
        JsonObject resp = new JsonObject();
        if (app.isHtml5()) {
            resp.addProperty("redirectUri", base + "/html5/" + app.appId + "/");
        } else {
            resp.addProperty("redirectUri", base + "/api/download/" + app.appId
                    + (session != null ? "?sessionId=" + session.id : ""));
        }
        return resp;
    }

    private JsonObject openWebPage(JsonObject req, String base) {
        String resource = str(req, "resource");
        if (!"SUBSCRIPTION_SIGNUP".equals(resource)) {
            throw new ApiError(400, "BAD_REQUEST", "No web page for resource " + resource);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("ttl", 3600);
        resp.addProperty("uri", base + "/web/subscribe");
        resp.addProperty("externalView", false);
        resp.addProperty("successCallbackUri", base + "/web/callback/success");
        resp.addProperty("failureCallbackUri", base + "/web/callback/failure");
        resp.addProperty("shallPrefetchContent", true);
        return resp;
    }

    /** Price of the product named by productType and productInfo. */
    private double price(JsonObject req) {
        JsonObject info = obj(req, "productInfo");
        if ("App".equals(str(req, "productType"))) {
            Catalogue.App app = catalogue.app(integer(info, "appId", 0));
            if (app == null) {
                throw new ApiError(404, "NOT_FOUND", "No app " + (info != null ? info.get("appId") : null));
            }
            return app.price;
        }
        Catalogue.Club club = catalogue.club(str(info, "subscriptionId"));
        if (club == null) {
            throw new ApiError(404, "NOT_FOUND", "No subscription " + str(info, "subscriptionId"));
        }
        return club.price;
    }

    private JsonObject paymentInfo(JsonObject req) {
        double price = price(req);
        JsonObject resp = new JsonObject();
        resp.addProperty("price", price);
        resp.addProperty("priceDisplayString", priceDisplay(price));
        resp.add("paymentMethods", catalogue.storeConfig.get("paymentTypes"));
        resp.addProperty("purchased", paid());
        return resp;
    }

    private JsonObject preparePurchase(JsonObject req, Session session, String base) {
        price(req);
        JsonObject resp = new JsonObject();
        JsonArray infos = new JsonArray();
        if (paid()) {
            resp.addProperty("orderResult", "AlreadyPurchased");
        } else {
            resp.addProperty("orderResult", "Ok");
            JsonObject info = obj(req, "productInfo");
            String product = "App".equals(str(req, "productType"))
                    ? "appId=" + integer(info, "appId", 0)
                    : "club=" + str(info, "subscriptionId");
            for (JsonElement method : catalogue.storeConfig.getAsJsonArray("paymentTypes")) {
                JsonObject action = new JsonObject();
                action.addProperty("uri", base + "/web/pay?" + product + (session != null ? "&sessionId=" + session.id : ""));
                action.addProperty("successCallbackUri", base + "/web/callback/success");
                action.addProperty("failureCallbackUri", base + "/web/callback/failure");
                JsonObject purchaseInfo = new JsonObject();
                purchaseInfo.add("paymentMethod", method);
                purchaseInfo.add("paymentAction", action);
                infos.add(purchaseInfo);
            }
        }
        resp.add("preparePurchaseInfo", infos);
        return resp;
    }

    private JsonObject order(JsonObject req) {
        price(req);
        JsonObject resp = new JsonObject();
        resp.addProperty("orderResult", paid() ? "Ok" : "NotPaid");
        return resp;
    }

    private JsonObject subscriptionClubStatus(Session session) {
        UserState state = user(session);
        JsonArray clubs = new JsonArray();
        for (Catalogue.Club club : catalogue.clubs) {
            boolean cancelled = state.cancelledClubs.contains(club.club);
            JsonObject c = new JsonObject();
            c.addProperty("club", club.club);
            c.addProperty("status", paid() ? "SUBSCRIBED" : "NOT_SUBSCRIBED");
            c.addProperty("subscriptionCancelled", paid() && cancelled);
            c.addProperty("eligibility", !paid() ? "NOT_A_MEMBER" : cancelled ? "CANCELLED_AND_STILL_ELIGIBLE" : "MEMBER");
            clubs.add(c);
        }
        JsonObject resp = new JsonObject();
        resp.add("subscriptionClubs", clubs);
        return resp;
    }

    private JsonObject subscriptionCancel(JsonObject req, Session session) {
        String club = str(req, "subscriptionId");
        UserState state = user(session);
        JsonObject resp = new JsonObject();
        if (paid() && catalogue.club(club) != null && !state.cancelledClubs.contains(club)) {
            state.cancelledClubs.add(club);
            resp.addProperty("result", "Cancelled");
        } else {
            resp.addProperty("result", "NothingToCancel");
        }
        return resp;
    }

    private JsonObject sendComment(JsonObject req, Session session) {
        Catalogue.App app = catalogue.app(integer(req, "appId", 0));
        if (app == null) {
            throw new ApiError(404, "NOT_FOUND", "No app " + req.get("appId"));
        }
        JsonObject sent = obj(req, "comment");
        if (sent == null) {
            throw new ApiError(400, "BAD_REQUEST", "No comment");
        }
        JsonObject resp = new JsonObject();
        String text = str(sent, "comment");
        String nickName = str(sent, "nickName");
        if (text != null && !text.isEmpty() && (nickName == null || nickName.isEmpty())) {
            resp.addProperty("sendCommentResult", "NICK_NAME_NOT_REGISTERED");
            return resp;
        }
        Comment comment = new Comment();
        comment.appId = app.appId;
        comment.userId = session != null ? session.userId : null;
        comment.nickName = nickName;
        comment.comment = text;
        comment.language = str(sent, "language");
        comment.rating = Math.max(0, Math.min(50, integer(sent, "rating", 0)));
        comment.timestamp = System.currentTimeMillis();
        comments.add(comment);
        resp.addProperty("sendCommentResult", "OK");
        return resp;
    }

    private JsonObject socialConnect(JsonObject req, Session session) {
        if (session == null) {
            throw new ApiError(400, "NO_SESSION", "Sign-in is not served over the CDN");
        }
        String accountType = str(req, "accountType");
        String userId = null;
        String displayName = null;
        if ("ONE_TIME_TOKEN".equals(accountType) || (accountType == null && str(req, "oneTimeToken") != null)) {
            String token = str(req, "oneTimeToken");
            Catalogue.User user = token != null ? catalogue.userByToken(token) : null;
            if (user != null && spentTokens.add(token)) {
                userId = user.userId;
            }
            accountType = "ONE_TIME_TOKEN";
        } else if ("SIGNED_USER_ID".equals(accountType)) {
            String user = str(req, "user");
            String timestamp = str(req, "timestamp");
            String secret = catalogue.signingKeys.get(str(req, "key"));
            String signature = str(req, "signature");
            if (user != null && timestamp != null && secret != null && signature != null
                    && signature.equalsIgnoreCase(sign(secret, user + ":" + timestamp))) {
                userId = user;
            }
        } else if (str(req, "fbAccessToken") != null && !str(req, "fbAccessToken").isEmpty()) {
            userId = "fb-" + sha256(str(req, "fbAccessToken")).substring(0, 12);
            displayName = "Facebook user";
            accountType = "FACEBOOK";
        }
        JsonObject resp = new JsonObject();
        if (userId == null) {
            resp.addProperty("result", "INVALID_CREDENTIALS");
            return resp;
        }
        UserState state = user(userId);
        if (state.displayName == null) {
            state.displayName = displayName;
        }
        session.userId = userId;
        session.signedIn = true;
        session.accountType = accountType;
        resp.addProperty("result", "OK");
        return resp;
    }

    private JsonObject parentalControlUpdateMember(JsonObject req, Session session) {
        if (session == null || !session.signedIn) {
            throw new ApiError(403, "NOT_SIGNED_IN", "Parental control needs a signed-in user");
        }
        UserState state = user(session);
        String memberId = str(req, "memberId");
        if (memberId == null || memberId.isEmpty()) {
            memberId = "m-" + nextId++;
        }
        JsonObject member = state.members.get(memberId);
        if (member == null) {
            member = new JsonObject();
            member.addProperty("memberId", memberId);
            member.add("timeLimitsPerDay", new JsonArray());
            state.members.put(memberId, member);
        }
        if (str(req, "displayName") != null) {
            member.addProperty("displayName", str(req, "displayName"));
        }
        if (str(req, "role") != null) {
            member.addProperty("role", str(req, "role"));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("updated", true);
        return resp;
    }

    /**
     * Play time a device reports for the signed-in user's family: each event's seconds
     * (endTime - startTime) are added to its member's day. Events of unknown members, or without a
     * signed-in user, are not counted.
     */
    private JsonObject parentalControlAppUsage(JsonObject req, Session session) {
        int counted = 0;
        if (session != null && session.signedIn && req != null && req.has("events") && req.get("events").isJsonArray()) {
            UserState state = user(session);
            for (JsonElement element : req.getAsJsonArray("events")) {
                JsonObject event = element.isJsonObject() ? element.getAsJsonObject() : null;
                String memberId = str(event, "memberId");
                String date = str(event, "date");
                if (memberId == null || date == null || !state.members.containsKey(memberId)
                        || !event.has("startTime") || !event.has("endTime")) {
                    continue;
                }
                long seconds = Math.max(0, (event.get("endTime").getAsLong() - event.get("startTime").getAsLong()) / 1000);
                Map<String, Long> days = state.usage.get(memberId);
                if (days == null) {
                    days = new LinkedHashMap<>();
                    state.usage.put(memberId, days);
                }
                Long before = days.get(date);
                days.put(date, (before != null ? before : 0) + seconds);
                counted++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("counted", counted);
        return resp;
    }

    /** The newest version of the store client itself (its APK is /api/download/odpa). */
    private JsonObject odpVersion(JsonObject req) {
        String packageName = str(req, "packageName");
        if (packageName != null && !packageName.equals(catalogue.client.packageName)) {
            throw new ApiError(404, "NOT_FOUND", "Not the store client: " + packageName);
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("versionCode", catalogue.client.versionCode);
        resp.addProperty("versionName", catalogue.client.versionName);
        return resp;
    }

    /** The signed-in user's family; empty for a user who has not signed in. */
    private JsonObject parentalControlListMembers(Session session) {
        JsonArray members = new JsonArray();
        if (session != null && session.signedIn) {
            UserState state = user(session);
            for (JsonObject member : state.members.values()) {
                JsonObject m = member.deepCopy();
                if (!m.has("timeLimitsPerDay")) {
                    m.add("timeLimitsPerDay", new JsonArray());
                }
                JsonArray usage = new JsonArray();
                Map<String, Long> days = state.usage.get(m.get("memberId").getAsString());
                if (days != null) {
                    for (Map.Entry<String, Long> day : days.entrySet()) {
                        JsonObject u = new JsonObject();
                        u.addProperty("date", day.getKey());
                        u.addProperty("duration", day.getValue());
                        usage.add(u);
                    }
                }
                m.add("usage", usage);
                members.add(m);
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("members", members);
        return resp;
    }

    // ---------------------------------------------------------------- lists

    private JsonObject list(JsonObject req, Session session, String base) {
        String listId = str(req, "listId");
        String userId = str(req, "userId");
        int startIndex = Math.max(0, integer(req, "startIndex", 0));
        int entriesCount = integer(req, "entriesCount", 0);
        if (entriesCount <= 0) {
            entriesCount = catalogue.store.defaultEntriesCount;
        }
        boolean detail = "PUBLIC_EXTEND".equals(str(req, "mode"));

        String title;
        List<JsonObject> tiles = new ArrayList<>();
        List<Catalogue.App> apps = null;
        if ("CONNECTED".equals(str(req, "userListType"))) {
            title = "Friends";
            if (session != null && session.signedIn) {
                List<String> friends = catalogue.friends.get(session.userId);
                for (String friend : friends != null ? friends : Collections.<String>emptyList()) {
                    tiles.add(userTile(friend, base));
                }
            }
        } else if (bool(req, "myApps")) {
            title = "My apps";
            apps = appsOf(user(session).downloaded);
        } else if (bool(req, "myPaidApps")) {
            title = "My paid apps";
            apps = new ArrayList<>();
            if (paid()) {
                for (Catalogue.App app : appsOf(user(session).downloaded)) {
                    if (app.price > 0) {
                        apps.add(app);
                    }
                }
            }
        } else if (userId != null) {
            UserState friend = userStates.get(userId);
            Catalogue.User known = catalogue.user(userId);
            title = known != null ? known.displayName : userId;
            apps = friend != null ? appsOf(friend.downloaded) : new ArrayList<>();
        } else if ("start".equals(listId)) {
            title = catalogue.startPage.title;
            for (Catalogue.Banner banner : catalogue.startPage.banners) {
                tiles.add(wrap("ImageTile", imageTile(base + "/img/banner/" + banner.image + ".png", banner.title,
                        banner.targetType, banner.targetId, banner.targetName, banner.targetUri, true)));
            }
            for (String id : catalogue.startPage.carousels) {
                Catalogue.TopList topList = catalogue.topList(id);
                JsonArray inner = new JsonArray();
                for (Catalogue.App app : appsOf(topList.appIds)) {
                    inner.add(wrap("AppTile", appTile(app, base, false)));
                }
                JsonObject multi = new JsonObject();
                multi.add("displayConfig", displayConfig(null, 1, true, false));
                multi.add("tile", inner);
                tiles.add(wrap("MultiTile", multi));
            }
        } else if ("toplists".equals(listId)) {
            title = "Top lists";
            for (Catalogue.TopList topList : catalogue.topLists) {
                tiles.add(wrap("ImageTile", imageTile(base + "/img/list/" + topList.id + ".png", topList.title,
                        "TOPLIST", null, topList.id, null, false)));
            }
        } else if ("categories".equals(listId)) {
            title = "Categories";
            for (Catalogue.Category category : catalogue.categories) {
                tiles.add(wrap("ImageTile", imageTile(base + "/img/category/" + category.id + ".png", category.name,
                        "CATEGORY", category.id, category.name, null, false)));
            }
        } else if (listId != null && !listId.isEmpty()) {
            Catalogue.TopList topList = catalogue.topList(listId);
            if (topList == null) {
                throw new ApiError(404, "NOT_FOUND", "No list " + listId);
            }
            title = topList.title;
            apps = appsOf(topList.appIds);
        } else {
            title = "All apps";
            apps = new ArrayList<>(catalogue.apps);
        }

        if (apps != null) {
            apps = filter(apps, req);
            int categoryId = integer(req, "categoryId", 0);
            if (categoryId > 0 && catalogue.category(categoryId) != null) {
                title = catalogue.category(categoryId).name;
            }
            String query = str(req, "query");
            if (query != null && !query.isEmpty()) {
                title = query;
            }
            for (Catalogue.App app : apps) {
                tiles.add(wrap(detail ? "AppDetailTile" : "AppTile", appTile(app, base, detail)));
            }
        }

        JsonArray page = new JsonArray();
        for (int i = startIndex; i < tiles.size() && i < startIndex + entriesCount; i++) {
            page.add(tiles.get(i));
        }
        JsonObject resp = new JsonObject();
        resp.add("tile", page);
        resp.addProperty("title", title);
        resp.addProperty("totalNumberOfApps", tiles.size());
        return resp;
    }

    /** Keeps the apps the request's appIds, categoryId, query and filter ask for; sorts by sortOrder. */
    private List<Catalogue.App> filter(List<Catalogue.App> apps, JsonObject req) {
        List<Catalogue.App> result = new ArrayList<>();
        JsonArray appIds = req.has("appIds") && req.get("appIds").isJsonArray() ? req.getAsJsonArray("appIds") : null;
        if (appIds != null && appIds.size() > 0) {
            // In the order asked for; ids or package names.
            for (JsonElement id : appIds) {
                Catalogue.App app = id.isJsonNull() ? null : catalogue.app(id.getAsString());
                if (app != null && apps.contains(app)) {
                    result.add(app);
                }
            }
        } else {
            result.addAll(apps);
        }
        int categoryId = integer(req, "categoryId", 0);
        String query = str(req, "query");
        String filter = str(req, "filter");
        List<Catalogue.App> kept = new ArrayList<>();
        for (Catalogue.App app : result) {
            if (categoryId > 0 && app.categoryId != categoryId) {
                continue;
            }
            if (query != null && !query.isEmpty() && !matches(app, query)) {
                continue;
            }
            if ("free".equalsIgnoreCase(filter) && app.price > 0 || "paid".equalsIgnoreCase(filter) && app.price <= 0) {
                continue;
            }
            kept.add(app);
        }
        String sortOrder = str(req, "sortOrder");
        if ("title".equalsIgnoreCase(sortOrder)) {
            kept.sort(Comparator.comparing(app -> app.title.toLowerCase(Locale.ROOT)));
        } else if ("price".equalsIgnoreCase(sortOrder)) {
            kept.sort(Comparator.comparingDouble(app -> app.price));
        } else if ("rating".equalsIgnoreCase(sortOrder)) {
            kept.sort(Comparator.comparingDouble((Catalogue.App app) -> {
                Float rating = rating(app.appId);
                return rating != null ? rating : -1f;
            }).reversed());
        }
        return kept;
    }

    private boolean matches(Catalogue.App app, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        Catalogue.Category category = catalogue.category(app.categoryId);
        return app.title.toLowerCase(Locale.ROOT).contains(q)
                || app.packageName.toLowerCase(Locale.ROOT).contains(q)
                || (app.description != null && app.description.toLowerCase(Locale.ROOT).contains(q))
                || (category != null && category.name.toLowerCase(Locale.ROOT).contains(q));
    }

    private List<Catalogue.App> appsOf(Iterable<Integer> appIds) {
        List<Catalogue.App> apps = new ArrayList<>();
        for (Integer id : appIds) {
            Catalogue.App app = catalogue.app(id);
            if (app != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    /** Average rating in stars of the comments sent for the app, or null. */
    private Float rating(int appId) {
        int sum = 0;
        int count = 0;
        for (Comment comment : comments) {
            if (comment.appId == appId && comment.rating > 0) {
                sum += comment.rating;
                count++;
            }
        }
        return count == 0 ? null : sum / (count * 10f);
    }

    private JsonObject appTile(Catalogue.App app, String base, boolean detail) {
        Catalogue.Category category = catalogue.category(app.categoryId);
        JsonObject tile = new JsonObject();
        tile.add("displayConfig", displayConfig(1, 1, false, false));
        tile.addProperty("appId", app.appId);
        tile.addProperty("packageName", app.packageName);
        tile.addProperty("title", app.title);
        tile.addProperty("iconUri", base + "/img/app/" + app.appId + "/icon.png");
        tile.addProperty("promoUri", base + "/img/app/" + app.appId + "/promo.png");
        tile.addProperty("parentCategoryId", app.categoryId);
        tile.addProperty("parentCategoryName", category != null ? category.name : null);
        tile.addProperty("price", app.price);
        tile.addProperty("priceDisplayString", priceDisplay(app.price));
        tile.addProperty("rating", rating(app.appId));
        tile.addProperty("versionCode", app.versionCode);
        if (detail) {
            tile.addProperty("description", app.description);
            tile.addProperty("developer", app.developer);
            tile.addProperty("versionName", app.versionName);
            tile.addProperty("fileSize", app.isHtml5() ? 0 : app.fileSize != null ? app.fileSize : apk(app).length);
            JsonObject needs = new JsonObject();
            needs.addProperty("clientPlatform", app.isHtml5() ? "HTML5" : "ANDROID");
            needs.addProperty("minSdkVersion", app.minSdkVersion);
            tile.add("packageNeeds", needs);
            JsonArray screenshots = new JsonArray();
            for (int i = 1; i <= app.screenshots; i++) {
                screenshots.add(base + "/img/app/" + app.appId + "/screenshot" + i + ".png");
            }
            tile.add("screenshotUris", screenshots);
            JsonArray list = new JsonArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment comment = comments.get(i);
                if (comment.appId == app.appId) {
                    JsonObject c = new JsonObject();
                    c.addProperty("nickName", comment.nickName);
                    c.addProperty("comment", comment.comment);
                    c.addProperty("language", comment.language);
                    c.addProperty("rating", comment.rating);
                    c.addProperty("timestamp", comment.timestamp);
                    list.add(c);
                }
            }
            tile.add("comments", list);
        }
        return tile;
    }

    private JsonObject imageTile(String imgUri, String title, String targetType, Integer targetId, String targetName,
                                 String targetUri, boolean banner) {
        JsonObject tile = new JsonObject();
        tile.add("displayConfig", banner ? displayConfig(null, 1, true, true) : displayConfig(1, 1, false, false));
        tile.addProperty("imgUri", imgUri);
        tile.addProperty("title", title);
        tile.addProperty("targetType", targetType);
        tile.addProperty("targetId", targetId);
        tile.addProperty("targetName", targetName);
        tile.addProperty("targetUri", targetUri);
        return tile;
    }

    private JsonObject userTile(String userId, String base) {
        Catalogue.User known = catalogue.user(userId);
        JsonObject tile = new JsonObject();
        tile.add("displayConfig", displayConfig(1, 1, false, false));
        tile.addProperty("userId", userId);
        tile.addProperty("displayName", known != null ? known.displayName : userId);
        tile.addProperty("avatarUri", base + "/img/avatar/" + userId + ".png");
        return wrap("UserTile", tile);
    }

    private static JsonObject displayConfig(Integer width, int height, boolean fullWidth, boolean dynamicHeight) {
        JsonObject config = new JsonObject();
        config.addProperty("width", width);
        config.addProperty("height", height);
        config.addProperty("fullWidth", fullWidth);
        config.addProperty("dynamicHeight", dynamicHeight);
        return config;
    }

    private String priceDisplay(double price) {
        return price <= 0 ? "Free" : String.format(Locale.ROOT, "%.2f %s", price, catalogue.store.currency);
    }

    // ---------------------------------------------------------------- files

    private void download(HttpExchange exchange, String target) throws IOException {
        Map<String, String> query = query(exchange);
        String sessionId = query.get("sessionId");
        record("download", target, exchange, sessionId, null);
        byte[] apk;
        String fileName;
        synchronized (lock) {
            if (target.equals("odpa")) {
                Catalogue.Client client = catalogue.client;
                apk = apks.computeIfAbsent(client.packageName,
                        p -> Assets.apk(client.packageName, client.versionCode, client.versionName, client.title));
                fileName = client.packageName + ".apk";
            } else {
                Catalogue.App app = catalogue.app(target);
                if (app == null || app.isHtml5()) {
                    throw new ApiError(404, "NOT_FOUND", "No APK for " + target);
                }
                Session session = sessionId != null ? sessions.get(sessionId) : null;
                if (session != null) {
                    user(session).downloaded.add(app.appId);
                }
                apk = apk(app);
                fileName = app.packageName + ".apk";
            }
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        send(exchange, 200, "application/vnd.android.package-archive", apk);
    }

    private byte[] apk(Catalogue.App app) {
        return apks.computeIfAbsent(app.packageName,
                p -> Assets.apk(app.packageName, app.versionCode, app.versionName, app.title));
    }

    /** /img/app/{id}/icon|promo|screenshotN, /img/banner|list|category|avatar/{name}. */
    private void image(HttpExchange exchange, String name) throws IOException {
        String[] parts = name.split("/");
        int width;
        int height;
        if (parts.length == 3 && parts[0].equals("app") && catalogue.app(parts[1]) != null) {
            if (parts[2].equals("icon")) {
                width = 96;
                height = 96;
            } else if (parts[2].equals("promo")) {
                width = 320;
                height = 160;
            } else if (parts[2].startsWith("screenshot")) {
                width = 180;
                height = 320;
            } else {
                throw new ApiError(404, "NOT_FOUND", "No image " + name);
            }
        } else if (parts.length == 2 && parts[0].equals("banner")) {
            width = 480;
            height = 160;
        } else if (parts.length == 2 && (parts[0].equals("list") || parts[0].equals("category") || parts[0].equals("avatar"))) {
            width = 128;
            height = 128;
        } else {
            throw new ApiError(404, "NOT_FOUND", "No image " + name);
        }
        send(exchange, 200, "image/png", Assets.png(name, width, height));
    }

    private void html5(HttpExchange exchange, String rest) throws IOException {
        String id = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
        Catalogue.App app = catalogue.app(id);
        if (app == null || !app.isHtml5()) {
            throw new ApiError(404, "NOT_FOUND", "No HTML5 game " + id);
        }
        send(exchange, 200, "text/html; charset=utf-8", Assets.page(app.title, app.description));
    }

    private void web(HttpExchange exchange, String page) throws IOException {
        String base = baseUrl(exchange);
        byte[] html;
        switch (page) {
            case "subscribe":
            case "pay":
                html = Assets.page("Payment", "This stand-in backend takes no payment; the purchase stays unpaid.",
                        "Back to the store", base + "/web/callback/failure");
                break;
            case "callback/success":
                html = Assets.page("Payment done", "The payment went through.");
                break;
            case "callback/failure":
                html = Assets.page("Payment not done", "The payment did not go through.");
                break;
            default:
                throw new ApiError(404, "NOT_FOUND", "No page " + page);
        }
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private void debug(HttpExchange exchange, String what) throws IOException {
        switch (what) {
            case "recorded": {
                String kind = query(exchange).get("kind");
                JsonArray list = new JsonArray();
                for (Recorded r : kind != null ? getRecorded(kind) : getRecorded()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("time", r.time);
                    o.addProperty("kind", r.kind);
                    o.addProperty("name", r.name);
                    o.addProperty("method", r.method);
                    o.addProperty("path", r.path);
                    o.addProperty("query", r.query);
                    o.addProperty("session", r.session);
                    o.add("body", r.body != null ? r.body : JsonNull.INSTANCE);
                    list.add(o);
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "reset":
                requirePost(exchange);
                reset();
                sendJson(exchange, 200, new JsonObject(), null);
                return;
            default:
                throw new ApiError(404, "NOT_FOUND", "No debug page " + what);
        }
    }

    private static void requirePost(HttpExchange exchange) {
        if (!exchange.getRequestMethod().equals("POST")) {
            throw new ApiError(405, "METHOD_NOT_ALLOWED", "Use POST");
        }
    }

    // ---------------------------------------------------------------- helpers

    private void record(String kind, String name, HttpExchange exchange, String session, JsonElement body) {
        Recorded r = new Recorded(kind, name, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), session, body);
        synchronized (lock) {
            recorded.add(r);
        }
    }

    /** http://{the Host the app used}, so the URLs in answers reach this server the same way. */
    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                params.put(key, value);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static JsonElement readJson(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return body.trim().isEmpty() ? null : parse(body);
    }

    private static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new ApiError(400, "BAD_REQUEST", "Not JSON: " + e.getMessage());
        }
    }

    private static JsonObject unwrap(JsonElement body, String wrapper) {
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has(wrapper)
                || !body.getAsJsonObject().get(wrapper).isJsonObject()) {
            throw new ApiError(400, "BAD_REQUEST", "Expected {\"" + wrapper + "\": {...}}");
        }
        return body.getAsJsonObject().getAsJsonObject(wrapper);
    }

    private static JsonObject wrap(String name, JsonObject value) {
        return pair(name, value);
    }

    private static JsonObject pair(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }

    private static int integer(JsonObject o, String name, int otherwise) {
        try {
            return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : otherwise;
        } catch (RuntimeException e) {
            throw new ApiError(400, "BAD_REQUEST", name + " is not a number");
        }
    }

    private static JsonObject obj(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : null;
    }

    private static String sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature a SIGNED_USER_ID sign-in must carry: hex HMAC-SHA256 of "user:timestamp". */
    public static String signUserId(String secret, String user, String timestamp) {
        return sign(secret, user + ":" + timestamp);
    }

    private static String sha256(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body, String session) throws IOException {
        if (session != null) {
            exchange.getResponseHeaders().set(SESSION_HEADER, session);
        }
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(pair("error", error)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        // A length of 0 would mean "chunked" to HttpServer; -1 means no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
