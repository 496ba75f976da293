// Stands in for the app's PHP backend, which cannot be had: see the class comment below.
package stubserver;

import com.selvidex.belgium.core.misc.AppData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

/**
 * Stands in for the app's PHP backend, which cannot be had: the endpoints that the app posts to at
 * AppData.api + "name.php", answered from data kept in memory. Plain JDK HTTP server and org.json.
 *
 * Requests: form POSTs (application/x-www-form-urlencoded, UTF-8) carrying user_id, lang and web_key; a web_key
 * other than AppData.WEB_KEY answers {"Error":"ERROR_WEB_KEY"}. Replies: HTTP 200, application/json UTF-8,
 * {"Error":"None","Responsedata":...} on success, {"Error":"<code or text>"} otherwise. Images sent as Base64 are
 * kept in memory and served at url() + "images/<id>.jpg"; gift pictures at url() + "images/gift_<id>.png".
 *
 * Vouchers: the codes voucher.php and voucher_apply.php accept are, by default, CRED-100-BEL (100 credits),
 * CHAT-005-BEL (5 chat messages) and VIPS-030-BEL (30 days of VIP); the system property stubserver.vouchers
 * replaces them with "CODE:credits:chats:vipdays,...". Each code can be used once by each user.
 *
 * Live rooms: see LiveApi for the live_video_actions.php actions.
 *
 * Start alone: java stubserver.StubServer [port] (default 8080), on 127.0.0.1.
 */
public final class StubServer {
    /** Endpoints whose user_id names the member looked at, not the sender: they don't mark anyone online. */
    private static final Set<String> FOREIGN_ID = Set.of("show_profile", "show_images");

    /** One endpoint's work. */
    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    private final Store store = new Store();
    private final Map<String, Api> apis = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        store.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (String v : System.getProperty("stubserver.vouchers", "CRED-100-BEL:100:0:0,CHAT-005-BEL:0:5:0,VIPS-030-BEL:0:0:30").split(",")) {
            String[] f = v.split(":");
            store.vouchers.put(f[0].trim().toUpperCase(), new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])});
        }
        new UserApi().into(apis);
        new SocialApi().into(apis);
        new ChatApi().into(apis);
        new DateApi().into(apis);
        new CreditApi().into(apis);
        new LiveApi().into(apis);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending in "/", to use as AppData.api. */
    public String url() {
        return store.base;
    }

    /** A member's stored field, also one that no reply carries (the password), for tests. */
    public String stored(String userId, String key) {
        synchronized (store) {
            return store.user(userId).get(key);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (store) {
                    img = store.images.get(path.substring(8).replace(".jpg", ""));
                }
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
                ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
                if (img != null) ex.getResponseBody().write(img);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> form = form(query == null ? body : query + "&" + body);
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
            JSONObject reply = answer(name, form);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        }
    }

    private JSONObject answer(String name, Map<String, String> form) {
        Api api = apis.get(name);
        if (api == null) return Req.row("Error", "ERROR_UNKNOWN_ENDPOINT");
        if (!AppData.WEB_KEY.equals(form.get("web_key"))) return Req.row("Error", "ERROR_WEB_KEY");
        synchronized (store) {
            Store.User u = store.users.get(form.getOrDefault("user_id", ""));
            if (u != null && !FOREIGN_ID.contains(name)) u.lastSeen = Store.now();
            try {
                return api.call(new Req(store, form));
            } catch (Fail f) {
                return Req.row("Error", f.getMessage());
            } catch (Exception e) {
                return Req.row("Error", "ERROR_SERVER: " + e);
            }
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
