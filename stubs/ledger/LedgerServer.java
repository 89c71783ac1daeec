/*
 * Stand-in for the ledger backend that Api talks to, which can't be had here. It serves the paths
 * the app calls under /api with the JDK's HttpServer and org.json, keeps every account and its rows
 * in memory, and listens on 127.0.0.1 on the port in the system property ledger.port. The version
 * it reports comes from ledger.versionCode and ledger.versionName. Errors answer a 4xx status with
 * {"ok":false,"error":...}; a refused sign-in is 403, since the JDK's HttpURLConnection drops the
 * body of a 401 to a streamed request.
 */
package ledger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerServer {
    private static final String[] TABLES = {"categories", "records", "accounts", "budgets"};
    /** The categories a new account starts with: name, type, icon, colour. */
    private static final Object[][] STARTER = {
        {"餐饮", "expense", "食", 0xFFF0803C}, {"交通", "expense", "行", 0xFF4A7BF7},
        {"购物", "expense", "购", 0xFFE5484D}, {"居住", "expense", "住", 0xFF8E6CEF},
        {"娱乐", "expense", "乐", 0xFF1FB5A8}, {"工资", "income", "薪", 0xFF1F9D63},
        {"理财", "income", "财", 0xFFD4A20B},
    };

    public int versionCode = Integer.getInteger("ledger.versionCode", 1);
    public String versionName = System.getProperty("ledger.versionName", "1.0.0");

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private long lastStamp;

    private static class Account {
        String username, password;
        double budget;
        /** table name → uuid → row, each row's updated_at being the server's time it was stored. */
        final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    }

    private static class Failure extends Exception {
        final int status;
        Failure(int status, String message) { super(message); this.status = status; }
    }

    public LedgerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        LedgerServer s = new LedgerServer(Integer.getInteger("ledger.port", 8080));
        System.out.println("ledger stand-in on http://127.0.0.1:" + s.port() + "/api");
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The budget the account last sent with PUT /me. */
    public synchronized double budget(String username) { return accounts.get(username).budget; }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring("/api".length());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            reply = route(method + " " + path, in, ex.getRequestHeaders().getFirst("Authorization")).toString();
        } catch (Exception e) {
            status = e instanceof Failure ? ((Failure) e).status : 400;
            reply = "{\"ok\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JSONObject route(String call, JSONObject in, String auth) throws Exception {
        if (call.equals("POST /auth/register")) return register(in.optString("username"), in.optString("password"));
        if (call.equals("POST /auth/login")) {
            Account a = accounts.get(in.optString("username"));
            if (a == null || !a.password.equals(in.optString("password"))) throw new Failure(403, "账号或密码错误");
            return session(a);
        }
        if (call.equals("GET /app/version")) {
            return new JSONObject().put("ok", true).put("versionCode", versionCode).put("versionName", versionName);
        }
        Account a = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (a == null) throw new Failure(403, "未登录或登录已过期");
        if (call.equals("POST /sync")) return sync(a, in);
        if (call.equals("PUT /me")) {
            a.budget = in.optDouble("budget", 0);
            return new JSONObject().put("ok", true).put("budget", a.budget);
        }
        throw new Failure(404, "接口不存在：" + call);
    }

    private JSONObject register(String username, String password) throws Exception {
        if (username.isEmpty() || password.isEmpty()) throw new Failure(400, "账号和密码不能为空");
        if (accounts.containsKey(username)) throw new Failure(409, "账号已存在");
        Account a = new Account();
        a.username = username;
        a.password = password;
        for (String t : TABLES) a.tables.put(t, new LinkedHashMap<>());
        String stamp = stamp();
        for (int i = 0; i < STARTER.length; i++) {
            JSONObject c = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("name", STARTER[i][0])
                    .put("type", STARTER[i][1]).put("icon", STARTER[i][2]).put("color", STARTER[i][3])
                    .put("sort", i).put("updated_at", stamp).put("deleted_at", JSONObject.NULL);
            a.tables.get("categories").put(c.getString("uuid"), c);
        }
        accounts.put(username, a);
        return session(a);
    }

    private JSONObject session(Account a) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return new JSONObject().put("ok", true).put("token", token)
                .put("user", new JSONObject().put("username", a.username).put("nickname", a.username));
    }

    /** Stores every pushed row, then answers the account's rows stored after since. */
    private JSONObject sync(Account a, JSONObject in) throws Exception {
        String since = in.isNull("since") ? null : in.getString("since");
        JSONObject changes = in.optJSONObject("changes");
        String stamp = stamp();
        JSONObject out = new JSONObject().put("ok", true);
        for (String t : TABLES) {
            JSONArray pushed = changes == null ? null : changes.optJSONArray(t);
            for (int i = 0; pushed != null && i < pushed.length(); i++) {
                JSONObject row = pushed.getJSONObject(i);
                a.tables.get(t).put(row.getString("uuid"), row.put("updated_at", stamp));
            }
            JSONArray rows = new JSONArray();
            for (JSONObject row : a.tables.get(t).values()) {
                if (since == null || row.getString("updated_at").compareTo(since) > 0) rows.put(row);
            }
            out.put(t, rows);
        }
        return out.put("serverTime", stamp);
    }

    /** The server's time in the app's own sortable format, a millisecond later than the last one at least. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(lastStamp));
    }
}
