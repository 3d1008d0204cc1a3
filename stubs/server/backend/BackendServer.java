/*
 * A stand-in replacement for the bookmark app's backend (NetData.BASE_URL and FEEDBACK_URL), which
 * can't be had. Written from the app's own calls (NetData, MainActivity, SearchActivity,
 * AppSettingActivity, DBFolder, DBUserApps) and the server contract they follow.
 * No canned replies: it keeps accounts, folders, bookmarks, feedback and "forgot code" mails in
 * memory and computes every reply from that state and the request. The websites catalogue is the
 * plain data file websites.tsv beside this class. JDK's com.sun.net.httpserver, and org.json as the
 * app uses it.
 *
 * Sync model: one phone per account. The server numbers every change of an account (seq) and
 * tags it with the sync round that made it (a round starts at each folders/syncComputerFolder*
 * call). A reply carries what changed since that kind's last reply (folderMark / siteMark), leaving
 * out what this round made itself; a first sync carries everything not from this round and makes
 * the calling phone the account's phone (the recorded phone folder ids, ufId, are replaced).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    /** Read-only views handed to tests. */
    public record Account(String userId, String password, String email) {}
    public record Feedback(String appName, String deviceName, String feedBack) {}
    public record ForgotMail(String email, String userId) {}
    public record Folder(long sid, String title, Long ufId) {}
    public record Bookmark(String uniqId, String title, String url, long folderSid) {}

    private record Site(int id, String title, String url, int cId) {}
    private record Reply(int status, String type, String body) {}

    private static final class Fold {
        long sid; String title; Long ufId;
        long created, modified, deleted; // seq numbers; deleted 0 while live
        int origin, lastRound;           // round that created it / last changed it
    }

    private static final class Bm {
        String uniqId, title, url; long fsid;
        long created, modified, deleted;
        int origin, lastRound;
    }

    private static final class Acct {
        String userId, password, email;
        long seq, folderMark, siteMark, nextSid = 1;
        int round;
        final Map<Long, Fold> folders = new LinkedHashMap<>();
        final Map<String, Bm> bookmarks = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Site> catalogue;
    private final Map<String, Acct> accounts = new LinkedHashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<ForgotMail> mails = new ArrayList<>();
    private final List<String> asked = new ArrayList<>();

    private BackendServer() throws IOException {
        catalogue = loadCatalogue();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stub could not start", e);
        }
    }

    /** "http://127.0.0.1:PORT/", to use as NetData.BASE_URL (and FEEDBACK_URL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<Account> accounts() {
        List<Account> l = new ArrayList<>();
        for (Acct a : accounts.values()) l.add(new Account(a.userId, a.password, a.email));
        return List.copyOf(l);
    }

    public synchronized List<Feedback> feedback() { return List.copyOf(feedback); }

    public synchronized List<ForgotMail> forgotMails() { return List.copyOf(mails); }

    /** Every request received so far, as its path and query ("/websites/getWebsites?cId=1&.."). */
    public synchronized List<String> requests() { return List.copyOf(asked); }

    /** The account's live folders (empty for an unknown account). */
    public synchronized List<Folder> folders(String userId) {
        List<Folder> l = new ArrayList<>();
        Acct a = accounts.get(userId);
        if (a != null)
            for (Fold f : a.folders.values())
                if (f.deleted == 0) l.add(new Folder(f.sid, f.title, f.ufId));
        return List.copyOf(l);
    }

    /** The account's live bookmarks; folderSid 0 is "All Bookmarks". */
    public synchronized List<Bookmark> bookmarks(String userId) {
        List<Bookmark> l = new ArrayList<>();
        Acct a = accounts.get(userId);
        if (a != null)
            for (Bm b : a.bookmarks.values())
                if (b.deleted == 0) l.add(new Bookmark(b.uniqId, b.title, b.url, b.fsid));
        return List.copyOf(l);
    }

    /** For a manual run: prints the base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Charset cs = type.contains("charset=") ? Charset.forName(type.replaceAll(".*charset=([^;\\s]+).*", "$1"))
                    : StandardCharsets.ISO_8859_1;
            parseForm(ex.getRequestURI().getRawQuery(), p, cs);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p, cs);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                asked.add(ex.getRequestURI().toString());
                r = route(path, p);
            }
        } catch (IllegalArgumentException | JSONException e) {
            r = json(400, "{\"error\":" + str(e.getMessage()) + "}");
        }
        byte[] out = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=UTF-8");
        ex.sendResponseHeaders(r.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Apache HttpClient's UrlEncodedFormEntity, which the app posts, encodes in the charset that its
     *  Content-Type names, ISO-8859-1 when it names none. */
    private static void parseForm(String raw, Map<String, String> into, Charset cs) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), cs));
        }
    }

    private Reply route(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "websites/getWebsites": return getWebsites(p);
            case "websites/getAppBySearchLatest": return search(p);
            case "users/registerUserIdV3": return register(p);
            case "users/signinUserIdV3": return signin(p);
            case "users/forgotCodeV3": return forgot(p);
            case "users/updateRecoverEmail": return updateRecoverEmail(p);
            case "folders/syncComputerFolderFirstTime": return syncFolders(p, true);
            case "folders/syncComputerFolder": return syncFolders(p, false);
            case "folders/updateComputerSyncStatus": return folderStatus(p);
            case "site/syncComputerFirstTime": return syncSites(p, true);
            case "site/syncComputer": return syncSites(p, false);
            case "site/updateComputerSyncStatus": return siteStatus(p);
            case "android/insertFeedBack": return insertFeedback(p);
            default: return new Reply(404, "text/plain", "no such call: /" + path);
        }
    }

    private static Reply json(int status, String body) { return new Reply(status, "application/json", body); }
    private static Reply json(String body) { return json(200, body); }
    private static Reply text(String body) { return new Reply(200, "text/plain", body); }
    private static String f(Map<String, String> p, String k) { return val(p, k).trim(); }
    private static String val(Map<String, String> m, String k) { String v = m.get(k); return v == null ? "" : v; }

    // ---------------------------------------------------------------- websites catalogue

    private static List<Site> loadCatalogue() throws IOException {
        List<Site> l = new ArrayList<>();
        try (InputStream in = BackendServer.class.getResourceAsStream("websites.tsv")) {
            if (in == null) throw new IOException("websites.tsv is not on the class path beside BackendServer");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] c = line.split("\t");
                if (c.length != 3) throw new IOException("websites.tsv: want title<TAB>url<TAB>cId: " + line);
                l.add(new Site(l.size() + 1, c[0].trim(), c[1].trim(), Integer.parseInt(c[2].trim())));
            }
        }
        return List.copyOf(l);
    }

    private static int intParam(Map<String, String> p, String k, int dflt) {
        try {
            return Integer.parseInt(f(p, k));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private Reply getWebsites(Map<String, String> p) {
        int cId = intParam(p, "cId", -1);
        int item = Math.max(1, intParam(p, "item", 100));
        int page = Math.max(1, intParam(p, "page", 1));
        long skip = (long) (page - 1) * item;
        StringBuilder sb = new StringBuilder("{\"list\":[");
        int n = 0;
        for (Site s : catalogue) {
            if (s.cId() != cId) continue;
            if (skip > 0) { skip--; continue; }
            if (n == item) break;
            if (n++ > 0) sb.append(',');
            sb.append("{\"title\":").append(str(s.title())).append(",\"url\":").append(str(s.url()))
              .append(",\"cId\":").append(s.cId()).append('}');
        }
        return json(sb.append("]}").toString());
    }

    private Reply search(Map<String, String> p) {
        String q = f(p, "query").toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("{\"list\":[");
        int n = 0;
        for (Site s : catalogue) {
            if (!s.title().toLowerCase(Locale.ROOT).contains(q) && !s.url().toLowerCase(Locale.ROOT).contains(q))
                continue;
            if (n++ > 0) sb.append(',');
            sb.append("{\"id\":").append(s.id()).append(",\"title\":").append(str(s.title()))
              .append(",\"url\":").append(str(s.url())).append(",\"cId\":").append(s.cId()).append('}');
        }
        return json(sb.append("]}").toString());
    }

    // ---------------------------------------------------------------- accounts

    private Acct byEmail(String email) {
        if (email.isEmpty()) return null;
        for (Acct a : accounts.values())
            if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private static Reply result(String r, String email) {
        return json("{\"result\":" + str(r) + ",\"email\":" + str(email) + "}");
    }

    private Reply register(Map<String, String> p) {
        String user = f(p, "userId"), pass = f(p, "password"), email = f(p, "emailId");
        if (user.isEmpty() || pass.isEmpty()) return result("0", email);
        if (accounts.containsKey(user)) return result("-1", email);
        if (byEmail(email) != null) return result("-2", email);
        Acct a = new Acct();
        a.userId = user;
        a.password = pass;
        a.email = email;
        accounts.put(user, a);
        return result("1", email);
    }

    private Reply signin(Map<String, String> p) {
        Acct a = accounts.get(f(p, "userId"));
        if (a == null || !a.password.equals(f(p, "password"))) return result("0", "");
        return result("1", a.email);
    }

    private Reply forgot(Map<String, String> p) {
        String email = f(p, "emailId");
        Acct a = byEmail(email);
        if (a == null) return result("0", email);
        mails.add(new ForgotMail(a.email, a.userId));
        return result("1", a.email);
    }

    private Reply updateRecoverEmail(Map<String, String> p) {
        Acct a = accounts.get(f(p, "userId"));
        String email = f(p, "emailId");
        if (a == null || email.isEmpty()) return text("0");
        Acct owner = byEmail(email);
        if (owner != null && owner != a) return text("-1");
        a.email = email;
        return text("1");
    }

    // ---------------------------------------------------------------- sync

    private Acct syncAccount(Map<String, String> p) {
        Acct a = accounts.get(f(p, "userId"));
        if (a == null) throw new IllegalArgumentException("unknown userId: " + f(p, "userId"));
        return a;
    }

    private static List<String> idList(String deleted) {
        List<String> l = new ArrayList<>();
        for (String s : deleted.split(","))
            if (!s.isBlank()) l.add(s.trim());
        return l;
    }

    private static Long ufIdOf(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a folder id: " + s);
        }
    }

    private static Fold liveByUfId(Acct a, Long ufId) {
        for (Fold f : a.folders.values())
            if (f.deleted == 0 && ufId.equals(f.ufId)) return f;
        return null;
    }

    /** Records ufId as the phone's id of folder f; no other folder keeps it. */
    private static void setUfId(Acct a, Fold f, Long ufId) {
        for (Fold o : a.folders.values())
            if (o != f && ufId.equals(o.ufId)) o.ufId = null;
        f.ufId = ufId;
    }

    private Reply syncFolders(Map<String, String> p, boolean first) throws JSONException {
        Acct a = syncAccount(p);
        List<JSONObject> data = objects(f(p, "data"));
        List<JSONObject> changed = objects(f(p, "changed"));
        List<String> deleted = idList(f(p, "deleted"));
        List<JSONObject> upserts = new ArrayList<>(data);
        upserts.addAll(changed);
        for (JSONObject o : upserts) ufIdOf(o.optString("ufId")); // all checked before any change
        for (String id : deleted) ufIdOf(id);
        int r = ++a.round;
        if (first) // this phone becomes the account's phone: its folder ids replace the old ones
            for (Fold fo : a.folders.values()) fo.ufId = null;
        for (JSONObject o : upserts) {
            Long ufId = ufIdOf(o.optString("ufId"));
            String title = o.optString("title");
            Fold fo = liveByUfId(a, ufId);
            if (fo == null) {
                fo = new Fold();
                fo.sid = a.nextSid++;
                fo.title = title;
                fo.created = fo.modified = ++a.seq;
                fo.origin = fo.lastRound = r;
                a.folders.put(fo.sid, fo);
                setUfId(a, fo, ufId);
            } else if (!fo.title.equals(title)) {
                fo.title = title;
                fo.modified = ++a.seq;
                fo.lastRound = r;
            }
        }
        for (String id : deleted) {
            Fold fo = liveByUfId(a, ufIdOf(id));
            if (fo == null) continue;
            fo.deleted = ++a.seq;
            fo.lastRound = r;
            fo.ufId = null;
            for (Bm b : a.bookmarks.values()) // its bookmarks go with it, as on the phone
                if (b.deleted == 0 && b.fsid == fo.sid) {
                    b.deleted = ++a.seq;
                    b.lastRound = r;
                }
        }
        long mark = a.folderMark;
        StringBuilder list = new StringBuilder(), chg = new StringBuilder(), del = new StringBuilder();
        for (Fold fo : a.folders.values()) {
            if (fo.deleted == 0 && fo.origin != r && (first || fo.created > mark)) {
                sep(list).append("{\"id\":").append(fo.sid).append(",\"title\":").append(str(fo.title)).append('}');
            } else if (first || fo.lastRound == r || fo.created > mark) {
                continue;
            } else if (fo.deleted == 0 && fo.modified > mark && fo.ufId != null) {
                sep(chg).append("{\"id\":").append(fo.sid).append(",\"ufId\":").append(fo.ufId)
                        .append(",\"title\":").append(str(fo.title)).append('}');
            } else if (fo.deleted > mark) {
                sep(del).append("{\"fId\":").append(fo.sid).append('}');
            }
        }
        a.folderMark = a.seq;
        return json("{\"list\":[" + list + "],\"changed\":[" + chg + "],\"deleted\":[" + del + "]}");
    }

    private Reply folderStatus(Map<String, String> p) throws JSONException {
        Acct a = syncAccount(p);
        List<Long[]> pairs = new ArrayList<>();
        for (JSONObject o : objects(f(p, "data")))
            pairs.add(new Long[] {ufIdOf(o.optString("id")), ufIdOf(o.optString("ufId"))});
        for (Long[] pair : pairs) {
            Fold fo = a.folders.get(pair[0]);
            if (fo != null && fo.deleted == 0) setUfId(a, fo, pair[1]);
        }
        return text("1");
    }

    /** The server folder of a phone folder id; 0 ("All Bookmarks") stays 0, as does an unknown id. */
    private static long sidOf(Acct a, String phoneFolderId) {
        Long id = ufIdOf(phoneFolderId.isEmpty() ? "0" : phoneFolderId);
        if (id == 0) return 0;
        Fold fo = liveByUfId(a, id);
        return fo == null ? 0 : fo.sid;
    }

    private Reply syncSites(Map<String, String> p, boolean first) throws JSONException {
        Acct a = syncAccount(p);
        List<JSONObject> upserts = objects(f(p, "data"));
        upserts.addAll(objects(f(p, "changed")));
        List<String> deleted = idList(f(p, "deleted"));
        List<Long> sids = new ArrayList<>(); // all checked before any change
        for (JSONObject o : upserts) {
            if (o.optString("uniqId").isBlank()) throw new IllegalArgumentException("bookmark without uniqId");
            sids.add(sidOf(a, o.optString("fId").trim()));
        }
        int r = a.round; // the round opened by this sync's folder call
        for (int k = 0; k < upserts.size(); k++) {
            JSONObject o = upserts.get(k);
            String uniqId = o.optString("uniqId").trim();
            String title = o.optString("title"), url = o.optString("url");
            long fsid = sids.get(k);
            Bm b = a.bookmarks.get(uniqId);
            if (b == null || b.deleted != 0) {
                b = new Bm();
                b.uniqId = uniqId;
                b.created = ++a.seq;
                b.origin = r;
                a.bookmarks.remove(uniqId);
                a.bookmarks.put(uniqId, b);
            } else if (b.title.equals(title) && b.url.equals(url) && b.fsid == fsid) {
                continue;
            }
            b.title = title;
            b.url = url;
            b.fsid = fsid;
            b.modified = ++a.seq;
            b.lastRound = r;
        }
        for (String id : deleted) {
            Bm b = a.bookmarks.get(id);
            if (b == null || b.deleted != 0) continue;
            b.deleted = ++a.seq;
            b.lastRound = r;
        }
        long mark = a.siteMark;
        StringBuilder list = new StringBuilder(), chg = new StringBuilder(), del = new StringBuilder();
        for (Bm b : a.bookmarks.values()) {
            if (b.deleted == 0 && b.origin != r && (first || b.created > mark)) {
                bookmarkJson(sep(list), b);
            } else if (first || b.lastRound == r || b.created > mark) {
                continue;
            } else if (b.deleted == 0 && b.modified > mark) {
                bookmarkJson(sep(chg), b);
            } else if (b.deleted > mark) {
                sep(del).append("{\"uniqId\":").append(num(b.uniqId)).append('}');
            }
        }
        a.siteMark = a.seq;
        return json("{\"deleted\":[" + del + "],\"list\":[" + list + "],\"changed\":[" + chg + "]}");
    }

    private static void bookmarkJson(StringBuilder sb, Bm b) {
        sb.append("{\"title\":").append(str(b.title)).append(",\"url\":").append(str(b.url))
          .append(",\"uniqId\":").append(num(b.uniqId)).append(",\"fId\":").append(b.fsid).append('}');
    }

    private Reply siteStatus(Map<String, String> p) {
        syncAccount(p); // the reply already advanced siteMark; nothing is pending
        return text("1");
    }

    // ---------------------------------------------------------------- feedback

    private Reply insertFeedback(Map<String, String> p) {
        feedback.add(new Feedback(val(p, "appName"), val(p, "deviceName"), val(p, "feedBack")));
        return text("1");
    }

    // ---------------------------------------------------------------- minimal JSON

    private static StringBuilder sep(StringBuilder sb) {
        return sb.length() > 0 ? sb.append(',') : sb;
    }

    /** An id as a JSON number when it is an integer, else as a string. */
    private static String num(String s) {
        return s.matches("-?\\d{1,18}") ? String.valueOf(Long.parseLong(s)) : str(s);
    }

    static String str(String s) {
        return JSONObject.quote(s);
    }

    /** A JSON array of objects; blank means []. */
    static List<JSONObject> objects(String json) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = new JSONArray(json.isBlank() ? "[]" : json);
        for (int k = 0; k < a.length(); k++) l.add(a.getJSONObject(k));
        return l;
    }
}
