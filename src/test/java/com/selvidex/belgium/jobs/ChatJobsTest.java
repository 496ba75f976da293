/*
 * Runs the chat screens against the stub server, with the members and their likes, dialogs and
 * messages made by direct posts before the app signs in. Tests switch between members by closing
 * the open screens with closeScreens and signing the next member in on the same app. What the
 * screens show is read back as plain strings (rows, shown, badge) and compared with the server's
 * own lists (dialogs, messages). Screens opened through screen are kept in a list so closeScreens
 * can take them through pause, stop and destroy, and it also resets the static chat state and the
 * default time zone.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.activities.MessageActivity;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.adapter.MyMatchAdapter;
import com.selvidex.belgium.core.fragments.ChatFragment;
import com.selvidex.belgium.core.holders.MyMatchHolder;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.objects.MatchComfirm;
import com.selvidex.belgium.core.objects.Message;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * The chat jobs: the conversations and matches of the CHAT tab with its unread badge, and a chat
 * between two members, each signed in in turn against the same server; then the chat gate.
 */
public class ChatJobsTest extends AppTestCase {

    /**
     * Controllers of the screens opened through screen, kept so closeScreens can close them after
     * a test or between two members.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The default zone at the start; one test changes it and closeScreens puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void closeScreens() throws Exception {
        // Lets the screens' pending requests be answered before the screens are closed.
        waitForReplies();
        // The lifecycle is run in order, so each screen gets its pause, stop and destroy calls.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
        // The dialog id and chat count are static, so without this a second member signed in on
        // the same app would see the first one's values.
        AppData.setTempDialogId(null);
        AppData.setChat(0);
        TimeZone.setDefault(zone);
    }

    @Test
    public void chatTabShowsConversationsMatchesAndUnreadBadge() throws Exception {
        String anna = newMember("Anna", "1"), bram = newMember("Bram", "2"), cas = newMember("Cas", "2");
        // Likes both ways make Anna and Bram a match, shown in the match strip.
        post("set_likes.php", "user_id", anna, "liker_id", bram);
        post("set_likes.php", "user_id", bram, "liker_id", anna);
        // Cas only writes: one conversation with two messages unread by Anna.
        post("create_dialog_id.php", "user_id", cas, "chat_id", anna, "dialog_id", "casanna");
        post("send_private_message.php", "user_id", cas, "dialog_id", "casanna", "message", "Hoi Anna");
        post("send_private_message.php", "user_id", cas, "dialog_id", "casanna", "message", "Koffie?");
        // a phone in Belgium: its zone's short name is CET or CEST
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));

        Activity main = signIn(anna);
        // The badge shows 1 while Cas's row shows 2 unread.
        waitFor(() -> badge(main).equals("1"));
        ChatFragment tab = chatTab(main);
        // One row in the "name|last message|unread" form that rows builds.
        waitFor(() -> rows(tab).equals(List.of("Cas|Koffie?|2")));
        RecyclerView strip = tab.getView().findViewById(R.id.user_match);
        // The strip is filled from a reply and laid out later, so both the adapter and the first
        // holder are waited for.
        waitFor(() -> strip.getAdapter() != null && strip.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.match_linear).getVisibility());
        View match = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bram", text(match, R.id.first_name));
        // a row bound to an online match and then reused for an offline one hides the online dot
        MyMatchAdapter matches = new MyMatchAdapter(main, main, new ArrayList<>(List.of(
                new MatchComfirm(bram, "", "1", "2", "Bram", "d1"), new MatchComfirm(cas, "", "0", "2", "Cas", "d2"))));
        // Binding one holder twice stands in for RecyclerView reusing a row, with no scrolling.
        MyMatchHolder row = matches.onCreateViewHolder(strip, 0);
        matches.onBindViewHolder(row, 0);
        matches.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.btnOnline.getVisibility());

        match.findViewById(R.id.imageView).performClick();
        // Tapping the match's picture starts MessageActivity with Bram's details.
        MessageActivity chat = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Bram", text(chat, R.id.user_name));
        send(chat, "Hallo Bram");
        waitFor(() -> shown(chat).equals(List.of("me:Hallo Bram")));
        // On Bram's side Anna's message shows as one unread.
        assertEquals("Anna|Hallo Bram|1", dialogs(bram).get(0));
    }

    /** The end of the conversation list brings the next page under the first. */
    @Test
    public void chatListPages() throws Exception {
        String anna = newMember("Anna", "1");
        // 21 conversations, one more than the first page of 20.
        for (int i = 0; i < 21; i++) {
            String other = newMember("Member" + i, "2");
            post("create_dialog_id.php", "user_id", other, "chat_id", anna, "dialog_id", "d" + i);
            post("send_private_message.php", "user_id", other, "dialog_id", "d" + i, "message", "Hoi " + i);
        }
        ChatFragment tab = chatTab(signIn(anna));
        ListView list = tab.getView().findViewById(R.id.listView2);
        waitFor(() -> list.getCount() == 20);
        // Selecting the last row of the first page reaches the end of the list, which asks for the
        // next page.
        list.setSelection(19);
        waitForReplies();
        waitFor(() -> list.getCount() == 21);
        // 21 distinct rows: the second page is added under the first and repeats none of it.
        assertEquals(21, new HashSet<>(rows(tab)).size());
    }

