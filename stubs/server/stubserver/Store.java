// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

/**
 * The stub server's data, kept in memory: users with their profile, settings, credits and quiz answers, likes,
 * glances, blocks, dialogs and messages, dates, stored images, live rooms and vouchers. Callers hold the store's
 * lock (StubServer serialises every request on it).
 */
final class Store {
    /** Time zone of the calendar fields the app sends (dates, daily allowances): the machine's, as the app's. */
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final int PAGE = 20, DAILY_CHATS = 3, DAILY_VIDEOS = 5, ONLINE_SECONDS = 300;
    private static final SecureRandom RANDOM = new SecureRandom();

    String base = "";
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Edge> likes = new ArrayList<>(), glances = new ArrayList<>(), blocks = new ArrayList<>();
    final List<String[]> reports = new ArrayList<>();
    final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    /** Dialog ids the phone made for a pair that had a dialog already, to that dialog's id. */
    final Map<String, String> aliases = new HashMap<>();
    /** Push notifications waiting for delivery: receiver, sender, text, time. */
    final List<String[]> pushes = new ArrayList<>();
    final Map<String, DateRec> dates = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Voucher code to {credits, chat messages, VIP days}. */
    final Map<String, int[]> vouchers = new LinkedHashMap<>();
    final Set<String> orders = new HashSet<>();
    private int nextUser = 1, nextSeq = 1;

    /** One member: stored profile strings in p, the rest as typed fields. */
    static final class User {
        final String id;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> noti = new HashMap<>();
        final String[][] quiz = {new String[13], new String[12], new String[10], new String[9]};
        final List<String[]> history = new ArrayList<>();
        final List<Photo> photos = new ArrayList<>();
        final Set<String> favorites = new HashSet<>(), usedVouchers = new HashSet<>(), chatSpent = new HashSet<>();
        final List<double[]> ratings = new ArrayList<>();
        long registered = now(), lastSeen, vipExp, likersExp, visitorsExp;
        int credits, chatLimit = DAILY_CHATS, videoLeft = DAILY_VIDEOS;
        String chatDay = today(), videoDay = today(), dailyDay = "";

