// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store.Edge;
import stubserver.Store.User;

/**
 * Endpoints between members: likes and glances with their lock state, matches, counters, reports and blocks,
 * and the people lists (radar by distance, match cards, the nearby grid). Blocked pairs never see each other;
 * ghost-mode members are left out of the people lists and leave no glances.
 */
final class SocialApi {
    void into(Map<String, StubServer.Api> m) {
        m.put("set_likes", r -> {
            User me = r.me(), u = r.other("liker_id");
            if (r.st.blocked(me.id, u.id)) throw new Fail("ERROR_BLOCKED");
            if (r.st.edge(r.st.likes, me.id, u.id) == null) r.st.likes.add(new Edge(me.id, u.id));
            boolean both = r.st.mutual(me.id, u.id);
            if (both) r.st.dialogFor(me.id, u.id);
            return Req.ok(Req.row("bothLiked", both ? "1" : "0"));
        });
        m.put("like_or_not", r -> Req.ok(Req.row("status", r.st.edge(r.st.likes, r.me().id, r.st.user(r.p("liker_id")).id) != null ? "1" : "0")));
        m.put("like_verify", r -> unlock(r, r.st.likes, "liker_id"));
        m.put("glance_verify", r -> unlock(r, r.st.glances, "glancer_id"));
        m.put("liked_me", r -> Req.ok(r.page(towards(r, r.st.likes), e -> Req.put(row(r.st, r.me(), e.from), "status", e.unlocked ? "1" : "0"))));
        m.put("glanced_me", r -> Req.ok(r.page(towards(r, r.st.glances), e -> Req.put(row(r.st, r.me(), e.from), "status", e.unlocked ? "1" : "0"))));
        m.put("likers", r -> Req.ok(r.page(towards(r, r.st.likes), e -> row(r.st, r.me(), e.from))));
        m.put("set_glances", r -> {
            User me = r.me(), u = r.other("glancer_id");
            if (me.get("ghost_mode").equals("1") || r.st.blocked(me.id, u.id)) return Req.ok();
            Edge e = r.st.edge(r.st.glances, me.id, u.id);
            if (e == null) r.st.glances.add(e = new Edge(me.id, u.id));
            e.time = Store.now();
            return Req.ok();
        });
        m.put("comfirmed_match", r -> {
            JSONArray a = new JSONArray();
            for (User u : matches(r)) {
                a.put(Req.row("user_id", u.id, "profile_image", u.get("profile_image"), "online", u.online() ? "1" : "0",
                        "gender", u.get("gender"), "username", u.get("username"), "did", r.st.dialogFor(r.me().id, u.id).id));
            }
            return Req.ok(a);
        });
        m.put("get_user_numbers", r -> Req.ok(Req.row("total_likes", towards(r, r.st.likes).size(),
                "total_visits", towards(r, r.st.glances).size(), "total_matched", matches(r).size())));
        m.put("block", r -> {
            User me = r.me(), u = r.st.users.get(r.p("blocker_id"));
            if (u == null) throw new Fail("This member does not exist");
            if (u == me) throw new Fail("You cannot report yourself");
            r.st.reports.add(new String[]{me.id, u.id, r.p("reason"), r.p("message"), String.valueOf(Store.now())});
            boolean block = r.p("block_state").trim().equals("1");
            if (block && r.st.edge(r.st.blocks, me.id, u.id) == null) r.st.blocks.add(new Edge(me.id, u.id));
            return Req.put(Req.ok(), "Msg", block ? "Report sent, the member is blocked" : "Report sent");
        });
        m.put("unblock", r -> {
            String me = r.me().id;
            r.st.blocks.removeIf(e -> e.from.equals(me) && e.to.equals(r.p("blocker_id")));
            return Req.ok();
        });
        m.put("block_list", r -> {
            List<Edge> l = new ArrayList<>();
            for (Edge e : r.st.blocks) if (e.from.equals(r.me().id)) l.add(0, e);
            if (l.isEmpty()) throw new Fail("ERROR_NO_BLOCKED");
            return Req.ok(r.page(l, e -> {
                User u = r.st.user(e.to);
                return Req.row("user_id", u.id, "username", u.get("username"), "image", u.get("profile_image"));
            }));
        });
        m.put("radar", this::radar);
        m.put("radar_2", r -> {
            User me = r.me();
            JSONArray a = new JSONArray();
            for (User u : people(r, me, r.num("distance", 50)))
                if (r.st.edge(r.st.likes, me.id, u.id) == null)
                    a.put(Req.row("user_id", u.id, "username", u.get("username"), "hometown", u.city(), "age", u.age(),
                            "gender", u.get("gender"), "profile_image", u.get("profile_image"), "interests", u.get("interests"),
                            "distance", distance(me, u), "did", r.st.dialogFor(me.id, u.id).id));
            if (a.length() == 0) throw new Fail("ERROR_CHANGE_FILTERS");
            return Req.ok(a);
        });
        m.put("user_show_us", r -> {
            User me = r.me();
            JSONObject o = Req.ok(r.page(people(r, me, 0), u -> Req.row("user_id", u.id, "username", u.get("username"),
                    "age", u.age(), "hometown", u.city(), "profile_image", u.get("profile_image"), "online", u.online() ? "1" : "0",
                    "gender", u.get("gender"), "verify", u.get("verify"),
                    "already_liked", r.st.edge(r.st.likes, me.id, u.id) != null ? "1" : "0",
                    "is_match", r.st.mutual(me.id, u.id) ? "1" : "0", "distance", distance(me, u),
                    "match_pircent", Store.match(me, u), "is_new_account", u.get("gender").equals("0") || u.age() == 0 ? "1" : "0")));
            // The radar screen needs a position to search from.
            return Req.put(o, "checkInside", me.located(true) ? "1" : "0");
        });
    }