    @Test
    public void twoMembersChatFromProfileAndChatList() throws Exception {
        String anna = newMember("Anna", "1"), bram = newMember("Bram", "2");
        signIn(anna);
        Activity profile = screen(UserProfileActivity.class, new Intent().putExtra("u_id", bram));
        // Opening the profile sets the temporary dialog id to the pair's dialog, compared with
        // trigger_dialog_id.php's answer for the same pair.
        waitFor(() -> AppData.getTempDialogId() != null && AppData.getTempDialogId().equals(dialogOf(anna, bram)));
        waitFor(() -> text(profile, R.id.tool_bar_title).equals("Bram"));
        profile.findViewById(R.id.fab_icebreaker).performClick();
        MessageActivity chat = open(shadowOf(profile).getNextStartedActivity());
        // The chat opens empty, with its hello text.
        assertEquals("Say hello to Bram!", text(chat, R.id.emptyInfoText));
        send(chat, "Hello Bram");
        waitFor(() -> shown(chat).equals(List.of("me:Hello Bram")));
        waitForReplies(); // the shown message asks the server to count the chat
        // The server's remaining chat count for Anna after this first chat.
        assertEquals("2", post("chat_limit_check.php", "user_id", anna).getJSONObject("Responsedata").getString("chat_limit"));
        // Anna's screens are closed before Bram signs in on the same app.
        closeScreens();

        Activity main = signIn(bram);
        waitFor(() -> badge(main).equals("1"));
        ChatFragment tab = chatTab(main);
        waitFor(() -> rows(tab).equals(List.of("Anna|Hello Bram|1")));
        ((ListView) tab.getView().findViewById(R.id.listView2)).performItemClick(null, 0, 0);
        MessageActivity reply = open(shadowOf(main).getNextStartedActivity());
        // Anna's message shows on Bram's side as the other's.
        waitFor(() -> shown(reply).equals(List.of("other:Hello Bram")));
        send(reply, "Hi Anna");
        waitFor(() -> shown(reply).equals(List.of("other:Hello Bram", "me:Hi Anna")));
        closeScreens();

        ChatFragment annasTab = chatTab(signIn(anna));
        // Anna sees Bram's reply as one unread.
        waitFor(() -> rows(annasTab).equals(List.of("Bram|Hi Anna|1")));
    }

