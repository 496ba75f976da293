// Part of the stand-in for the app's PHP backend, which cannot be had (see StubServer).
package stubserver;

import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store.Dialog;
import stubserver.Store.Msg;
import stubserver.Store.User;

/**
 * Endpoints of private chat: dialogs between two members, their messages (text and pictures) with read state,
 * the free-conversation counter of non-VIP members and the push request of a new message.
 */
final class ChatApi {
    void into(Map<String, StubServer.Api> m) {
        m.put("trigger_dialog_id", r -> {
            Dialog d = r.st.dialogOf(r.me().id, r.st.user(r.p("chat_id")).id);
            return Req.ok(Req.row("dialogId", d == null ? "0" : d.id));
        });
        m.put("create_dialog_id", r -> {
            String id = r.p("dialog_id").trim(), me = r.me().id, other = r.other("chat_id").id;
            if (!id.matches("[0-9a-z]{1,40}")) throw new Fail("ERROR_INVALID_DIALOG_ID");
            Dialog d = r.st.dialogOf(me, other), used = r.st.dialogs.get(r.st.aliases.getOrDefault(id, id));
            if (used != null && used != d) throw new Fail("ERROR_DIALOG_ID_USED");
            if (d == null) r.st.dialogs.put(id, new Dialog(id, me, other));
            else if (!d.id.equals(id)) r.st.aliases.put(id, d.id);
            return Req.ok();
        });
        m.put("send_private_message", r -> {
            String text = r.p("message").trim();
            if (text.isEmpty()) throw new Fail("ERROR_EMPTY_MSG_CONTENT");
            return send(r, new Msg(r.me().id, 0, text, ""));
        });
        m.put("send_private_message_image", r -> {
            mine(r);
            return send(r, new Msg(r.me().id, 1, "", r.image("image")));
        });
        m.put("show_message_from_dialog", r -> {
            User me = r.me();
            Dialog d = mine(r);
            if (d.msgs.isEmpty()) throw new Fail("ERROR_EMPTY_MSG_CONTENT");
            JSONArray a = new JSONArray();
            for (Msg x : d.msgs) {
                if (!x.sender.equals(me.id)) x.read = true;
                a.put(Req.row("message_time", x.time, "message_type", x.type, "sender", x.sender, "message", x.text,
                        "image_url", x.image, "profilpic", r.st.user(x.sender).get("profile_image")));
            }
            return Req.ok(a);
        });
        m.put("show_message_dialogs", r -> {
            User me = r.st.users.get(r.p("user_id"));
            List<Dialog> l = new ArrayList<>();
            int unread = 0;
            if (me != null)
                for (Dialog d : r.st.dialogs.values())
                    if (d.has(me.id) && !d.msgs.isEmpty() && !r.st.blocked(d.creator, d.receiver)) {
                        l.add(d);
                        if (unread(d, me.id) > 0) unread++;
                    }
            // Newest first, a page at a time; a page past the last dialog ends the list.
            JSONObject o = me == null ? Req.row("Error", "ERROR_USER_NOT_FOUND")
                    : r.page() > 1 && l.size() <= (r.page() - 1) * Store.PAGE ? Req.row("Error", "ERROR_NO_MORE_DIALOGS") : Req.ok(new JSONArray());
            l.sort(Comparator.comparingLong((Dialog d) -> -d.updatedMs));
            for (Dialog d : l.subList(Math.min(l.size(), (r.page() - 1) * Store.PAGE), Math.min(l.size(), r.page() * Store.PAGE))) {
                User u = r.st.user(d.other(me.id));
                Msg last = d.msgs.get(d.msgs.size() - 1);
                o.optJSONArray("Responsedata").put(Req.row("dialog_name", u.get("username"),
                        "latest_msg", last.text, "profile_picture", u.get("profile_image"), "last_updated_at", d.updatedMs,
                        "dialog_id", d.id, "mesage_unread", unread(d, me.id), "dialog_creator", d.creator,
                        "dialog_receiver", d.receiver, "is_online", u.online(), "latest_type", last.type));
            }
            return Req.put(o, "total_unread", String.valueOf(unread));
        });
        m.put("chat_limit_check", r -> Req.ok(Req.row("chat_limit", r.me().chats())));
        m.put("chat_limit_minus", r -> {
            User me = r.me();
            // Counts the latest conversation the sender opened that has no answer yet, once (requests may repeat).
            Dialog open = null;
            for (Dialog d : r.st.dialogs.values())
                if (d.has(me.id) && !d.msgs.isEmpty() && d.msgs.stream().allMatch(x -> x.sender.equals(me.id))
                        && (open == null || d.updatedMs >= open.updatedMs)) open = d;
            if (open == null) throw new Fail("ERROR_NO_OPEN_CONVERSATION");
            if (me.chatSpent.add(open.id)) me.chatLimit = Math.max(0, me.chats() - 1);
            return Req.ok(Req.row("chat_limit", me.chats()));
        });
        m.put("chat_push_noti", r -> {
            User me = r.me(), to = r.other("receiver_id");
            if (r.st.blocked(me.id, to.id)) throw new Fail("ERROR_BLOCKED");
            if (!to.noti.getOrDefault("conversation", "1").equals("0"))
                r.st.pushes.add(new String[]{to.id, me.id, r.p("message"), String.valueOf(Store.now())});
            return Req.ok();
        });
    }

    private static int unread(Dialog d, String me) {
        int n = 0;
        for (Msg x : d.msgs) if (!x.read && !x.sender.equals(me)) n++;
        return n;
    }

    /** The dialog named in dialog_id, if the sender takes part in it. */
    private static Dialog mine(Req r) {
        Dialog d = r.st.dialog(r.p("dialog_id"));
        if (!d.has(r.me().id)) throw new Fail("ERROR_NOT_IN_DIALOG");
        return d;
    }

    private static JSONObject send(Req r, Msg msg) {
        Dialog d = mine(r);
        if (r.st.blocked(d.creator, d.receiver)) throw new Fail("ERROR_BLOCKED");
        d.msgs.add(msg);
        d.updatedMs = System.currentTimeMillis();
        return Req.ok();
    }
}
