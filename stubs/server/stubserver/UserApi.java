// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.util.Map;
import org.json.JSONObject;
import stubserver.Store.User;

/**
 * Endpoints of the member's own account: sign-up and login (register_user), the profile and its edits, photos,
 * verification, privacy and notification settings, quizzes.
 */
final class UserApi {
    /** Question keys of each quiz: response_quest_2 up to this number. */
    private static final String[] QUIZ = {"one", "two", "third", "four"};

    /** Profile strings a new member starts with. */
    private static final String[] DEFAULTS = {"birthdate", "", "gender", "0", "orientation", "1", "interests", "1",
            "relationship", "0", "looking_gender", "3", "looking_age_start", "18", "looking_age_end", "99",
            "appea_height", "0", "appea_body", "0", "children", "0", "smoker", "0", "living", "0", "religious", "0",
            "education", "", "profession", "", "job_desc", "", "languages", "", "about_me", "", "verify", "0",
            "profile_image", "", "hometown", "", "latitude", "0", "longitude", "0", "home_town", "",
            "search_home", "", "search_lat", "", "search_long", "", "device_id_android", "", "f_social_id", "",
            "email", "", "password", "", "location_tracking", "1", "activate_radar", "0", "ghost_mode", "0",
            "high_profile", "0", "ads_personal", "1", "mopub_location", "1"};

