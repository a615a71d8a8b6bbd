package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the app's cloud backend (the API host, the per-site servers, the login host and the secure-location
 * host), which can't be had here. A small HTTPS server on this machine, seeded from seed.json beside it; what the
 * app sends changes its state and is kept in {@link #requests}, so that a test can read what it got. It commands no
 * door or elevator: it records the command and answers as a server would. {@link #start()} starts it on a free port
 * and points the app at it through the system property "myport.backend" (read in myport.endpoints.ApiEndpoints).
 * Its certificate is made by the build (target/backend.p12), which the test JVM trusts.
 */
public final class CloudBackend {
    /** One request as received: method, path below the base URL (with its query), body. */
    public static final class Request {
        public final String method, path, body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static CloudBackend running;

    public final String base;
    public final JSONObject state;
    public final List<Request> requests = new ArrayList<>();
    private final HttpsServer server;
    private final Map<String, String> tokens = new HashMap<>();   // cloud token -> e-mail
    private final Map<String, String> sessions = new HashMap<>(); // login session key -> e-mail
    private final Map<String, String> pending = new HashMap<>();  // login auth id -> e-mail, waiting for its PIN
    private final Map<String, Integer> failures = new HashMap<>(); // path part -> HTTP status to answer once
    private long version = 1;
    private int ticketIds = 100;

    /** Starts the backend once a JVM (a test class), seeded afresh, and points the app at it. */
    public static synchronized CloudBackend start() throws Exception {
        if (running == null) {
            running = new CloudBackend();
            System.setProperty("myport.backend", running.base);
        }
        return running;
    }

    private CloudBackend() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        String seed = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        // {sip}: the SIP peer's host:port (stubs/sip), which the SIP settings point at
        state = new JSONObject(seed.replace("{base}", base).replace("{sip}", System.getProperty("myport.sip", "127.0.0.1:5060")));
    }

    /** The requests whose path contains the given part, in the order received. */
    public synchronized List<Request> requests(String pathPart) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.contains(pathPart)) found.add(request);
        }
        return found;
    }

    /** The next request whose path contains pathPart is answered with this HTTP status and no data. */
    public synchronized void failNext(String pathPart, int status) {
        failures.put(pathPart, status);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            Request request = new Request(method, path + (query == null ? "" : "?" + query), body.toString("UTF-8"));
            Object[] reply;
            synchronized (this) {
                requests.add(request);
                reply = failure(request.path);
                if (reply == null) reply = route(request, exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("Cookie"));
            }
            byte[] out = reply[1] instanceof byte[] ? (byte[]) reply[1] : String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.length > 2 ? (String) reply[2] : "application/json");
            exchange.sendResponseHeaders((Integer) reply[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private Object[] failure(String path) {
        for (Map.Entry<String, Integer> entry : failures.entrySet()) {
            if (path.contains(entry.getKey())) {
                failures.remove(entry.getKey());
                return reply(entry.getValue(), "");
            }
        }
        return null;
    }

    private static Object[] reply(int status, Object body) {
        return new Object[]{status, body};
    }

    private Object[] route(Request request, String authorization, String cookie) throws Exception {
        List<String> p = new ArrayList<>(Arrays.asList(request.path.split("\\?")[0].split("/")));
        for (int i = 0; i < p.size(); i++) p.set(i, URLDecoder.decode(p.get(i), "UTF-8"));
        String first = p.get(0);
        if (first.equals("api") || first.equals("o") || first.equals("password") || first.startsWith("signup")) {
            return login(request, p, authorization, cookie);
        }
        if (first.equals("serviceapi")) return api(request, p);
        if (first.equals("cloudapi") && p.size() > 3 && p.get(1).equals("securelocation")) {
            if (user(p.get(2)) == null) return reply(401, "{}");
            JSONObject location = state.getJSONObject("securelocations").optJSONObject(p.get(3));
            return location == null ? reply(404, "{}") : reply(200, location);
        }
        JSONObject srv = serverByKey(first);
        if (srv != null && p.size() > 1) return site(request, srv, p.subList(1, p.size()));
        return reply(404, "{}");
    }

    // ---- login host ----

    private Object[] login(Request request, List<String> p, String authorization, String cookie) throws Exception {
        String what = String.join("/", p);
        if (what.equals("api/login") && request.method.equals("POST")) {
            if (request.body.isEmpty()) {
                String authId = UUID.randomUUID().toString();
                pending.put(authId, "");
                return reply(200, new JSONObject().put("stage", "Authentication").put("authId", authId)
                        .put("callbacks", new JSONArray().put(callback("EmailCallback")).put(callback("PasswordCallback"))));
            }
            JSONObject sent = new JSONObject(request.body);
            String authId = sent.optString("authId");
            if (!pending.containsKey(authId)) return reply(400, new JSONObject().put("message", "Unknown sign-in flow."));
            Map<String, String> values = new HashMap<>();
            JSONArray callbacks = sent.getJSONArray("callbacks");
            for (int i = 0; i < callbacks.length(); i++) {
                JSONObject cb = callbacks.getJSONObject(i);
                values.put(cb.getString("type"), cb.getJSONObject("input").optString("value", ""));
            }
            if ("AuthenticationPincode".equals(sent.optString("stage"))) {
                JSONObject user = userByEmail(pending.get(authId));
                if (!user.optString("pin").equals(values.get("PincodeCallback"))) {
                    return reply(404, new JSONObject().put("message", "Wrong verification code."));
                }
                pending.remove(authId);
                return loggedIn(user);
            }
            String email = values.getOrDefault("EmailCallback", ""), password = values.getOrDefault("PasswordCallback", "");
            if (email.isEmpty() || password.isEmpty()) {
                return reply(400, new JSONObject().put("message", "E-mail and password are required."));
            }
            JSONObject user = userByEmail(email);
            if (user == null || !user.getString("password").equals(password)) {
                pending.remove(authId);
                return reply(401, new JSONObject().put("message", "Wrong e-mail or password."));
            }
            if (user.has("pin")) {
                pending.put(authId, email);
                return reply(200, new JSONObject().put("stage", "AuthenticationPincode").put("authId", authId)
                        .put("callbacks", new JSONArray().put(callback("PincodeCallback"))));
            }
            pending.remove(authId);
            return loggedIn(user);
        }
        if (what.equals("api/authorize") && request.method.equals("GET")) {
            String session = cookie == null ? "" : cookie.replaceFirst("^.*sessionid=([^;]*).*$", "$1");
            String email = sessions.remove(session);
            if (email == null || !request.path.contains("response_type=token")) {
                return reply(200, new JSONObject().put("status", 401));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, email);
            return reply(200, new JSONObject().put("status", 200).put("access_token", token).put("token_type", "Bearer"));
        }
        JSONObject user = authorization == null ? null : user(authorization.replaceFirst("^Bearer ", ""));
        if (what.equals("o/myuserinfo") && user != null) {
            return reply(200, new JSONObject().put("email", user.getString("email")).put("phone", user.optString("phone")));
        }
        if (what.equals("api/delete") && request.method.equals("DELETE") && user != null) {
            if (!user.optBoolean("deletable", true)) return reply(403, new JSONObject().put("message", "Not allowed."));
            state.getJSONArray("users").remove(indexOf(state.getJSONArray("users"), user));
            tokens.values().remove(user.getString("email"));
            return reply(200, "true");
        }
        if (request.method.equals("GET") && !what.startsWith("api/") && !what.startsWith("o/")) {
            return reply(200, "<html><body>" + what + "</body></html>", "text/html");
        }
        return reply(401, new JSONObject().put("message", "Not signed in."));
    }

    private static Object[] reply(int status, Object body, String type) {
        return new Object[]{status, body, type};
    }

    private static JSONObject callback(String type) throws Exception {
        return new JSONObject().put("type", type).put("input", new JSONObject());
    }

    private Object[] loggedIn(JSONObject user) throws Exception {
        String key = UUID.randomUUID().toString();
        sessions.put(key, user.getString("email"));
        return reply(200, new JSONObject().put("stage", "Logedin").put("sessionKey", key));
    }

    // ---- API host ----

    private Object[] api(Request request, List<String> p) throws Exception {
        String op = p.size() > 1 ? p.get(1) : "";
        if (op.equals("server") && p.size() == 2) {
            JSONArray servers = state.getJSONArray("servers");
            return reply(200, new JSONObject().put("servers", servers).put("server", servers.getJSONObject(0)));
        }
        JSONObject user = p.size() > 2 ? user(p.get(2)) : null;
        if (user == null) return reply(401, "{}");
        if (op.equals("server")) {
            JSONArray mine = new JSONArray();
            JSONArray servers = state.getJSONArray("servers");
            for (int i = 0; i < servers.length(); i++) {
                JSONObject srv = servers.getJSONObject(i);
                // the user's own server features (e.g. the disclaimer accepted) go with the server
                if (!sitesOf(user, srv).isEmpty()) mine.put(new JSONObject(srv.toString()).put("features", user.optJSONObject("serverFeatures")));
            }
            return reply(200, new JSONObject().put("servers", mine));
        }
        if (op.equals("reportissue") && request.method.equals("POST")) return reply(200, "true");
        return reply(404, "{}");
    }

    // ---- a site server ----

    private Object[] site(Request request, JSONObject srv, List<String> p) throws Exception {
        String op = p.get(0);
        if (op.equals("json") && request.method.equals("POST")) return reply(200, batch(srv, request.body));
        if (op.equals("sh") && p.size() > 3) return cameraImage(srv, p, request.path);
        JSONObject user = p.size() > 1 ? user(p.get(1)) : null;
        if (user == null) return reply(401, "{}");
        JSONObject site = p.size() > 2 ? siteOf(user, srv, p.get(2)) : null;
        switch (op) {
            case "checksitesupdate": {
                JSONArray update = new JSONArray();
                long known = p.size() > 2 ? Long.parseLong(p.get(2)) : 0;
                if (known < version) {
                    update.put(entry("UserSites", "#"));
                    for (JSONObject s : sitesOf(user, srv)) {
                        for (String type : s.getJSONObject("data").keySet()) {
                            // two types are named otherwise in the update list than in the batch request
                            update.put(entry(type.equals("personaldata") ? "userpersonaldata"
                                    : type.equals("callcenter") ? "callcenterdata" : type, s.getString("siteid")));
                        }
                    }
                    update.put(entry("identity", "#")).put(entry("subscription", "#"));
                }
                return reply(200, new JSONObject().put("update", update));
            }
            case "usersite": {
                JSONArray sites = new JSONArray();
                for (JSONObject s : sitesOf(user, srv)) {
                    JSONObject out = new JSONObject(s.toString());
                    out.remove("data");
                    for (String key : new String[]{"lockstates", "elevators", "tickets", "card"}) out.remove(key);
                    sites.put(out.put("server", srv));
                }
                return reply(200, new JSONObject().put("usersite", sites));
            }
            case "sip": {
                JSONObject sip = user.optJSONObject("sip");
                return sip == null ? reply(404, "{}") : reply(200, sip);
            }
            case "androiddevice":
                return reply(200, "true");
            case "disclaimer":
            case "callcenter": {
                // the disclaimer the app shows until the user accepts it (accepting turns on the server feature),
                // and the page where the user turns on the call center
                boolean disclaimer = op.equals("disclaimer");
                if (request.method.equals("POST")) {
                    if (disclaimer) user.put("serverFeatures", new JSONObject(user.optString("serverFeatures", "{}")).put("myPORTDisclaimer", true));
                    else user.put("callCenter", true);
                    version++;
                }
                boolean on = disclaimer ? user.optJSONObject("serverFeatures") != null
                        && user.getJSONObject("serverFeatures").optBoolean("myPORTDisclaimer") : user.optBoolean("callCenter");
                return reply(200, "<html><body><h1>" + op + "</h1><p>" + srv.getString("name") + "</p>" + (on ? "<p>On.</p>"
                        : "<form method=\"post\"><button type=\"submit\">" + (disclaimer ? "Accept" : "Turn on") + "</button></form>")
                        + "</body></html>", "text/html");
            }
            case "notification": {
                // the notification the push named (Application reads one object)
                JSONArray all = user.optJSONArray("notifications");
                for (int i = 0; all != null && i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("notificationId").equals(p.get(2))) return reply(200, all.get(i));
                }
                return reply(404, "{}");
            }
            case "subscription": {
                if (request.method.equals("POST")) {
                    JSONObject sent = new JSONObject(request.body);
                    JSONArray mine = user.getJSONArray("subscription");
                    for (int i = mine.length() - 1; i >= 0; i--) { // it replaces the subscription to the same thing
                        JSONObject had = mine.getJSONObject(i);
                        boolean same = true;
                        for (String key : new String[]{"siteId", "type", "tid", "buildingId"}) same &= String.valueOf(had.opt(key)).equals(String.valueOf(sent.opt(key)));
                        if (same) mine.remove(i);
                    }
                    mine.put(sent);
                    version++;
                    return reply(200, "true");
                }
                return reply(200, new JSONObject().put("subscription", user.getJSONArray("subscription")));
            }
        }
        if (site == null) return reply(404, "{}");
        JSONObject data = site.getJSONObject("data");
        switch (op) {
            case "usersetting":
                data.put("usersetting", new JSONObject(request.body));
                version++;
                return reply(200, "true");
            case "lockstate": {
                JSONArray locks = site.getJSONArray("lockstates");
                if (p.size() == 3) return reply(200, locks);
                JSONObject lock = null;
                for (int i = 0; i < locks.length(); i++) {
                    if (locks.getJSONObject(i).optString("tid").equals(p.get(3))) lock = locks.getJSONObject(i);
                }
                if (lock == null) return reply(404, "{}");
                if (p.size() == 4) return reply(200, lock);
                boolean allowed = !lock.optBoolean("refuse", false);
                String command = p.get(4);
                if (allowed) lock.put("opened", command.equals("standard-unlockandopen")).put("lockedUI", command.equals("release"))
                        .put("uiState", command.equals("release") ? "locked" : command.equals("standard-unlock") ? "unlocked" : "opened");
                return reply(200, new JSONObject().put("succeeded", allowed).put("reason", allowed ? "" : "Access denied.")
                        .put("tid", lock.getLong("tid")).put("state", lock));
            }
            case "prh": {
                // the terminal's first car is sent to the terminal's floor, then to the chosen floor
                JSONObject terminal = find(data.getJSONArray("prh"), "tid", p.get(3));
                JSONObject elevator = terminal == null ? null
                        : site.getJSONObject("elevators").optJSONObject(String.valueOf(terminal.getJSONArray("carNumber").get(0)));
                if (elevator == null) return reply(200, new JSONObject().put("succeeded", false).put("result", "Unknown elevator."));
                long to = Long.parseLong(p.get(4)), from = terminal.getLong("floor");
                elevator.put("target", from).put("destination", to);
                return reply(200, new JSONObject().put("succeeded", true).put("result", "").put("allocation", elevator.getString("car"))
                        .put("car", terminal.getJSONArray("carNumber").getInt(0)).put("fromFloor", from).put("toFloor", to)
                        .put("preselected", p.size() > 5));
            }
            case "elevatorstate": {
                // a called car travels one floor a poll toward its caller's floor and opens its doors there
                JSONObject elevator = site.getJSONObject("elevators").optJSONObject(p.get(3));
                if (elevator == null) return reply(404, "{}");
                if (elevator.has("target")) {
                    long floor = elevator.getLong("floor"), target = elevator.getLong("target");
                    if (floor != target) elevator.put("floor", floor + (target > floor ? 1 : -1)).put("status", "CLOSED");
                    else elevator.put("status", "OPENED").remove("target");
                }
                return reply(200, elevator);
            }
            case "ticket": {
                JSONArray tickets = site.getJSONArray("tickets");
                if (request.method.equals("GET")) return reply(200, tickets);
                for (int i = 0; i < tickets.length(); i++) {
                    JSONObject ticket = tickets.getJSONObject(i);
                    if (ticket.optString("ticketid").equals(p.get(3))) {
                        JSONObject change = new JSONObject(request.body);
                        for (String key : change.keySet()) ticket.put(key, change.get(key));
                        return reply(200, "true");
                    }
                }
                return reply(404, "{}");
            }
            case "regularcloudcard":
            case "cloudcard2": {
                JSONObject card = site.optJSONObject("card");
                if (card == null) return reply(404, "{}");
                return reply(200, op.equals("cloudcard2")
                        ? new JSONObject(card.toString()).put("succeeded", true).put("siteid", site.getString("siteid"))
                        : new JSONObject().put("result", card));
            }
        }
        return reply(404, "{}");
    }

    /** The camera proxy sh/httpproxy/{token}/{svid}/?url={camera url}: the image of the site's camera with that url. */
    private Object[] cameraImage(JSONObject srv, List<String> p, String path) throws Exception {
        JSONObject user = user(p.get(2));
        JSONObject site = user == null ? null : siteOf(user, srv, p.get(3));
        if (site == null) return reply(401, "{}");
        String url = URLDecoder.decode(path.replaceFirst("^[^?]*\\?url=", ""), "UTF-8");
        JSONArray cameras = site.getJSONObject("data").optJSONArray("videocamera");
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            if (camera.getString("url").equals(url)) {
                return reply(200, Files.readAllBytes(Paths.get("stubs/backend", camera.getString("image"))), "image/png");
            }
        }
        return reply(404, "{}");
    }

    private JSONObject entry(String type, String site) throws Exception {
        return new JSONObject().put("type", type).put("site", site).put("version", version);
    }

    /** The JSON API: a batch of named requests (an object or an array of them), answered one by one. */
    private JSONArray batch(JSONObject srv, String body) throws Exception {
        JSONArray in = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject r = in.getJSONObject(i);
            JSONObject answer = new JSONObject().put("id", r.opt("id"));
            JSONObject user = user(r.optString("token"));
            if (user == null) {
                out.put(answer.put("Status-Code", 401));
                continue;
            }
            String name = r.optString("name");
            JSONObject content = new JSONObject().put("version", version);
            if (name.equals("identity") || name.equals("subscription")) {
                JSONObject sent = r.optJSONObject("subscription");
                JSONArray mine = user.getJSONArray(name);
                // a push subscription deleted (same site, type and building) or added
                for (int s = mine.length() - 1; sent != null && r.optString("verb").equals("DELETE") && s >= 0; s--) {
                    JSONObject had = mine.getJSONObject(s);
                    if (had.optString("siteId").equals(sent.optString("siteId")) && had.optString("type").equals(sent.optString("type"))
                            && had.optLong("buildingId", -1) == sent.optLong("buildingId", -1)) mine.remove(s);
                }
                if (sent != null && r.optString("verb").equals("POST")) mine.put(sent);
                if (sent != null) version++;
                content.put(name, mine).put("succeeded", true);
            } else {
                JSONObject site = siteOf(user, srv, r.optString("siteid"));
                if (site == null) {
                    out.put(answer.put("Status-Code", 404));
                    continue;
                }
                JSONObject data = site.getJSONObject("data");
                if (r.optString("verb").equals("GET") && data.has(name)) {
                    content.put(name.equals("floor") ? "floors" : name.equals("ibeacon") ? "iBeacon"
                            : name.equals("personaldata") ? "personalData" : name, data.get(name));
                } else if (name.equals("ticket")) {
                    JSONArray tickets = site.getJSONArray("tickets");
                    if (r.optString("verb").equals("DELETE")) {
                        for (int t = tickets.length() - 1; t >= 0; t--) {
                            if (tickets.getJSONObject(t).optString("ticketid").equals(r.optString("ticketid"))) tickets.remove(t);
                        }
                    } else {
                        JSONObject ticket = new JSONObject(r.toString());
                        for (String key : new String[]{"token", "verb", "name", "id"}) ticket.remove(key);
                        String visitor = ticket.optString("visitor");
                        if (visitor.isEmpty() || ticket.optJSONArray("locations") == null || !ticket.has("start")) {
                            out.put(answer.put("Status-Code", 200).put("content", content.put("succeeded", false)
                                    .put("reason", "Visitor, locations and start are required.")));
                            continue;
                        }
                        // a ticket's end: its start plus its minutes, in the format it was sent in
                        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        long start = iso.parse(ticket.getString("start")).getTime();
                        ticket.put("expire", iso.format(new java.util.Date(start + ticket.optLong("expiredMinutes") * 60000)));
                        // a ticket sent without a group starts its own (invitations of more visitors send its group)
                        if (!ticket.has("groupId")) ticket.put("groupId", "group-" + (ticketIds + 1));
                        ticket.put("ticketid", ++ticketIds).put("shareUri", base + "ticket/" + ticketIds)
                                .put("visitorUri", (visitor.contains("@") ? "mailto:" : "tel:") + visitor);
                        tickets.put(ticket);
                        content.put("result", ticket);
                    }
                    content.put("succeeded", true);
                } else if (name.equals("seamless")) {
                    // the transfer opens its destination door: refused where that door refuses this user
                    JSONObject door = r.optJSONObject("destinationDoor");
                    JSONObject lock = door == null ? null : find(site.getJSONArray("lockstates"), "tid", door.opt("tid"));
                    boolean allowed = door == null || (lock != null && !lock.optBoolean("refuse", false));
                    content.put("succeeded", allowed).put("reason", allowed ? "" : "Access denied.").put("result", new JSONObject());
                } else {
                    // badge activation and the rest: kept in the request log, answered as done
                    content.put("succeeded", true).put("reason", "").put("result", new JSONObject());
                }
            }
            out.put(answer.put("Status-Code", 200).put("content", content));
        }
        return out;
    }

    // ---- seed look-ups ----

    private JSONObject user(String token) throws Exception {
        String email = tokens.get(token);
        return email == null ? null : userByEmail(email);
    }

    private JSONObject userByEmail(String email) throws Exception {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject serverByKey(String key) throws Exception {
        JSONArray servers = state.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            if (servers.getJSONObject(i).getString("uri").endsWith("/" + key + "/")) return servers.getJSONObject(i);
        }
        return null;
    }

    private List<JSONObject> sitesOf(JSONObject user, JSONObject srv) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray sites = state.getJSONArray("sites");
        JSONArray mine = user.getJSONArray("sites");
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            if (site.getString("server").equals(srv.getString("name")) && indexOf(mine, site.getString("siteid")) >= 0) {
                found.add(site);
            }
        }
        return found;
    }

    private JSONObject siteOf(JSONObject user, JSONObject srv, String svid) throws Exception {
        for (JSONObject site : sitesOf(user, srv)) {
            if (site.getString("siteid").equals(svid)) return site;
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).opt(key)).equals(String.valueOf(value))) return array.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(JSONArray array, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == value || array.get(i).equals(value)) return i;
        }
        return -1;
    }
}
