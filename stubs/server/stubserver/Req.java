// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.util.*;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to an endpoint: its form fields and the store, with helpers that read fields and build the
 * replies in the shape the app reads (every scalar a string).
 */
final class Req {
    final Store st;
    final Map<String, String> p;

    Req(Store st, Map<String, String> p) {
        this.st = st;
        this.p = p;
    }

    /** The field's value, "" when absent. */
    String p(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** The sender (field user_id); an unknown id fails. */
    Store.User me() {
        return st.user(p("user_id"));
    }

    /** Another member named by a field; an unknown id or the sender himself fails. */
    Store.User other(String k) {
        Store.User u = st.user(p(k));
        if (u.id.equals(p("user_id"))) throw new Fail("ERROR_SAME_USER");
        return u;
    }

    int num(String k, int def) {
        int[] v = ints(p(k));
        return v.length == 0 ? def : v[0];
    }

    /** A positive whole amount; anything else fails. */
    int amount(String k) {
        String v = p(k).trim();
        if (!v.matches("\\d{1,7}") || Integer.parseInt(v) <= 0) throw new Fail("ERROR_INVALID_AMOUNT");
        return Integer.parseInt(v);
    }

    int page() {
        return Math.max(1, num("number", 1));
    }

    /** Whether the field holds one of the given codes. */
    boolean code(String k, String... codes) {
        return Arrays.asList(codes).contains(p(k).trim());
    }

    /** The runs of digits in a text, e.g. "3/7/1990" gives 3, 7, 1990. */
    static int[] ints(String s) {
        return Arrays.stream(s.split("\\D+")).filter(x -> !x.isEmpty() && x.length() < 10).mapToInt(Integer::parseInt).toArray();
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JSONObject ok(Object data) {
        return put(row("Error", "None"), "Responsedata", data);
    }

    /** JSONObject.put without the checked exception of Android's org.json. */
    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok() {
        return ok(new JSONObject());
    }

    /** An object from key, value pairs; values other than booleans become strings, never null. */
    static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2)
            put(o, (String) kv[i], kv[i + 1] instanceof Boolean ? kv[i + 1] : String.valueOf(kv[i + 1] == null ? "" : kv[i + 1]));
        return o;
    }

    /** The page of a list asked for in "number" (past the end: an empty array). */
    <T> JSONArray page(List<T> all, Function<T, JSONObject> f) {
        JSONArray a = new JSONArray();
        for (int i = (page() - 1) * Store.PAGE; i < Math.min(all.size(), page() * Store.PAGE); i++) a.put(f.apply(all.get(i)));
        return a;
    }

    /** Decodes a Base64 image field (line breaks allowed) and stores it; answers its URL. */
    String image(String k) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(p(k));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        if (b.length == 0) throw new Fail("ERROR_NO_IMAGE");
        return st.putImage(b);
    }
}
