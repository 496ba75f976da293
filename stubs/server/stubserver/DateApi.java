// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.time.LocalDateTime;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store.DateRec;
import stubserver.Store.User;

/**
 * Endpoints of dates: invitations and their answers, the steps of an accepted date (time proposal, place
 * proposal, photos), each side's pause, the lists of upcoming and past dates, and the rating afterwards. Calendar fields are read in Store.ZONE.
 */
final class DateApi {
    void into(Map<String, StubServer.Api> m) {
        m.put("send_invitation", r -> {
            User me = r.me(), u = r.other("u_id");
            if (r.st.blocked(me.id, u.id)) throw new Fail("You cannot invite this member");
            if (r.p("input_place").trim().isEmpty()) throw new Fail("Please choose a place");
            long ts = epoch(r);
            DateRec d = new DateRec(r.st.seq(), me.id, u.id);
            d.place = r.p("input_place").trim();
            d.timeText = r.p("input_time").trim();
            d.inviteTs = ts;
            r.st.dates.put(d.id, d);
            return Req.ok(Req.row("date_id", d.id));
        });
        m.put("send_invitation_counter", r -> {
            DateRec d = date(r);
            if (!d.invited.equals(r.me().id) || !d.inviter.equals(r.p("u_id"))) throw new Fail("ERROR_NOT_INVITED");
            if (d.state == 2) throw new Fail("ERROR_DATE_DECLINED");
            // Another time from the invited member accepts the invitation and proposes that time.
            d.inviteTs = epoch(r);
            if (!r.p("input_time").trim().isEmpty()) d.timeText = r.p("input_time").trim();
            d.state = 1;
            d.proposalUser = d.invited;
            d.dateAccepted = false;
            return Req.ok();
        });
        m.put("send_invitation_get", r -> {
            User me = r.me();
            List<DateRec> l = new ArrayList<>();
            for (DateRec d : r.st.dates.values())
                if (d.invited.equals(me.id) && d.state != 2 && !r.st.blocked(me.id, d.inviter)) l.add(0, d);
            return Req.ok(r.page(l, d -> row(r, d, "isDeclined", d.state == 1 ? "1" : "0", "registered", "1")));
        });
        m.put("date_send_get", r -> {
            List<DateRec> l = accepted(r, false);
            l.sort(Comparator.comparingLong(d -> d.inviteTs));
            return Req.ok(r.page(l, d -> row(r, d, "isDeclined", "1", "registered", "1")));
        });
        m.put("date_rate_get", r -> {
            String me = r.me().id;
            List<DateRec> l = accepted(r, true);
            l.sort(Comparator.comparingLong(d -> -d.inviteTs));
            return Req.ok(r.page(l, d -> {
                boolean off = d.cancelled.contains(d.other(me));
                return row(r, d, "isDeclined", off ? "-1" : "1", "cancelled_by", off ? r.st.user(d.other(me)).get("username") : "",
                        "rate_cancel", flag(d.cancelled.contains(me)), "final_score", d.rated.getOrDefault(me, "0"));
            }));
        });
        m.put("invitation_actions_handler", r -> {
            DateRec d = date(r);
            if (!d.invited.equals(r.me().id)) throw new Fail("ERROR_NOT_INVITED");
            if (r.p("action").equals("accept")) {
                if (d.state == 2) throw new Fail("ERROR_DATE_DECLINED");
                d.state = 1;
                if (d.proposalUser.equals("0")) d.proposalUser = d.inviter;
            } else if (r.p("action").equals("decline")) d.state = 2;
            else throw new Fail("ERROR_UNKNOWN_ACTION");
            return Req.ok();
        });
        m.put("get_date_information", r -> {
            DateRec d = pair(r, "dater_id");
            User u = r.st.user(r.p("dater_id"));
            boolean invited = d.invited.equals(r.me().id);
            return Req.ok(Req.row("profile_image", u.get("profile_image"), "username", u.get("username"),
                    "didPaused", flag(invited ? d.invitedPause : d.inviterPause), "ShowPausedTxt", flag(invited),
                    "inviter_pause", flag(d.inviterPause), "invited_pause", flag(d.invitedPause),
                    "date_accepted", flag(d.dateAccepted), "proposal_userid", d.proposalUser, "inviteDate", d.inviteTs,
                    "map_accepted", flag(d.mapAccepted), "map_userid", d.mapUser, "map_proposal", d.mapPlace));
        });
        m.put("update_date_actions", this::dateAction);
        m.put("change_date_status", r -> {
            String me = r.me().id, other = r.st.user(r.p("dater_id")).id;
            if (!r.code("status", "0", "1")) throw new Fail("ERROR_INVALID_STATUS");
            DateRec d = null;
            for (DateRec x : r.st.dates.values()) if (x.has(me) && x.has(other) && !me.equals(other) && x.state != 2) d = x;
            if (d == null) throw new Fail("ERROR_NO_DATE");
            boolean paused = r.p("status").trim().equals("1");
            if (d.inviter.equals(me)) d.inviterPause = paused;
            else d.invitedPause = paused;
            return Req.ok();
        });
        m.put("image_dating_upload", r -> {
            DateRec d = date(r);
            if (!d.has(r.me().id)) throw new Fail("ERROR_NOT_IN_DATE");
            d.photos.add(0, new Store.Photo(r.st.seq(), r.me().id, r.image("user_image")));
            return Req.ok();
        });
        m.put("show_dating_images", r -> {
            DateRec d = date(r);
            if (!d.has(r.me().id)) throw new Fail("ERROR_NOT_IN_DATE");
            if (d.photos.isEmpty()) throw new Fail("ERROR_NO_PHOTO_LOADED");
            return Req.ok(r.page(d.photos, f -> Req.row("image_id", f.id, "images", f.url, "user_id", f.owner)));
        });
        m.put("send_date_rate", r -> {
            DateRec d = pair(r, "u_id");
            String me = r.me().id;
            if (d.rated.containsKey(me) || d.cancelled.contains(me)) throw new Fail("ERROR_ALREADY_RATED");
            if (r.p("action").equals("DATE_CANCELLED")) d.cancelled.add(me);
            else if (r.p("action").equals("DATE_ONGOING")) {
                double[] x = {0, Req.dbl(r.p("rating_2")), Req.dbl(r.p("rating_3")), Req.dbl(r.p("rating_4"))};
                for (int i = 1; i < 4; i++) {
                    if (x[i] < 0 || x[i] > 5) throw new Fail("ERROR_INVALID_RATING");
                    x[0] += x[i];
                }
                r.st.user(r.p("u_id")).ratings.add(x);
                d.rated.put(me, String.format(Locale.ROOT, "%.1f", x[0] / 3));
            } else throw new Fail("ERROR_UNKNOWN_ACTION");
            return Req.ok();
        });
    }

