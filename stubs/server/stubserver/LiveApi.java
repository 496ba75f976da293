// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store.Room;
import stubserver.Store.User;

/**
 * Endpoints of live rooms: the lists of rooms on air and live_video_actions.php, whose actions all carry
 * room_key_id (the room's secret key, made on the broadcaster's phone):
 * START_LIVE (the sender goes on air in that room), STOP_LIVE, JOIN_LIVE and LEAVE_LIVE (a viewer comes or goes),
 * ADD_CHAT_MESSAGE (mesage_comment, mesage_type, gift_picture), SHOW_CHAT_MESSAGES (the room's chat after
 * message_id last_id, oldest first), ADD_FAVORITE and REMOVE_FAVORITE (the room's broadcaster), SHOW_GIFTS (the
 * gift catalogue, each gift's picture a solid-colour PNG served at url() + "images/gift_<id>.png").
 */
final class LiveApi {
    /** The gifts: id, name, price in credits, colour of the picture (RGB). */
    private static final String[][] GIFTS = {{"1", "Rose", "5", "e0245e"}, {"2", "Heart", "10", "ff4f81"},
            {"3", "Chocolate", "15", "7b3f00"}, {"4", "Teddy bear", "20", "c68e17"}, {"5", "Cocktail", "25", "ff9f1c"},
            {"6", "Perfume", "40", "b07cc6"}, {"7", "Ring", "60", "f5d442"}, {"8", "Diamond", "100", "5bc0eb"},
            {"9", "Crown", "150", "ffd700"}, {"10", "Rocket", "250", "2e86de"}};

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
            case "SHOW_GIFTS":
                JSONArray g = new JSONArray();
                for (String[] f : GIFTS) {
                    r.st.images.computeIfAbsent("gift_" + f[0] + ".png", k -> png(Integer.parseInt(f[3], 16)));
                    g.put(Req.row("id", f[0], "gift_name", f[1], "price", f[2], "picture", r.st.base + "images/gift_" + f[0] + ".png"));
                }
                return Req.ok(g);
            default:
                throw new Fail("ERROR_UNKNOWN_ACTION");
        }
    }

    /** A 64 x 64 PNG of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
