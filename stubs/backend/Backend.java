// Stand-in for the app's PHP backend (a game's server): a loopback server reached as an HTTP proxy. It serves
// only HTTPS tunnels to the backend's hosts, with a certificate it makes for itself on each start.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Backend {

    static final int PAGE_SIZE = 10;
    /** The hosts the app's URLs name; all mean this backend. Tunnels to any other host are refused. */
    static final List<String> HOSTS = List.of("service.example", "backend.example", "server.example", "bids.example",
            "api-server.example", "wallet.example");
    private static final String STORE_PASS = "backend";

    public final JSONObject version;
    public final JSONObject organisation;
    public final JSONArray games;
    final JSONObject numbers;
    final JSONArray users;
    final JSONArray transactions;
    final JSONArray bids = new JSONArray();
    final JSONObject pages;
    final Map<String, JSONObject> devices = new HashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    /** Paths that answer with this HTTP error status and a short text instead of their data, as a failing server does. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private ServerSocket front;
    private HttpsServer server;
    private ExecutorService executor;
    private KeyStore keys;

    public Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            JSONObject data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            version = data.getJSONObject("version");
            organisation = data.getJSONObject("organisation");
            games = data.getJSONArray("games");
            numbers = data.getJSONObject("numbers");
            users = data.getJSONArray("users");
            transactions = data.getJSONArray("transactions");
            pages = data.getJSONObject("pages");
            JSONArray jodi = new JSONArray();
            for (int i = 0; i < 100; i++) {
                jodi.put(i < 10 ? "0" + i : "" + i);
            }
            numbers.put("Jodi Digits", jodi);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend/data.json", e);
        }
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        backend.server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        try {
            backend.keys = makeKeys();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(backend.keys, STORE_PASS.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            backend.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        backend.front = new ServerSocket(port, 50, loopback);
        backend.executor.execute(backend::accept);
        return backend;
    }

    /** Makes a key pair and a self-signed certificate for all the backend's hosts with the JDK's keytool. */
    private static KeyStore makeKeys() throws IOException, GeneralSecurityException {
        File file = File.createTempFile("backend", ".p12");
        file.delete();
        file.deleteOnExit();
        StringBuilder san = new StringBuilder();
        for (String host : HOSTS) {
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASS,
                "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOSTS.get(0), "-ext", san.toString()).redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, STORE_PASS.toCharArray());
        }
        return keys;
    }

    /** A socket factory for clients that trusts this backend's certificate and no other. */
    public SSLSocketFactory clientSockets() throws GeneralSecurityException, IOException {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Tunnels a CONNECT to one of HOSTS on to the HTTPS server; refuses plain requests and other hosts. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            while (!readLine(in).isEmpty()) {
                // the request's own headers are not needed
            }
            String[] target = line.split(" ");
            if (!target[0].equals("CONNECT") || target.length < 2 || !HOSTS.contains(target[1].split(":")[0])) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                executor.execute(() -> pipe(in, s));
                pipe(s.getInputStream(), c);
            }
        } catch (IOException e) {
            // the client or the server closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side has gone
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(backend.port());
    }

    public synchronized JSONObject user(String id) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u.optString("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized JSONObject device(String id) {
        return devices.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (failing.containsKey(path)) {
                send(ex, failing.get(path), "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            if (path.startsWith("/back_end/upload/customer/") && path.endsWith(".png")) {
                byte[] png;
                synchronized (this) {
                    png = photos.get(path.substring(26, path.length() - 4));
                }
                if (png == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png);
                }
                return;
            }
            Object answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=UTF-8", error("msg", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/version.php":
                return version(p);
            case "/api/customer.php":
                return customer(p);
            case "/api/check_avail_amount.php": {
                JSONObject u = user(p.get("user_id"));
                return u == null ? error("msg", "Unknown user") : new JSONObject().put("avail_amount", u.opt("balance") instanceof String ? u.get("balance") : amount(u.getDouble("balance")));
            }
            case "/api/update_profile.php":
                devices.put(p.get("id"), new JSONObject().put("app_id", p.get("app_id")).put("mac_id", p.get("mac_id")).put("version_no", p.get("version_no")));
                return ok("Updated");
            case "/api/organisation.php":
                return new JSONArray().put(organisation);
            case "/api/game_name.php":
                return games;
            case "/api/number_master.php": {
                JSONArray list = numbers.optJSONArray(p.get("sub_game"));
                JSONArray out = new JSONArray();
                for (int i = 0; list != null && i < list.length(); i++) {
                    out.put(new JSONObject().put("number", list.getString(i)));
                }
                return out;
            }
            case "/api/game.php":
                return "view".equals(p.get("type")) ? bidsOf(p) : bid(p);
            case "/api/manage_wallet.php":
                return wallet(p);
            case "/api/add_wallet.php":
                return addWallet(p);
            case "/api/wallet_status.php":
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject t = transactions.getJSONObject(i);
                    if (t.getString("trans_id").equals(p.get("trans_id"))) {
                        t.put("status", p.get("status"));
                        return ok("Status updated");
                    }
                }
                return error("msg", "Unknown transaction");
            case "/about_us.php":
            case "/privacy_policy.php":
            case "/terms_conditions.php":
                return "<html><body>" + pages.getString(path.substring(1, path.length() - 4)) + "</body></html>";
            default:
                return null;
        }
    }

    private JSONObject version(Map<String, String> p) throws JSONException {
        if (!"view".equals(p.get("type"))) {
            return error("msg", "Invalid request");
        }
        JSONObject out = new JSONObject().put("error", "false").put("type", version.getString("type"));
        String[] keys = version.getString("type").equals("2") ? new String[]{"m_start", "m_end", "m_content"}
                : new String[]{"version", "content", "mandatory"};
        for (String k : keys) {
            out.put(k, version.getString(k));
        }
        return out;
    }

    private Object customer(Map<String, String> p) throws JSONException {
        String type = String.valueOf(p.get("type"));
        if (type.equals("login") || type.equals("forgotpass") || type.equals("registration")) {
            JSONObject u = byName(p.get("username"));
            if (type.equals("login")) {
                if (u == null || !u.getString("password").equals(p.get("password"))) {
                    return error("error_msg", "Invalid username or password");
                }
                return fields(u, new JSONObject().put("error", "false"));
            }
            if (type.equals("forgotpass")) {
                return u == null ? error("error_msg", "No account found for this username") : ok("Password reset details were sent to your registered mobile");
            }
            if (u != null || byName(p.get("mobile")) != null) {
                return error("msg", "Username or mobile already registered");
            }
            String id = String.valueOf(users.length() + 1);
            JSONObject n = new JSONObject().put("id", id).put("password", p.get("password")).put("cref_code", "REF" + (1000 + users.length() + 1))
                    .put("referral", p.getOrDefault("referral", "")).put("photo", "").put("dob", JSONObject.NULL).put("facebook", JSONObject.NULL)
                    .put("address", JSONObject.NULL).put("trash", JSONObject.NULL).put("suspend", "0").put("balance", 0);
            for (String k : new String[]{"fullname", "uidai", "username", "mobile", "email"}) {
                n.put(k, p.getOrDefault(k, ""));
            }
            users.put(n);
            return fields(n, ok("Registration successful"));
        }
        JSONObject u = user(p.get("id"));
        if (u == null) {
            return error("msg", "Unknown user");
        }
        switch (type) {
            case "user_details": {
                JSONObject out = fields(u, new JSONObject());
                for (String k : new String[]{"photo", "dob", "facebook", "address", "trash", "suspend"}) {
                    out.put(k, u.get(k));
                }
                return new JSONArray().put(out);
            }
            case "update_profile": {
                for (String k : new String[]{"dob", "facebook", "address"}) {
                    u.put(k, p.getOrDefault(k, ""));
                }
                String photo = p.get("photo");
                if (photo != null && !photo.isEmpty()) {
                    photos.put(u.getString("id"), Base64.getMimeDecoder().decode(photo));
                    u.put("photo", "1");
                }
                return ok("Profile updated successfully");
            }
            case "change_pass":
                u.put("password", p.get("password"));
                return ok("Password changed successfully");
            default:
                return error("msg", "Invalid request");
        }
    }

    private JSONObject byName(String name) throws JSONException {
        for (int i = 0; name != null && i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(name) || u.getString("mobile").equals(name)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject fields(JSONObject u, JSONObject out) throws JSONException {
        for (String k : new String[]{"id", "fullname", "uidai", "username", "mobile", "email", "cref_code"}) {
            out.put(k, u.get(k));
        }
        return out;
    }

    private JSONObject bid(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("u_id"));
        if (!"start".equals(p.get("type")) || u == null) {
            return error("msg", "Invalid request");
        }
        double price = Double.parseDouble(organisation.getString("point_per_price"));
        double total = Double.parseDouble(p.get("points")) * price;
        if (total > u.getDouble("balance")) {
            return error("msg", "Insufficient balance in wallet");
        }
        u.put("balance", u.getDouble("balance") - total);
        JSONObject b = new JSONObject().put("id", String.valueOf(bids.length() + 1)).put("date", now("yyyy-MM-dd"))
                .put("point_per_price", organisation.getString("point_per_price")).put("total_amt", amount(total));
        for (String k : new String[]{"u_id", "g_id", "from_time", "to_time", "game_name", "sub_game", "digits", "points", "session"}) {
            b.put(k, p.getOrDefault(k, ""));
        }
        bids.put(b);
        return ok("Bid placed successfully");
    }

    private Object bidsOf(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < bids.length(); i++) {
            JSONObject b = bids.getJSONObject(i);
            if (b.getString("u_id").equals(p.get("u_id")) && b.getString("date").equals(p.get("date"))) {
                out.put(pick(b, "id", "from_time", "to_time", "game_name", "sub_game", "session", "digits", "points", "point_per_price", "total_amt"));
            }
        }
        return out.length() == 0 ? error("msg", "No Data Found") : out;
    }

    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject row = new JSONObject();
        for (String k : keys) {
            row.put(k, source.get(k));
        }
        return row;
    }

    private Object wallet(Map<String, String> p) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject t = transactions.getJSONObject(i);
            if (t.getString("f_uid").equals(p.get("user_id"))) {
                mine.add(t);
            }
        }
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < mine.size() && i < page * PAGE_SIZE; i++) {
            out.put(pick(mine.get(i), "id", "trans_id", "type", "title", "subject", "description", "t_type", "amount", "date", "status"));
        }
        return out.length() == 0 ? error("msg", "No Data Found") : out;
    }

    private JSONObject addWallet(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("f_uid"));
        if (u == null) {
            return error("msg", "Unknown user");
        }
        double amount = Double.parseDouble(p.get("amount"));
        boolean debit = "dr".equals(p.get("t_type"));
        if (debit && amount > u.getDouble("balance")) {
            return error("msg", "Insufficient balance in wallet");
        }
        u.put("balance", u.getDouble("balance") + (debit ? -amount : amount));
        String id = String.valueOf(transactions.length() + 1);
        JSONObject t = new JSONObject().put("id", id).put("trans_id", "TXN" + (1000 + transactions.length() + 1))
                .put("date", now("yyyy-MM-dd HH:mm:ss"));
        for (String k : new String[]{"f_uid", "title", "subject", "description", "t_type", "type", "amount", "tax", "status"}) {
            t.put(k, p.getOrDefault(k, ""));
        }
        transactions.put(t);
        return ok("Request submitted successfully").put("trans_id", t.getString("trans_id"));
    }

    private static String amount(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("error", "false").put("msg", msg);
    }

    private static JSONObject error(String key, String msg) {
        try {
            return new JSONObject().put("error", "true").put(key, msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
