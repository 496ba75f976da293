// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store.Room;
import stubserver.Store.User;

/**
 * Endpoints of live rooms: the lists of rooms on air and live_video_actions.php. Only its action
 * ADD_CHAT_MESSAGE is in the app's code; the live screen is missing, so the other actions are this server's own
 * choice, all with room_key_id (the room's secret key, made on the broadcaster's phone):
 * START_LIVE (the sender goes on air in that room), STOP_LIVE, JOIN_LIVE and LEAVE_LIVE (a viewer comes or goes),
 * ADD_CHAT_MESSAGE (mesage_comment, mesage_type, gift_picture), SHOW_CHAT_MESSAGES (the room's chat after
 * message_id last_id, oldest first), ADD_FAVORITE and REMOVE_FAVORITE (the room's broadcaster).
 */
final class LiveApi {
    void into(Map<String, StubServer.Api> m) {
        m.put("show_broadcasters", r -> {
            User me = r.me();
            String g = r.p("looking_gender").trim(), a = r.p("action");
            List<Room> l = onAir(r);
            if (g.equals("1") || g.equals("2")) l.removeIf(x -> !r.st.user(x.owner).get("gender").equals(g));
            if (a.equals("SHOW_FAVORITES")) l.removeIf(x -> !me.favorites.contains(x.owner));
            else if (a.equals("SHOW_NEARBY")) l.sort(Comparator.comparingDouble(x -> {
                User u = r.st.user(x.owner);
                return me.located(false) && u.located(false) ? Store.km(me.lat(false), me.lng(false), u.lat(false), u.lng(false)) : Double.MAX_VALUE;
            }));
            else if (!a.equals("SHOW_TRENDY")) throw new Fail("ERROR_UNKNOWN_ACTION");
            return Req.ok(r.page(l, x -> row(r, x)));
        });
        m.put("show_broadcasters_marquee", r -> {
            JSONArray a = new JSONArray();
            for (Room x : onAir(r)) if (a.length() < Store.PAGE) a.put(row(r, x));
            return Req.ok(a);
        });
        m.put("live_video_actions", this::action);
    }

    /** Rooms on air that the sender may see, most viewers first. */
    private static List<Room> onAir(Req r) {
        User me = r.me();
        List<Room> l = new ArrayList<>();
        for (Room x : r.st.rooms.values()) if (x.live && !x.owner.equals(me.id) && !r.st.blocked(me.id, x.owner)) l.add(x);
        l.sort(Comparator.comparingInt(x -> -x.viewers.size()));
        return l;
    }

    private static JSONObject row(Req r, Room x) {
        User u = r.st.user(x.owner);
        return Req.row("user_id", u.id, "room_name", u.get("username"), "city_name", u.city(), "lattitude", u.get("latitude"),
                "longitude", u.get("longitude"), "gender", u.get("gender"), "profil_picture", u.get("profile_image"),
                "user_age", u.age(), "secret_key", x.key, "is_favorites", r.me().favorites.contains(u.id) ? "1" : "0",
                "viewers", x.viewers.size());
    }

    private JSONObject action(Req r) {
        User me = r.me();
        String key = r.p("room_key_id").trim();
        if (key.isEmpty()) throw new Fail("ERROR_NO_ROOM");
        Room x = r.st.rooms.get(key);
        String a = r.p("actions");
        if (x == null && (a.equals("START_LIVE") || a.equals("ADD_CHAT_MESSAGE"))) r.st.rooms.put(key, x = new Room(key, null));
        if (x == null) throw new Fail("ERROR_NO_ROOM");
        switch (a) {
            case "START_LIVE":
                if (x.owner != null && !x.owner.equals(me.id)) throw new Fail("ERROR_NOT_YOUR_ROOM");
                for (Room o : r.st.rooms.values()) if (me.id.equals(o.owner)) o.live = false;
                x.owner = me.id;
                x.live = true;
                x.viewers.clear();
                return Req.ok(Req.row("secret_key", key));
            case "STOP_LIVE":
                if (!me.id.equals(x.owner)) throw new Fail("ERROR_NOT_YOUR_ROOM");
                x.live = false;
                x.viewers.clear();
                return Req.ok();
            case "JOIN_LIVE":
                if (!x.live) throw new Fail("ERROR_ROOM_CLOSED");
                if (!me.id.equals(x.owner)) x.viewers.add(me.id);
                return Req.ok(Req.row("viewers", x.viewers.size()));
            case "LEAVE_LIVE":
                x.viewers.remove(me.id);
                return Req.ok(Req.row("viewers", x.viewers.size()));
            case "ADD_CHAT_MESSAGE":
                if (r.p("mesage_comment").trim().isEmpty() && r.p("gift_picture").trim().isEmpty()) throw new Fail("ERROR_EMPTY_MSG_CONTENT");
                x.chat.add(new String[]{String.valueOf(x.chat.size() + 1), me.id, r.p("mesage_type").trim(), r.p("mesage_comment"),
                        r.p("gift_picture"), String.valueOf(Store.now())});
                return Req.ok();
            case "SHOW_CHAT_MESSAGES":
                JSONArray l = new JSONArray();
                for (String[] c : x.chat.subList(Math.min(x.chat.size(), Math.max(0, r.num("last_id", 0))), x.chat.size())) {
                    User u = r.st.user(c[1]);
                    l.put(Req.row("message_id", c[0], "user_id", c[1], "username", u.get("username"), "profile_image",
                            u.get("profile_image"), "mesage_type", c[2], "mesage_comment", c[3], "gift_picture", c[4], "time", c[5]));
                }
                return Req.ok(l);
            case "ADD_FAVORITE":
            case "REMOVE_FAVORITE":
                if (x.owner == null || x.owner.equals(me.id)) throw new Fail("ERROR_NO_ROOM");
                if (a.equals("ADD_FAVORITE")) me.favorites.add(x.owner);
                else me.favorites.remove(x.owner);
                return Req.ok(Req.row("is_favorites", a.equals("ADD_FAVORITE") ? "1" : "0"));
            default:
                throw new Fail("ERROR_UNKNOWN_ACTION");
        }
    }
}