    @Test
    public void nonVipSendsOneMessageUntilTheOtherReplies() throws Exception {
        String anna = newMember("Anna", "1"), bram = newMember("Bram", "2");
        post("set_likes.php", "user_id", anna, "liker_id", bram);
        post("set_likes.php", "user_id", bram, "liker_id", anna);
        // The pair's dialog id as the server gives it, passed to the chat as "did".
        String did = dialogOf(anna, bram);
        signIn(anna);
        MessageActivity chat = open(new Intent().putExtra("ocid", bram).putExtra("cname", "Bram").putExtra("did", did).putExtra("imgurl", ""));
        // A text of spaces only is expected not to be sent: only "One" shows below, and the server
        // keeps one message.
        send(chat, "   ");
        send(chat, "One");
        waitFor(() -> shown(chat).equals(List.of("me:One")));
        // A second message before any reply is refused with the VIP dialog.
        send(chat, "Two");
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertEquals("Become VIP to keep chatting with Bram.", text(blocked.getWindow().getDecorView(), R.id.text_first));
        blocked.findViewById(R.id.skip_this).performClick();
        chat.findViewById(R.id.attachCamera).performClick();
        // Photos are refused too until Bram replies.
        assertEquals("You can send photos to Bram once they have replied to you.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, messages(bram, did).length());

        // Bram's reply goes straight to the server; the chat's refresh brings it in.
        post("send_private_message.php", "user_id", bram, "dialog_id", did, "message", "Hey");
        waitFor(() -> shown(chat).equals(List.of("me:One", "other:Hey")));
        send(chat, "Three");
        waitFor(() -> shown(chat).size() == 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.attachCamera).performClick();
        // With the permission granted, the attach button starts a pick for a result.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Three bytes are enough: the test checks only that the server stored a .jpg image.
        shadowOf(chat.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> shown(chat).size() == 4);
        // Index 3 is the fourth message, the photo.
        assertTrue(messages(bram, did).getJSONObject(3).getString("image_url").endsWith(".jpg"));
        assertEquals("2", post("chat_limit_check.php", "user_id", anna).getJSONObject("Responsedata").getString("chat_limit"));
    }

    @Test
    public void vipSendsWithoutLimitUntilBlocked() throws Exception {
        String anna = newMember("Anna", "1"), bram = newMember("Bram", "2");
        // The voucher makes Anna a VIP.
        post("voucher_apply.php", "user_id", anna, "voucher_code", "VIPS-030-BEL");
        post("create_dialog_id.php", "user_id", anna, "chat_id", bram, "dialog_id", "annabram");
        signIn(anna);
        MessageActivity chat = open(new Intent().putExtra("ocid", bram).putExtra("cname", "Bram").putExtra("did", "annabram").putExtra("imgurl", ""));
        send(chat, "One");
        waitFor(() -> shown(chat).size() == 1);
        send(chat, "Two");
        waitFor(() -> shown(chat).equals(List.of("me:One", "me:Two")));
        // Anna's remaining chat count after the chat with Bram.
        assertEquals("3", post("chat_limit_check.php", "user_id", anna).getJSONObject("Responsedata").getString("chat_limit"));

        // block_state 1 blocks the pair on the server.
        post("block.php", "user_id", bram, "blocker_id", anna, "block_state", "1");
        send(chat, "Three");
        waitForReplies();
        // The text stays in the field: Three was not sent.
        assertEquals("Three", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());
        // a refresh asked before Two was stored may come back after it: the next one shows it again
        waitFor(() -> shown(chat).equals(List.of("me:One", "me:Two")));
    }

    @Test
    public void noFreeChatsLeftOffersVip() throws Exception {
        String anna = newMember("Anna", "1"), bram = newMember("Bram", "2");
        for (int i = 0; i < 3; i++) {
            String other = newMember("Other" + i, "2");
            // Three chats are spent, each counted down on the server, so Anna has no free chat
            // left.
            post("create_dialog_id.php", "user_id", anna, "chat_id", other, "dialog_id", "spent" + i);
            post("send_private_message.php", "user_id", anna, "dialog_id", "spent" + i, "message", "Hi");
            post("chat_limit_minus.php", "user_id", anna);
        }
        post("set_likes.php", "user_id", anna, "liker_id", bram);
        post("set_likes.php", "user_id", bram, "liker_id", anna);

        Activity main = signIn(anna);
        ChatFragment tab = chatTab(main);
        RecyclerView strip = tab.getView().findViewById(R.id.user_match);
        waitFor(() -> strip.getAdapter() != null && strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        // No chat screen is started; the VIP offer is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_viewpager));

        Activity profile = screen(UserProfileActivity.class, new Intent().putExtra("u_id", bram));
        profile.findViewById(R.id.fab_icebreaker).performClick();
        // The profile's icebreaker is refused the same way.
        assertNull(shadowOf(profile).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_viewpager));
    }

    /** The badge's poll runs once however often the main screen comes back. */
    @Test
    public void badgePollRunsOnceAfterResumes() throws Exception {
        Activity first = signIn(newMember("Anna", "1"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        screens.add(main);
        // The number of timer threads once the screen has been set up.
        long polls = timers();
        // Three pauses and resumes; if each resume started another poll, more timer threads would
        // be left.
        for (int i = 0; i < 3; i++) main.pause().resume();
        // Polled because a cancelled timer's thread ends a little later.
        waitFor(() -> timers() <= polls);
    }

    /** The live timer threads. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Opens the activity with the intent; it is closed after the test. */
    private <T extends Activity> T screen(Class<T> activity, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
        screens.add(c);
        return c.get();
    }

    private MessageActivity open(Intent intent) {
        return screen(MessageActivity.class, intent);
    }

    private String dialogOf(String me, String other) {
        // Checked exceptions are wrapped so the method can be used inside waitFor lambdas.
        try {
            return post("trigger_dialog_id.php", "user_id", me, "chat_id", other).getJSONObject("Responsedata").getString("dialogId");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray messages(String reader, String did) throws Exception {
        return post("show_message_from_dialog.php", "user_id", reader, "dialog_id", did).getJSONArray("Responsedata");
    }

    /** The server's conversation list of the member as "name|last message|unread". */
    private List<String> dialogs(String member) throws Exception {
        JSONArray a = post("show_message_dialogs.php", "user_id", member, "number", "1").getJSONArray("Responsedata");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            rows.add(a.getJSONObject(i).getString("dialog_name") + "|" + a.getJSONObject(i).getString("latest_msg") + "|" + a.getJSONObject(i).getString("mesage_unread"));
        return rows;
    }

    private void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        // Sends whatever the field holds, blank text included.
        chat.findViewById(R.id.sendMessageButton).performClick();
    }

    /** The messages on the chat screen, "me:text" on the right and "other:text" on the left. */
    private List<String> shown(Activity chat) {
        ListView list = chat.findViewById(R.id.list_view_messages);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Message m = (Message) list.getAdapter().getItem(i);
            // isSelf decides the side: "me:" for the member's own messages, "other:" for the other
            // member's.
            texts.add((m.isSelf() ? "me:" : "other:") + m.getMessage());
        }
        return texts;
    }

    /** The text of the unread badge on the CHAT tab. */
    private String badge(Activity main) {
        List<View> badges = new ArrayList<>();
        // Collects every tab's badge in navigation order.
        collect(main.findViewById(R.id.bottom_navigation), com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification, badges);
        // Index 3 is the fourth tab, CHAT.
        return ((TextView) badges.get(3)).getText().toString();
    }

    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
    }

    /** Taps the CHAT tab and returns the fragment it shows. */
    private ChatFragment chatTab(Activity main) {
        List<View> titles = new ArrayList<>();
        collect(main.findViewById(R.id.bottom_navigation), com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_item_title, titles);
        View tab = titles.get(3);
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        // Runs the fragment switch the tap posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ChatFragment) main.getFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** The rows of the conversation list as shown: "name|last message|unread badge". */
    private List<String> rows(ChatFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.listView2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row each time, so rows not on screen
            // can be read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.name_textview) + "|" + text(row, R.id.message_preview_textview) + "|"
                    + (row.findViewById(R.id.unread).getVisibility() == View.VISIBLE ? text(row, R.id.unread) : ""));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, the dialogs of the screen not included.
        return text(screen.getWindow().getDecorView(), id);
    }
}