        User(String id) {
            this.id = id;
            for (String[] q : quiz) Arrays.fill(q, "0");
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean vip() {
            return vipExp > now();
        }

        boolean online() {
            return now() - lastSeen < ONLINE_SECONDS;
        }

        int chats() {
            if (!today().equals(chatDay)) {
                chatDay = today();
                chatLimit = Math.max(chatLimit, DAILY_CHATS);
            }
            return chatLimit;
        }

        int videos() {
            if (!today().equals(videoDay)) {
                videoDay = today();
                videoLeft = DAILY_VIDEOS;
            }
            return videoLeft;
        }

        /** Age in years from the stored birthdate, 0 when unknown. */
        int age() {
            int[] d = Req.ints(get("birthdate"));
            if (d.length < 3) return 0;
            int y = d[0] > 31 ? d[0] : d[2], m = d[0] > 31 ? d[1] : d[0], day = d[0] > 31 ? d[2] : d[1];
            try {
                return Math.max(0, java.time.Period.between(LocalDate.of(y, m, day), LocalDate.now(ZONE)).getYears());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        double lat(boolean search) {
            return Req.dbl(get(search && !get("search_lat").isEmpty() ? "search_lat" : "latitude"));
        }

        double lng(boolean search) {
            return Req.dbl(get(search && !get("search_long").isEmpty() ? "search_long" : "longitude"));
        }

        boolean located(boolean search) {
            return lat(search) != 0 || lng(search) != 0;
        }

        String city() {
            return get("hometown").isEmpty() ? get("home_town") : get("hometown");
        }

        /** Adds a credit ledger row and changes the balance. */
        void credit(int amount, String type, String image) {
            credits += amount;
            history.add(new String[]{String.valueOf(amount), String.valueOf(now()), type, image});
        }
    }

    /** A like, glance or block from one user to another. */
    static final class Edge {
        final String from, to;
        long time = now();
        boolean unlocked;

        Edge(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A stored image: a gallery or date photo. */
    static final class Photo {
        final String id, owner, url;

        Photo(String id, String owner, String url) {
            this.id = id;
            this.owner = owner;
            this.url = url;
        }
    }

    static final class Dialog {
        final String id, creator, receiver;
        final List<Msg> msgs = new ArrayList<>();
        long updatedMs = System.currentTimeMillis();

        Dialog(String id, String creator, String receiver) {
            this.id = id;
            this.creator = creator;
            this.receiver = receiver;
        }

        String other(String me) {
            return me.equals(creator) ? receiver : creator;
        }

        boolean has(String u) {
            return u.equals(creator) || u.equals(receiver);
        }
    }

    static final class Msg {
        final String sender, text, image;
        final int type;
        final long time = now();
        boolean read;

        Msg(String sender, int type, String text, String image) {
            this.sender = sender;
            this.type = type;
            this.text = text;
            this.image = image;
        }
    }

    /** A date: the invitation and the steps that follow it. state 0 pending, 1 accepted, 2 declined. */
    static final class DateRec {
        final String id, inviter, invited;
        String place = "", timeText = "", proposalUser = "0", mapUser = "0", mapPlace = "", mapLat = "", mapLng = "";
        long inviteTs, sendTime = now(), started;
        int state;
        boolean dateAccepted, mapAccepted, inviterPause, invitedPause;
        final Set<String> cancelled = new HashSet<>();
        /** Who rated the date, to the score he gave (the mean of his three ratings, as "%.1f"). */
        final Map<String, String> rated = new HashMap<>();
        final List<Photo> photos = new ArrayList<>();

        DateRec(String id, String inviter, String invited) {
            this.id = id;
            this.inviter = inviter;
            this.invited = invited;
        }

        boolean has(String u) {
            return u.equals(inviter) || u.equals(invited);
        }

        String other(String me) {
            return me.equals(inviter) ? invited : inviter;
        }

        /** Past: its time has come, or a member has rated it or said it did not take place. */
        boolean past() {
            return inviteTs <= now() || !rated.isEmpty() || !cancelled.isEmpty();
        }
    }

    /** A live room, registered under its secret key, with its chat. */
    static final class Room {
        final String key;
        String owner;
        boolean live;
        final Set<String> viewers = new HashSet<>();
        final List<String[]> chat = new ArrayList<>();

        Room(String key, String owner) {
            this.key = key;
            this.owner = owner;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now(ZONE).toString();
    }

    static String random(int n) {
        String abc = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    User newUser() {
        User u = new User(String.valueOf(nextUser++));
        users.put(u.id, u);
        return u;
    }

    String seq() {
        return String.valueOf(nextSeq++);
    }

    /** Keeps the bytes and answers their absolute URL on this server. */
    String putImage(byte[] jpeg) {
        String id = seq() + Store.random(8);
        images.put(id, jpeg);
        return base + "images/" + id + ".jpg";
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail("ERROR_USER_NOT_FOUND");
        return u;
    }

    boolean blocked(String a, String b) {
        for (Edge e : blocks) if (e.from.equals(a) && e.to.equals(b) || e.from.equals(b) && e.to.equals(a)) return true;
        return false;
    }

    Edge edge(List<Edge> list, String from, String to) {
        for (Edge e : list) if (e.from.equals(from) && e.to.equals(to)) return e;
        return null;
    }

    boolean mutual(String a, String b) {
        return edge(likes, a, b) != null && edge(likes, b, a) != null;
    }

    Dialog dialog(String id) {
        Dialog d = dialogs.get(aliases.getOrDefault(id, id));
        if (d == null) throw new Fail("ERROR_DIALOG_NOT_FOUND");
        return d;
    }

    Dialog dialogOf(String a, String b) {
        for (Dialog d : dialogs.values()) if (d.has(a) && d.has(b) && !a.equals(b)) return d;
        return null;
    }

    /** The pair's dialog, made on the server side when there is none yet. */
    Dialog dialogFor(String a, String b) {
        Dialog d = dialogOf(a, b);
        if (d == null) {
            d = new Dialog(random(20), a, b);
            dialogs.put(d.id, d);
        }
        return d;
    }

    /** Km between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    /** Quiz compatibility of two users in percent: answers alike among questions both answered, 0 if none. */
    static int match(User a, User b) {
        int both = 0, same = 0;
        for (int q = 0; q < 4; q++)
            for (int i = 2; i < a.quiz[q].length; i++) {
                if (a.quiz[q][i].equals("0") || b.quiz[q][i].equals("0")) continue;
                both++;
                if (a.quiz[q][i].equals(b.quiz[q][i])) same++;
            }
        return both == 0 ? 0 : same * 100 / both;
    }
}