    void into(Map<String, StubServer.Api> m) {
        m.put("register_user", this::register);
        m.put("show_profile", r -> Req.ok(profile(r.st, r.me())));
        m.put("update_username", r -> {
            String n = r.p("username").trim();
            if (n.length() < 4 || n.length() > 25) throw new Fail("The username must have 4 to 25 characters");
            return set(r, "username", n);
        });
        m.put("update_email", r -> {
            String e = r.p("email").trim();
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("This e-mail address is not valid");
            for (User u : r.st.users.values())
                if (u != r.me() && u.get("email").equalsIgnoreCase(e)) throw new Fail("This e-mail address is already used");
            return set(r, "email", e);
        });
        m.put("update_password", r -> {
            if (!r.p("old_password").equals(r.me().get("password"))) throw new Fail("The current password is not correct");
            if (r.p("password").length() < 8) throw new Fail("The password must have at least 8 characters");
            return set(r, "password", r.p("password"));
        });
        m.put("update_about_me", r -> {
            set(r, "about_me", r.p("about_me"));
            return Req.ok(Req.row("about_me", r.me().get("about_me")));
        });
        m.put("update_appea_height", r -> set(r, "appea_height", number(r, "appea_height")));
        m.put("update_appea_body", r -> set(r, "appea_body", number(r, "appea_body")));
        m.put("update_children", r -> code(r, "children", 0, 3));
        m.put("update_religious", r -> code(r, "religious", 0, 10));
        m.put("update_relationship", r -> code(r, "relationship", 1, 4));
        m.put("update_interests", r -> code(r, "interests", 1, 4));
        m.put("update_looking_gender", r -> code(r, "looking_gender", 1, 3));
        m.put("update_looking_age", r -> {
            int a = Integer.parseInt(number(r, "looking_age_start")), b = Integer.parseInt(number(r, "looking_age_end"));
            set(r, "looking_age_start", String.valueOf(Math.min(a, b)));
            return set(r, "looking_age_end", String.valueOf(Math.max(a, b)));
        });
        m.put("update_languages", r -> set(r, "languages", r.p("languages")));
        m.put("update_hometown", r -> {
            set(r, "home_lat", r.p("latitude"));
            set(r, "home_lng", r.p("longitude"));
            return set(r, "home_town", r.p("hometown"));
        });
        m.put("update_user_location", r -> {
            set(r, "latitude", String.valueOf(Req.dbl(r.p("latitude"))));
            set(r, "longitude", String.valueOf(Req.dbl(r.p("longitude"))));
            return set(r, "hometown", r.p("tempcity"));
        });
        m.put("update_cities_search", r -> {
            set(r, "search_lat", String.valueOf(Req.dbl(r.p("latitude"))));
            set(r, "search_long", String.valueOf(Req.dbl(r.p("longitude"))));
            return set(r, "search_home", r.p("hometown"));
        });
        m.put("update_missing_info", this::missingInfo);
        m.put("update_device_token", r -> set(r, "device_id_android", r.p("device_id")));
        m.put("update_profile_photo", r -> {
            User u = r.me();
            String url = r.image("profile_image");
            u.photos.add(0, new Store.Photo(r.st.seq(), u.id, url));
            u.p.put("profile_image", url);
            return Req.ok(Req.row("profile_image", url));
        });
        m.put("image_upload_verify", r -> {
            User u = r.me();
            u.p.put("verify_image", r.image("verify_image"));
            u.p.put("verify", "-1");
            return Req.ok();
        });
        m.put("show_images", r -> {
            User u = r.me();
            if (u.photos.isEmpty()) throw new Fail("ERROR_NO_PHOTO_LOADED");
            return Req.ok(r.page(u.photos, f -> Req.row("image_id", f.id, "images", f.url, "user_id", f.owner)));
        });
        m.put("privacy_get", r -> Req.ok(privacy(r.me())));
        m.put("privacy_config", this::privacyConfig);
        m.put("notification_get", r -> {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"conversation", "matches", "likes", "glances", "offer", "dating"})
                Req.put(o, k, r.me().noti.getOrDefault(k, "1"));
            return Req.ok(o);
        });
        m.put("noti_config", r -> {
            String k = Map.of("EDT_MESSAGES", "conversation", "EDT_MATCHED", "matches", "EDT_LIKES", "likes",
                    "EDT_GLANCES", "glances", "EDT_OFFER", "offer", "EDT_DATING", "dating").get(r.p("action"));
            if (k == null) throw new Fail("ERROR_UNKNOWN_ACTION");
            if (!r.code("status", "0", "1")) throw new Fail("ERROR_INVALID_STATUS");
            r.me().noti.put(k, r.p("status").trim());
            return Req.ok();
        });
        for (int q = 0; q < 4; q++) {
            final int quiz = q;
            m.put("quiz_" + QUIZ[q] + "_get", r -> {
                String[] a = r.me().quiz[quiz];
                JSONObject o = new JSONObject();
                for (int i = 2; i < a.length; i++) Req.put(o, "response_quest_" + i, a[i]);
                return Req.ok(o);
            });
            m.put("quiz_" + QUIZ[q], r -> {
                String[] a = r.me().quiz[quiz];
                // "0" is an untouched question: the stored answer stays.
                for (int i = 2; i < a.length; i++) {
                    String v = r.p("response_quest_" + i).trim();
                    if (v.matches("[1-3]")) a[i] = v;
                }
                return Req.ok();
            });
        }
        m.put("send_personal_data", r -> {
            User u = r.me();
            if (u.get("email").isEmpty()) throw new Fail("No e-mail address is set on this account");
            // No mail goes out from here: the export is kept for the address on file.
            u.p.put("export_sent", String.valueOf(Store.now()));
            return Req.ok(profile(r.st, u));
        });
    }

    /** Login or sign-up: an existing Facebook id (or e-mail) answers its member, otherwise a new one is made. */
    private JSONObject register(Req r) {
        String social = r.p("f_social_id").trim(), mail = r.p("email").trim();
        User u = null;
        for (User x : r.st.users.values()) if (!social.isEmpty() && social.equals(x.get("f_social_id"))) u = x;
        if (u == null && !mail.isEmpty())
            for (User x : r.st.users.values())
                if (mail.equalsIgnoreCase(x.get("email"))) {
                    if (social.isEmpty() && !r.p("password").equals(x.get("password")))
                        throw new Fail("This e-mail address is already registered");
                    if (x.get("f_social_id").isEmpty()) x.p.put("f_social_id", social);
                    u = x;
                }
        if (u == null) {
            if (r.p("username").trim().isEmpty()) throw new Fail("Please enter a username");
            u = r.st.newUser();
            for (int i = 0; i < DEFAULTS.length; i += 2) u.p.put(DEFAULTS[i], DEFAULTS[i + 1]);
            for (String k : new String[]{"username", "birthdate", "profile_image", "email", "password", "f_social_id", "device_id_android"})
                u.p.put(k, r.p(k).trim());
            for (String[] k : new String[][]{{"gender", "0", "1", "2"}, {"orientation", "1", "2", "3"}, {"interests", "1", "2", "3", "4"}})
                if (r.code(k[0], java.util.Arrays.copyOfRange(k, 1, k.length))) u.p.put(k[0], r.p(k[0]).trim());
            u.p.put("home_town", r.p("hometown").trim());
            u.p.put("hometown", r.p("hometown").trim());
            u.p.put("latitude", String.valueOf(Req.dbl(r.p("latitude"))));
            u.p.put("longitude", String.valueOf(Req.dbl(r.p("longitude"))));
            u.p.put("secret_key", Store.random(32));
            u.p.put("verify_key", Store.random(6).toUpperCase());
            u.lastSeen = Store.now();
        }
        return Req.ok(Req.row("user_id", u.id, "secret_key", u.get("secret_key"), "hometown", u.get("hometown"),
                "latitude", u.get("latitude"), "longitude", u.get("longitude")));
    }

    /** The whole profile object that show_profile answers, without the password (update_password checks it). */
    static JSONObject profile(Store st, User u) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> e : u.p.entrySet()) Req.put(o, e.getKey(), e.getValue());
        double score = 0;
        for (double[] x : u.ratings) score += x[0] / 3;
        String[] start = {"quizOneStart", "quizTwoStart", "quizThreeStart", "quizFourStart"};
        for (int q = 0; q < 4; q++) Req.put(o, start[q], String.join("", u.quiz[q]).matches("0*") ? "0" : "1");
        for (String k : new String[]{"home_lat", "home_lng", "verify_image", "export_sent", "secret_key", "password"}) o.remove(k);
        Object[] kv = {"user_id", u.id, "age", u.age(), "online", u.online() ? "1" : "0",
                "real_hometown", u.get("home_town").isEmpty() ? u.get("hometown") : u.get("home_town"),
                "vip", u.vip() ? "1" : "0", "free_vip", u.vip() ? "1" : "0", "vip_expiration", u.vipExp,
                "register_date", u.registered, "feature_likes", u.likersExp > Store.now() ? "1" : "0",
                "feature_visit", u.visitorsExp > Store.now() ? "1" : "0", "rewarded_video_left", u.videos(),
                "total_score_done", u.ratings.size(),
                "total_score_date", u.ratings.isEmpty() ? "0" : String.format(java.util.Locale.ROOT, "%.1f", score / u.ratings.size())};
        for (int i = 0; i < kv.length; i += 2) Req.put(o, (String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    private static JSONObject privacy(User u) {
        return Req.row("location_tracking", u.get("location_tracking"), "activate_radar", u.get("activate_radar"),
                "ghost_mode", u.get("ghost_mode"), "high_profile", u.get("high_profile"),
                "ads_personal", u.get("ads_personal"), "ads_location", u.get("mopub_location"));
    }

    private JSONObject privacyConfig(Req r) {
        String k = Map.of("EDT_RADAR", "activate_radar", "EDT_ADS_ONE", "ads_personal", "EDT_ADS_TWO", "mopub_location",
                "EDT_LOCATION", "location_tracking", "EDT_GHOST_MODE", "ghost_mode", "EDT_HIGH_PROFIL", "high_profile").get(r.p("action"));
        if (k == null) throw new Fail("ERROR_UNKNOWN_ACTION");
        if (!r.code("status", "0", "1")) throw new Fail("ERROR_INVALID_STATUS");
        User u = r.me();
        if (r.p("status").trim().equals("1") && (k.equals("ghost_mode") || k.equals("high_profile")) && !u.vip())
            throw new Fail("ERROR_VIP_ONLY");
        u.p.put(k, r.p("status").trim());
        return Req.ok(privacy(u));
    }

    private JSONObject missingInfo(Req r) {
        User u = r.me();
        if (r.code("gender", "1", "2")) u.p.put("gender", r.p("gender").trim());
        String old = u.get("birthdate");
        if (!r.p("birthdate").trim().isEmpty()) u.p.put("birthdate", r.p("birthdate").trim());
        if (u.age() == 0) u.p.put("birthdate", old);
        if (u.get("gender").equals("0") || u.age() == 0) throw new Fail("ERROR_MISSING_INFO");
        return Req.ok(Req.row("gender", u.get("gender"), "age", u.age(), "birthdate", u.get("birthdate")));
    }

    private static JSONObject set(Req r, String k, String v) {
        r.me().p.put(k, v);
        return Req.ok();
    }

    private static String number(Req r, String k) {
        if (!r.p(k).trim().matches("\\d{1,3}")) throw new Fail("ERROR_INVALID_VALUE");
        return String.valueOf(Integer.parseInt(r.p(k).trim()));
    }

    private static JSONObject code(Req r, String k, int min, int max) {
        int v = Integer.parseInt(number(r, k));
        if (v < min || v > max) throw new Fail("ERROR_INVALID_VALUE");
        return set(r, k, String.valueOf(v));
    }
}