    private JSONObject dateAction(Req r) {
        DateRec d = pair(r, "u_id");
        String me = r.me().id, a = r.p("actions");
        if (d.state != 1) throw new Fail("ERROR_DATE_NOT_ACCEPTED");
        if (d.inviterPause || d.invitedPause) throw new Fail("ERROR_DATE_PAUSED");
        switch (a) {
            case "START_DATE":
                if (d.started == 0) d.started = Store.now();
                break;
            case "DATE_PROPOSAL":
            case "MODIFY_PROPOSAL":
                d.inviteTs = epoch(r);
                d.proposalUser = me;
                d.dateAccepted = false;
                break;
            case "ACCEPT_PROPOSAL":
                if (d.proposalUser.equals("0") || d.proposalUser.equals(me)) throw new Fail("ERROR_NO_PROPOSAL_TO_ACCEPT");
                d.dateAccepted = true;
                break;
            case "MAP_PROPOSAL":
            case "MODIFY_MAP":
                if (!d.dateAccepted) throw new Fail("ERROR_DATE_NOT_ACCEPTED");
                if (r.p("place").trim().isEmpty()) throw new Fail("ERROR_NO_PLACE");
                d.mapPlace = r.p("place").trim();
                d.mapLat = r.p("latitude");
                d.mapLng = r.p("longitude");
                d.mapUser = me;
                d.mapAccepted = false;
                break;
            case "ACCEPT_MAP":
                if (d.mapUser.equals("0") || d.mapUser.equals(me)) throw new Fail("ERROR_NO_PROPOSAL_TO_ACCEPT");
                d.mapAccepted = true;
                break;
            default:
                throw new Fail("ERROR_UNKNOWN_ACTION");
        }
        return Req.ok();
    }

    /** The sender's accepted dates, past or upcoming, with members he has not blocked. */
    private static List<DateRec> accepted(Req r, boolean past) {
        String me = r.me().id;
        List<DateRec> l = new ArrayList<>();
        for (DateRec d : r.st.dates.values())
            if (d.has(me) && d.state == 1 && d.past() == past && !r.st.blocked(me, d.other(me))) l.add(d);
        return l;
    }

    /** A row of a date list: the other member's profile row, the date's fields and the given pairs. */
    private static JSONObject row(Req r, DateRec d, Object... kv) {
        JSONObject o = SocialApi.row(r.st, r.me(), d.other(r.me().id));
        List<Object> l = new ArrayList<>(List.of("date_id", d.id, "date_place", d.mapAccepted ? d.mapPlace : d.place,
                "date_time", d.timeText, "send_time", d.sendTime));
        l.addAll(Arrays.asList(kv));
        for (int i = 0; i < l.size(); i += 2) Req.put(o, (String) l.get(i), String.valueOf(l.get(i + 1)));
        return o;
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static DateRec date(Req r) {
        DateRec d = r.st.dates.get(r.p("date_id"));
        if (d == null) throw new Fail("ERROR_DATE_NOT_FOUND");
        return d;
    }

    /** The date of date_id, whose two members are the sender and the member in the given field. */
    private static DateRec pair(Req r, String other) {
        DateRec d = date(r);
        String me = r.me().id, u = r.p(other);
        if (me.equals(u) || !d.has(me) || !d.has(u)) throw new Fail("ERROR_NOT_IN_DATE");
        if (d.state == 2) throw new Fail("ERROR_DATE_DECLINED");
        return d;
    }

    /** Epoch seconds of the fields date, month, year, hour and min. */
    private static long epoch(Req r) {
        try {
            return LocalDateTime.of(r.num("year", 0), r.num("month", 0), r.num("date", 0), r.num("hour", 0), r.num("min", 0))
                    .atZone(Store.ZONE).toEpochSecond();
        } catch (RuntimeException e) {
            throw new Fail("The date is not valid");
        }
    }
}
