// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.JSONObject;
import stubserver.Store.User;

/**
 * Endpoints of credits, VIP and paid features: the balance and its history, the daily and rewarded-video
 * credits, purchases (trusted as sent, each order counted once), spending, and vouchers.
 */
final class CreditApi {
    private static final int DAILY_CREDIT = 5, MAX_VIDEO_CREDIT = 100;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(Store.ZONE);

    void into(Map<String, StubServer.Api> m) {
        m.put("daily_credit_total", r -> Req.ok(Req.row("total daily credit", r.me().credits)));
        m.put("daily_login_credit_add", r -> {
            User u = r.me();
            if (u.dailyDay.equals(Store.today())) throw new Fail("ERROR_ALREADY_CLAIMED");
            u.dailyDay = Store.today();
            u.credit(DAILY_CREDIT, "Daily login credit", "");
            return balance(u);
        });
        m.put("add_credit_from_video", r -> {
            User u = r.me();
            int n = r.amount("credit");
            if (u.videos() == 0) throw new Fail("ERROR_NO_VIDEO_LEFT");
            u.videoLeft--;
            u.credit(Math.min(n, MAX_VIDEO_CREDIT), "Rewarded video", "");
            return Req.ok(Req.row("daily_login_credit", u.credits, "rewarded_video_left", u.videos()));
        });
        m.put("plus_credit", r -> {
            User u = r.me();
            int n = r.amount("credit");
            if (order(r)) u.credit(n, r.p("type").isEmpty() ? "Purchased Credit" : r.p("type"), "");
            return balance(u);
        });
        m.put("minus_credit", this::spend);
        m.put("minus_credit_all", this::spend);
        m.put("credit_history", r -> {
            User u = r.me();
            List<String[]> l = new ArrayList<>(u.history);
            Collections.reverse(l);
            return Req.ok(r.page(l, h -> Req.row("user_id", u.id, "daily_login_credit", h[0],
                    "date", DATE.format(Instant.ofEpochSecond(Long.parseLong(h[1]))), "type", h[2], "image", h[3], "total_credit", u.credits)));
        });
        m.put("update_vip", r -> {
            User u = r.me();
            int days = r.amount("days");
            if (order(r)) u.vipExp = Math.max(Store.now(), u.vipExp) + days * 86400L;
            return Req.ok(Req.row("vip_expiration", u.vipExp));
        });
        m.put("update_feature_likers", r -> {
            User u = r.me();
            int days = r.amount("days");
            if (order(r)) u.likersExp = Math.max(Store.now(), u.likersExp) + days * 86400L;
            return Req.ok();
        });
        m.put("update_feature_visitors", r -> {
            User u = r.me();
            int days = r.amount("days");
            if (order(r)) u.visitorsExp = Math.max(Store.now(), u.visitorsExp) + days * 86400L;
            return Req.ok();
        });
        m.put("voucher", r -> {
            int[] v = voucher(r);
            List<String> parts = new ArrayList<>();
            if (v[0] > 0) parts.add(v[0] + " credits");
            if (v[1] > 0) parts.add(v[1] + " chat messages");
            if (v[2] > 0) parts.add(v[2] + " days of VIP");
            return Req.ok(Req.row("message", "valid", "explain", "This voucher gives you " + String.join(", ", parts) + "."));
        });
        m.put("voucher_apply", r -> {
            int[] v = voucher(r);
            User u = r.me();
            u.usedVouchers.add(r.p("voucher_code").trim().toUpperCase());
            if (v[0] > 0) u.credit(v[0], "Voucher", "");
            u.chatLimit = u.chats() + v[1];
            if (v[2] > 0) u.vipExp = Math.max(Store.now(), u.vipExp) + v[2] * 86400L;
            return Req.ok(Req.row("message", "valid", "daily_login_credit", u.credits, "chat_limit", u.chats(),
                    "vip_expiration", u.vipExp, "is_vip", u.vip() ? "1" : "0"));
        });
    }

    private static JSONObject balance(User u) {
        return Req.ok(Req.row("daily_login_credit", u.credits));
    }

    private JSONObject spend(Req r) {
        User u = r.me();
        int n = r.amount("credit");
        if (u.credits < n) throw new Fail("ERROR_NOT_ENOUGH_CREDIT");
        u.credit(-n, r.p("type"), r.p("gift_picture"));
        return balance(u);
    }

    /** Whether the purchase's order is new (a repeated request answers without counting it twice). */
    private static boolean order(Req r) {
        if (r.p("orderId").trim().isEmpty() || r.p("purchaseToken").trim().isEmpty()) throw new Fail("ERROR_NO_ORDER");
        return r.st.orders.add(r.p("orderId").trim());
    }

    /** The benefits of the code sent, if it exists and the sender has not used it. */
    private static int[] voucher(Req r) {
        String code = r.p("voucher_code").trim().toUpperCase();
        int[] v = r.st.vouchers.get(code);
        if (v == null) throw new Fail("This voucher code is not valid");
        if (r.me().usedVouchers.contains(code)) throw new Fail("You have already used this voucher code");
        return v;
    }
}
