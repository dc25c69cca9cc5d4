// Stand-in for the app's server, for the tests and local runs: answers on http://localhost:8765
// (R.string.bestof_server) every call the app makes, from the data files under stubs/data, and
// keeps registered users, sessions, votes and push tokens in memory until reset(). Event and game
// dates in the dump ({{utc+H}}, "{{ms+H}}") are served as hours from the current hour.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {

    public static final int PORT = 8765;
    public static final String URL = "http://localhost:" + PORT;
    private static final File DATA = new File("stubs/data");
    private static final Pattern MS = Pattern.compile("\"\\{\\{ms([+-]\\d+)}}\"");
    private static final Pattern UTC = Pattern.compile("\\{\\{utc([+-]\\d+)}}");
    private static final long HOUR = 3600000L;
    private static final String SESSION = "SESSstub";

    private final HttpServer mServer;
    private JSONObject mSite;
    private final Map<String, JSONObject> mUsers = new HashMap<>();
    private final Map<String, JSONObject> mSessions = new HashMap<>();
    /** {uid, entity nid, contest nid, seconds} */
    private final List<long[]> mVotes = new ArrayList<>();
    private final List<String> mPushTokens = new ArrayList<>();
    private int mChanges;

    private StubServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        mServer.createContext("/", this::handle);
        load();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Server stand-in on " + URL);
    }

    /**
     * Serves the port unless a stand-in already does. The control calls go over HTTP, since test
     * classes in other Robolectric sandboxes load their own copy of this class.
     */
    public static synchronized void start() {
        if (call("GET", "/stub/ping") == null) {
            try {
                new StubServer().mServer.start();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot serve port " + PORT, e);
            }
        }
    }

    public static synchronized void stop() {
        if (call("POST", "/stub/stop") != null) {
            for (int i = 0; i < 100 && call("GET", "/stub/ping") != null; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Users, sessions, votes and push tokens back to the data files. */
    public static void reset() {
        call("POST", "/stub/reset");
    }

    /** The push tokens registered so far. */
    public static List<String> pushTokens() throws Exception {
        JSONArray a = new JSONArray(call("GET", "/stub/push"));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    private static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            return c.getResponseCode() == 200 ? IOUtils.toString(c.getInputStream(), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void load() throws Exception {
        mSite = new JSONObject(read("site.json"));
        mUsers.clear();
        JSONArray users = mSite.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            mUsers.put(u.getString("mail").toLowerCase(Locale.ENGLISH), u);
        }
        mSessions.clear();
        mVotes.clear();
        mPushTokens.clear();
        mChanges = 0;
    }

    private static String read(String name) throws IOException {
        return FileUtils.readFileToString(new File(DATA, name), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange x) {
        try {
            String body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
            synchronized (this) {
                route(x, x.getRequestURI().getPath(), body);
            }
        } catch (Exception e) {
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            x.close();
        }
    }

    private void route(HttpExchange x, String path, String body) throws Exception {
        JSONObject p = params(body);
        switch (path) {
            case "/stub/ping":
                json(x, 200, "true");
                return;
            case "/stub/reset":
                load();
                json(x, 200, "true");
                return;
            case "/stub/stop":
                json(x, 200, "true");
                new Thread(() -> mServer.stop(0)).start();
                return;
            case "/stub/push":
                json(x, 200, new JSONArray(mPushTokens).toString());
                return;
            case "/api/uptodata_service/retrieve.json":
                upToDate(x, p);
                return;
            case "/api/system/get_variable.json":
                Object v = mSite.getJSONObject("variables").opt(p.optString("name"));
                json(x, v == null ? 404 : 200, v == null ? message("Unknown variable")
                        : v instanceof String ? JSONObject.quote((String) v) : String.valueOf(v));
                return;
            case "/api/user/register.json":
                register(x, p.getJSONObject("account"));
                return;
            case "/api/user/login.json":
                login(x, p);
                return;
            case "/api/user/logout.json":
                mSessions.values().remove(user(x, new JSONObject()));
                json(x, 200, "[true]");
                return;
            case "/api/votingapi/setVote.json":
                vote(x, p, true);
                return;
            case "/api/votingapi/unsetVote.json":
                vote(x, p, false);
                return;
            case "/api/votingapi/getUserVotes.json":
                userVotes(x, p);
                return;
            case "/api/push_notifications.json":
                String token = p.optString("token");
                if (token.isEmpty()) {
                    json(x, 406, message("Missing token"));
                    return;
                }
                if (!mPushTokens.contains(token)) {
                    mPushTokens.add(token);
                }
                json(x, 200, "{\"success\":true}");
                return;
            default:
                get(x, path);
        }
    }

    private void get(HttpExchange x, String path) throws Exception {
        if (path.equals("/files/" + mSite.getJSONObject("dump").getString("data_filepath"))) {
            json(x, 200, dump().toString());
        } else if (path.startsWith("/api/views/")) {
            file(x, new File(DATA, "views/" + path.substring(11)));
        } else if (path.startsWith("/files/")) {
            file(x, new File(DATA, path.substring(1)));
        } else if (path.startsWith("/sites/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File f = new File(DATA, "files/" + name);
            if (f.isFile() || !name.matches("(?i).+\\.(png|jpe?g|gif)")) {
                file(x, f);
            } else {
                send(x, 200, "image/png", placeholder(name));
            }
        } else if (new File(DATA, "www" + path).isFile()) {
            file(x, new File(DATA, "www" + path));
        } else if (path.startsWith("/node/")) {
            file(x, new File(DATA, "www/page.html"));
        } else {
            json(x, 404, message("Not found"));
        }
    }

    /** For view_name the dump's place and timestamp; for nids those nodes, with live scores. */
    private void upToDate(HttpExchange x, JSONObject p) throws Exception {
        if (p.has("nids")) {
            List<String> nids = Arrays.asList(p.getString("nids").split("\\|"));
            JSONObject live = new JSONObject(read("live.json"));
            JSONArray all = dump();
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject node = all.getJSONObject(i);
                if (nids.contains(node.optString("nid"))) {
                    JSONObject now = live.optJSONObject(node.optString("nid"));
                    for (Iterator<String> k = now == null ? null : now.keys(); k != null && k.hasNext(); ) {
                        String key = k.next();
                        node.put(key, now.get(key));
                    }
                    out.put(node);
                }
            }
            json(x, 200, out.toString());
        } else {
            JSONObject d = mSite.getJSONObject("dump");
            json(x, 200, new JSONObject().put("result", true).put("files_url", URL + "/files/")
                    .put("data_filepath", d.getString("data_filepath"))
                    .put("data_timestamp", String.valueOf(d.getLong("data_timestamp") + mChanges))
                    .put("message", d.getString("message")).toString());
        }
    }

    /** The dump with its dates moved to now and the votes cast here added. */
    private JSONArray dump() throws Exception {
        String text = read("files/" + mSite.getJSONObject("dump").getString("data_filepath"));
        long hour = System.currentTimeMillis() / HOUR * HOUR;
        StringBuffer sb = new StringBuffer();
        Matcher m = MS.matcher(text);
        while (m.find()) {
            m.appendReplacement(sb, String.valueOf(hour + Long.parseLong(m.group(1)) * HOUR));
        }
        m.appendTail(sb);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        m = UTC.matcher(sb.toString());
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, utc.format(new Date(hour + Long.parseLong(m.group(1)) * HOUR)));
        }
        m.appendTail(sb);
        JSONArray nodes = new JSONArray(sb.toString());
        for (long[] vote : mVotes) {
            JSONObject node = node(nodes, vote[1]);
            if (!node.has("votes")) {
                node.put("votes", new JSONObject());
            }
            JSONObject votes = node.getJSONObject("votes");
            votes.put(String.valueOf(vote[2]), votes.optInt(String.valueOf(vote[2])) + 1);
        }
        return nodes;
    }

    private static JSONObject node(JSONArray nodes, long nid) throws Exception {
        for (int i = 0; i < nodes.length(); i++) {
            if (nodes.getJSONObject(i).optLong("nid") == nid) {
                return nodes.getJSONObject(i);
            }
        }
        return null;
    }

    private void register(HttpExchange x, JSONObject account) throws Exception {
        String mail = account.optString("mail").trim();
        if (mail.isEmpty() || account.optString("pass").isEmpty()) {
            json(x, 406, "{\"form_errors\":{\"mail\":\"E-mail address and password are required.\"}}");
            return;
        }
        if (mUsers.containsKey(mail.toLowerCase(Locale.ENGLISH))) {
            json(x, 406, new JSONObject().put("form_errors", new JSONObject().put("mail",
                    "The e-mail address " + mail + " is already taken.")).toString());
            return;
        }
        long uid = 0;
        for (JSONObject u : mUsers.values()) {
            uid = Math.max(uid, u.getLong("uid"));
        }
        JSONObject user = new JSONObject().put("uid", uid + 1).put("uuid", UUID.randomUUID().toString())
                .put("name", account.optString("name", mail)).put("mail", mail)
                .put("pass", account.getString("pass")).put("role", "authenticated user");
        mUsers.put(mail.toLowerCase(Locale.ENGLISH), user);
        session(x, user);
    }

    private void login(HttpExchange x, JSONObject p) throws Exception {
        String name = p.optString("username", p.optString("name"));
        JSONObject user = mUsers.get(name.toLowerCase(Locale.ENGLISH));
        if (user == null || !user.getString("pass").equals(p.optString("password", p.optString("pass")))) {
            json(x, 401, "[\"Wrong username or password.\"]");
        } else {
            session(x, user);
        }
    }

    /** Logs the user in: a session cookie and {"sessid","session_name","user"}. */
    private void session(HttpExchange x, JSONObject user) throws Exception {
        String sid = UUID.randomUUID().toString();
        mSessions.put(sid, user);
        x.getResponseHeaders().add("Set-Cookie", SESSION + "=" + sid + "; path=/; HttpOnly");
        JSONObject shown = new JSONObject(user.toString());
        shown.remove("pass");
        json(x, 200, new JSONObject().put("sessid", sid).put("session_name", SESSION).put("user", shown).toString());
    }

    /** The user named by "uid", else the one of the session cookie. */
    private JSONObject user(HttpExchange x, JSONObject p) throws Exception {
        for (JSONObject u : mUsers.values()) {
            if (p.has("uid") && u.getLong("uid") == p.optLong("uid")) {
                return u;
            }
        }
        String cookie = x.getRequestHeaders().getFirst("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            if (c.startsWith(SESSION + "=")) {
                return mSessions.get(c.substring(SESSION.length() + 1));
            }
        }
        return null;
    }

    /**
     * Casts or withdraws the user's vote for entity_id in contest "tag"; one vote a contest per
     * votingapi_rollover seconds. Answers [{"entity_id","tag","value": votes now}].
     */
    private void vote(HttpExchange x, JSONObject p, boolean cast) throws Exception {
        JSONObject user = user(x, p);
        long entity = p.optLong("entity_id");
        long tag = p.optLong("tag");
        if (user == null) {
            json(x, 403, message("Please log in to vote."));
            return;
        }
        if (node(dump(), entity) == null) {
            json(x, 404, message("Unknown nominee."));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long[] mine = null;
        for (long[] v : mVotes) {
            if (v[0] == user.getLong("uid") && v[1] == entity && v[2] == tag) {
                mine = v;
            }
        }
        if (cast && mine != null && now - mine[3] < mSite.getJSONObject("variables").optLong("votingapi_rollover")) {
            json(x, 403, message("You have already voted in this contest."));
            return;
        }
        if (!cast && mine == null) {
            json(x, 404, message("There is no vote to withdraw."));
            return;
        }
        if (cast) {
            mVotes.add(new long[] {user.getLong("uid"), entity, tag, now});
        } else {
            mVotes.remove(mine);
        }
        mChanges++;
        JSONObject votes = node(dump(), entity).optJSONObject("votes");
        json(x, 200, new JSONArray().put(new JSONObject().put("entity_id", entity).put("tag", String.valueOf(tag))
                .put("value", votes == null ? 0 : votes.optInt(String.valueOf(tag)))).toString());
    }

    /** [{"entity_id","tag","timestamp" (seconds)}] of the user's votes. */
    private void userVotes(HttpExchange x, JSONObject p) throws Exception {
        JSONObject user = user(x, p);
        if (user == null) {
            json(x, 403, message("Please log in."));
            return;
        }
        JSONArray out = new JSONArray();
        for (long[] v : mVotes) {
            if (v[0] == user.getLong("uid")) {
                out.put(new JSONObject().put("entity_id", v[1]).put("tag", String.valueOf(v[2])).put("timestamp", v[3]));
            }
        }
        json(x, 200, out.toString());
    }

    /** A JSON body, or form fields, as an object. */
    private static JSONObject params(String body) throws Exception {
        if (body.trim().startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject o = new JSONObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                o.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return o;
    }

    private static String message(String text) throws Exception {
        return new JSONObject().put("message", text).toString();
    }

    /** A plain square PNG, its colour taken from the file name. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, name.hashCode() | 0x404040);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void file(HttpExchange x, File f) throws Exception {
        if (!f.isFile()) {
            json(x, 404, message("Not found"));
            return;
        }
        String n = f.getName();
        send(x, 200, n.endsWith(".json") ? "application/json" : n.endsWith(".xml") ? "application/xml"
                : n.endsWith(".html") ? "text/html" : n.endsWith(".png") ? "image/png" : "application/octet-stream",
                FileUtils.readFileToByteArray(f));
    }

    private static void json(HttpExchange x, int code, String body) throws Exception {
        send(x, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type + ("image/png".equals(type) ? "" : "; charset=utf-8"));
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
    }
}
