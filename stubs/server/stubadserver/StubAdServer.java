package stubadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the ad server of the Belbelix ad SDK (com.belbelix.sdk), which cannot be had: the endpoints the
 * SDK posts to at Belbelix.adServer + name, answered from ads kept in memory. Plain JDK HTTP server and org.json.
 *
 * Requests: POST application/json {"inventory":{...}, "handshake":{"key":...}, "adUnit":{"id":...}}.
 * - handshake: issues a new key for the ad unit and retires the one sent back; answers {"status":"OK",
 *   "handshake":{"key","ttl":minutes}, "doNotDisturb":{"minutes"}, "adPool":{"capacity":{"min","max"},"ttl":seconds}}.
 * - ad: needs a key issued for that ad unit and not expired (else 403); answers the unit's ads in turn as
 *   {"status":"OK","html","callbacks":{"impressionUrls":[..],"clickUrls":[..]}}, or 204 (no content) when it has none.
 * - track/...: the callback URLs of the ads served; counts each ping.
 * - log: keeps the SDK's log events (any JSON), answering 204.
 * A request without inventory or ad unit answers 400; an unknown endpoint 404.
 *
 * Start alone: java stubadserver.StubAdServer [port] (default 8090), on 127.0.0.1; ads come from addAd.
 */
public final class StubAdServer {
    static final int HANDSHAKE_TTL_MINUTES = 30;
    static final int DO_NOT_DISTURB_MINUTES = 1;

    private final Map<String, List<String>> ads = new HashMap<>();
    private final Map<String, Integer> served = new HashMap<>();
    /** Issued key -> {ad unit, expiry in ms}. */
    private final Map<String, Object[]> keys = new HashMap<>();
    private final Map<String, Integer> pings = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final String base;

    private StubAdServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static StubAdServer start(int port) {
        try {
            return new StubAdServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending in "/", to use as Belbelix.adServer. */
    public String url() {
        return base;
    }

    /** Adds a creative to the ad unit's ads. */
    public synchronized void addAd(String adUnitId, String html) {
        ads.computeIfAbsent(adUnitId, k -> new ArrayList<>()).add(html);
    }

    /** How often a callback URL was pinged. */
    public synchronized int pings(String url) {
        return pings.getOrDefault(url.substring(base.length() - 1), 0);
    }

    /** The log events received so far. */
    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/track/")) {
                synchronized (this) {
                    pings.merge(path, 1, Integer::sum);
                }
                ex.sendResponseHeaders(204, -1);
                return;
            }
            String reply;
            int code = 200;
            try {
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (path.equals("/log")) {
                    synchronized (this) {
                        logs.add(req);
                    }
                    ex.sendResponseHeaders(204, -1);
                    return;
                }
                req.getJSONObject("inventory");
                String adUnit = req.getJSONObject("adUnit").getString("id");
                JSONObject handshake = req.optJSONObject("handshake");
                String key = handshake == null ? null : handshake.optString("key", null);
                if (path.equals("/handshake")) {
                    reply = handshake(adUnit, key).toString();
                } else if (path.equals("/ad")) {
                    JSONObject ad = ad(adUnit, key);
                    code = ad == null ? 204 : ad.has("html") ? 200 : 403;
                    reply = String.valueOf(ad);
                } else {
                    code = 404;
                    reply = error("no endpoint " + path);
                }
            } catch (JSONException e) {
                code = 400;
                reply = error(e.getMessage());
            }
            if (code == 204) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        }
    }

    private static String error(String message) {
        return "{\"status\":\"ERROR\",\"message\":" + JSONObject.quote(message) + "}";
    }

    private synchronized JSONObject handshake(String adUnit, String previousKey) throws JSONException {
        keys.remove(previousKey);
        String key = UUID.randomUUID().toString();
        keys.put(key, new Object[]{adUnit, System.currentTimeMillis() + HANDSHAKE_TTL_MINUTES * 60_000L});
        int count = ads.getOrDefault(adUnit, List.of()).size();
        return new JSONObject().put("status", "OK")
                .put("handshake", new JSONObject().put("key", key).put("ttl", HANDSHAKE_TTL_MINUTES))
                .put("doNotDisturb", new JSONObject().put("minutes", DO_NOT_DISTURB_MINUTES))
                .put("adPool", new JSONObject()
                        .put("capacity", new JSONObject().put("min", Math.min(1, count)).put("max", count))
                        .put("ttl", HANDSHAKE_TTL_MINUTES * 60));
    }

    /** The unit's next ad; an error reply without html when the key is not valid for it; null when it has none. */
    private synchronized JSONObject ad(String adUnit, String key) throws JSONException {
        Object[] issued = key == null ? null : keys.get(key);
        if (issued == null || !issued[0].equals(adUnit) || (Long) issued[1] < System.currentTimeMillis()) {
            return new JSONObject().put("status", "ERROR").put("message", "handshake key not valid for " + adUnit);
        }
        List<String> unitAds = ads.get(adUnit);
        if (unitAds == null || unitAds.isEmpty()) {
            return null;
        }
        int n = served.merge(adUnit, 1, Integer::sum) - 1;
        String id = adUnit + "/" + (n % unitAds.size());
        return new JSONObject().put("status", "OK").put("html", unitAds.get(n % unitAds.size()))
                .put("callbacks", new JSONObject()
                        .put("impressionUrls", new JSONArray().put(base + "track/impression/" + id))
                        .put("clickUrls", new JSONArray().put(base + "track/click/" + id)));
    }
}