    /** The row shape of the people lists (likes, glances, invitations). */
    static JSONObject row(Store st, User viewer, String id) {
        User u = st.user(id);
        return Req.row("user_id", u.id, "username", u.get("username"), "age", u.age(), "hometown", u.city(),
                "profile_image", u.get("profile_image"), "online", u.online() ? "1" : "0", "gender", u.get("gender"),
                "orientation", u.get("orientation"), "relationship", u.get("relationship"), "match_pircent", Store.match(viewer, u));
    }

    private JSONObject unlock(Req r, List<Edge> list, String key) {
        Edge e = r.st.edge(list, r.p(key), r.me().id);
        if (e == null) throw new Fail("ERROR_NOT_FOUND");
        e.unlocked = true;
        return Req.ok();
    }

    /** Likes or glances towards the sender, newest first, without blocked pairs. */
    private static List<Edge> towards(Req r, List<Edge> list) {
        List<Edge> l = new ArrayList<>();
        String me = r.me().id;
        for (Edge e : list) if (e.to.equals(me) && !r.st.blocked(me, e.from)) l.add(e);
        l.sort(Comparator.comparingLong((Edge e) -> -e.time));
        return l;
    }

    /** Members with a mutual like with the sender, newest match first. */
    private static List<User> matches(Req r) {
        String me = r.me().id;
        List<Edge> l = new ArrayList<>();
        for (Edge e : r.st.likes)
            if (e.from.equals(me) && r.st.mutual(me, e.to) && !r.st.blocked(me, e.to)) l.add(e);
        l.sort(Comparator.comparingLong((Edge e) -> -Math.max(e.time, r.st.edge(r.st.likes, e.to, me).time)));
        List<User> u = new ArrayList<>();
        for (Edge e : l) u.add(r.st.user(e.to));
        return u;
    }

    /** Whether u fits a looking_gender code (1 men, 2 women, 3 both) and the age range (unknown ages pass). */
    private static boolean fits(Req r, User u) {
        String g = r.p("gender").trim(), want = g.equals("1") ? "2" : g.equals("2") ? "1" : "";
        int age = u.age();
        return (want.isEmpty() || u.get("gender").equals(want))
                && (age == 0 || age >= r.num("looking_age_start", 18) && age <= r.num("looking_age_end", 99));
    }

    /** Others the sender may see in the people lists, within km of his search point (0: any), highlighted and nearest first. */
    private static List<User> people(Req r, User me, int km) {
        List<User> l = new ArrayList<>();
        for (User u : r.st.users.values())
            if (u != me && !r.st.blocked(me.id, u.id) && u.get("ghost_mode").equals("0") && fits(r, u)
                    && (km <= 0 || !me.located(true) || !u.located(false) || km(me, u) <= km)) l.add(u);
        l.sort(Comparator.comparing((User u) -> !u.get("high_profile").equals("1"))
                .thenComparingDouble(u -> me.located(true) && u.located(false) ? km(me, u) : Double.MAX_VALUE));
        return l;
    }

    private static double km(User me, User u) {
        return Store.km(me.lat(true), me.lng(true), u.lat(false), u.lng(false));
    }

    private static String distance(User me, User u) {
        return me.located(true) && u.located(false) ? Math.round(km(me, u)) + " km" : "";
    }

    /** Members around a point within the chosen radius who turned their radar on. */
    private JSONObject radar(Req r) {
        User me = r.me();
        double lat = Req.dbl(r.p("latitude")), lng = Req.dbl(r.p("longitude"));
        if (lat == 0 && lng == 0) {
            lat = me.lat(false);
            lng = me.lng(false);
        }
        if (lat == 0 && lng == 0) throw new Fail("Your position is unknown");
        int km = r.num("distance", 0) > 0 ? r.num("distance", 0) : 50;
        List<Object[]> l = new ArrayList<>();
        for (User u : r.st.users.values())
            if (u != me && !r.st.blocked(me.id, u.id) && u.get("ghost_mode").equals("0") && u.get("activate_radar").equals("1")
                    && u.located(false) && fits(r, u)) {
                double d = Store.km(lat, lng, u.lat(false), u.lng(false));
                if (d <= km) l.add(new Object[]{d, u});
            }
        l.sort(Comparator.comparingDouble(x -> (Double) x[0]));
        JSONArray a = new JSONArray();
        for (Object[] x : l) {
            User u = (User) x[1];
            String d = String.format(Locale.ROOT, "%.1f", (Double) x[0]);
            a.put(Req.row("profile_image", u.get("profile_image"), "age", u.age(), "username", u.get("username"), "user_id", u.id,
                    "gender", u.get("gender"), "distance", d, "distance2", d + " km", "hometown", u.city()));
        }
        return Req.ok(a);
    }
}
