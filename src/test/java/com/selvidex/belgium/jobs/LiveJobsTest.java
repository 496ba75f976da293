/*
 * Drives the live-streaming screens end to end under Robolectric. Each test first seeds members,
 * rooms and favourites through `post` calls, then signs a member in. It then walks the LIVE tab's
 * pages and rooms by clicking views and idling the main looper until the expected rows appear.
 * Most assertions compare against `texts`, which flattens a laid-out view tree into its visible
 * strings, while `rows` reads the server's own broadcaster lists. Every room opened through
 * `enter` is recorded in `rooms` so that `leaveRooms` can tear it down after the test.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.StreamingGoLiveBeta;
import com.selvidex.belgium.core.fragments.StreamingFavorites;
import com.selvidex.belgium.core.fragments.StreamingNearby;
import com.selvidex.belgium.core.fragments.StreamingTrendy;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

/**
 * Live streaming: the live lists, going live and watching a room with its chat, gifts.
 */
public class LiveJobsTest extends AppTestCase {

    /** The age of the members newMember makes */
    private static final int AGE = Period.between(LocalDate.of(1995, 5, 20), LocalDate.now()).getYears();

    /**
     * Every controller built by `enter` is added here in opening order. The chat test removes
     * index 0, the host, to destroy it early, so teardown only handles the rooms still listed.
     */
    private final List<ActivityController<StreamingGoLiveBeta>> rooms = new ArrayList<>();

    /**
     * Finishes each room before driving it through pause, stop and destroy, so the activity sees
     * itself as finishing during teardown. The final idle runs whatever that teardown posted to
     * the main looper.
     */
    @After
    public void leaveRooms() {
        for (ActivityController<StreamingGoLiveBeta> room : rooms) {
            room.get().finish();
            room.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Bob and Carla go live, and Anna favourites Bob's room, so Anna should see two rooms in the
     * strip, trendy and nearby, and one in favourites.
     */
    @Test
    public void browseLiveStreams() throws Exception {
        String bob = newMember("Bob", "2"), carla = newMember("Carla", "1"), anna = newMember("Anna", "1");
        post("live_video_actions.php", "user_id", bob, "room_key_id", "bobroom", "actions", "START_LIVE");
        post("live_video_actions.php", "user_id", carla, "room_key_id", "carlaroom", "actions", "START_LIVE");
        post("live_video_actions.php", "user_id", anna, "room_key_id", "bobroom", "actions", "ADD_FAVORITE");
        // Fine location is granted before signing in, so the screens find it already granted when
        // they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppCompatActivity main = (AppCompatActivity) signIn(anna);

        final RecyclerView strip = main.findViewById(R.id.live_users_items);
        // The strip's adapter is created asynchronously, so the null check must come before its
        // count is read.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        assertTrue(texts(strip).containsAll(List.of("Bob", "Carla")));

        GridView trendy = liveTab(main, StreamingTrendy.class, 0);
        waitFor(() -> trendy.getCount() == 2);
        // Each grid cell shows "name, age" and a city. `AGE` is computed from the same birth date
        // `newMember` uses, so this stays right as the years pass.
        assertTrue(texts(trendy).containsAll(List.of("Bob, " + AGE, "Carla, " + AGE, "Brussels")));
        GridView nearby = liveTab(main, StreamingNearby.class, 1);
        waitFor(() -> nearby.getCount() == 2);
        GridView favorites = liveTab(main, StreamingFavorites.class, 2);
        waitFor(() -> favorites.getCount() == 1);
        // The single favourite row must show exactly these three visible texts in this order. Any
        // extra visible text would make the list unequal.
        assertEquals(List.of("0", "Bob, " + AGE, "Brussels"), texts(favorites));

        // a list left two pages away while it reloads: its late reply finds the page gone
        ViewGroup pages = main.findViewById(R.id.materialTabHost);
        // Reloads favourites, then moves to page 1 and on to page 0, leaving favourites two pages
        // away before its reply arrives. The test passes as long as handling that late reply
        // throws nothing.
        page(main, StreamingFavorites.class).getView().findViewById(R.id.both_text).performClick();
        pages.getChildAt(1).performClick();
        pages.getChildAt(0).performClick();
        waitForReplies();
        // Trendy must still hold both rooms after the switching, so the late favourites reply has
        // not disturbed the other pages.
        GridView again = liveTab(main, StreamingTrendy.class, 0);
        waitFor(() -> again.getCount() == 2);
        // Mirrors the check above: trendy reloads and is left two pages away by moving through
        // page 1 to page 2.
        page(main, StreamingTrendy.class).getView().findViewById(R.id.both_text).performClick();
        pages.getChildAt(1).performClick();
        pages.getChildAt(2).performClick();
        waitForReplies();
    }

    @Test
    public void liveListPagesOnAfterAReload() throws Exception {
        // Anna is not live herself, so every row she sees comes from the loop below.
        String anna = newMember("Anna", "1");
        // Starts 21 rooms, each with its own new member. A first page holds 20 rows, so exactly
        // one row is left for the second page.
        for (int i = 0; i < 21; i++) { // a page and one more
            post("live_video_actions.php", "user_id", newMember("M" + i, "2"), "room_key_id", "room" + i, "actions", "START_LIVE");
        }
        AppCompatActivity main = (AppCompatActivity) signIn(anna);
        GridView nearby = liveTab(main, StreamingNearby.class, 1);
        // Only the first page of 20 arrives on opening; the 21st row needs a scroll to the bottom.
        waitFor(() -> nearby.getCount() == 20);
        // the bottom reached offline, then again online: the second page comes
        toBottomOfflineThenOnline(nearby);
        waitFor(() -> nearby.getCount() == 21);
        // reloaded at the bottom: the second page follows the first again
        View tab = page(main, StreamingNearby.class).getView();
        // A reload at the bottom must end with 21 rows again, meaning the first page replaced the
        // list and the second was appended once.
        tab.findViewById(R.id.both_text).performClick();
        waitForReplies();
        waitFor(() -> nearby.getCount() == 21);
        // the bottom reached while the first page reloads: that page still replaces the list
        tab.findViewById(R.id.both_text).performClick();
        toBottom(nearby);
        waitForReplies();
        // More than 21 rows would mean a page was appended on top of rows that the reload should
        // have replaced.
        assertTrue(nearby.getCount() <= 21);
        // The refresh spinner must be stopped once both replies are handled.
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void goLiveAndWatchWithChat() throws Exception {
        // Anna hosts and Bob watches, both in the same process, switched by calling `signIn`
        // again.
        String anna = newMember("Anna", "1"), bob = newMember("Bob", "2");
        // With the microphone already granted, the floating button starts the room directly
        // instead of first asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppCompatActivity main = (AppCompatActivity) signIn(anna);
        liveTab(main, StreamingTrendy.class, 0);
        page(main, StreamingTrendy.class).getView().findViewById(R.id.floatingActionButton).performClick();
        StreamingGoLiveBeta host = enter(main);
        say(host, "Hello all");
        // The server must already list Anna's room under her name in Bob's trendy list.
        assertEquals("Anna", rows(bob, "SHOW_TRENDY").getJSONObject(0).getString("room_name"));

        // Bob's phone has its own live-video engine
        ((AppController) RuntimeEnvironment.getApplication()).deInitWorkerThread();
        // Signs Bob in while Anna's room activity stays alive, so host and viewer run side by
        // side.
        main = (AppCompatActivity) signIn(bob);
        GridView trendy = liveTab(main, StreamingTrendy.class, 0);
        waitFor(() -> trendy.getCount() == 1);
        // Clicking the first grid cell starts the room activity that `enter` picks up below.
        trendy.performItemClick(null, 0, 0);
        StreamingGoLiveBeta viewer = enter(main);
        FrameLayout video = viewer.findViewById(R.id.core_live_video);
        // The viewer's video frame must hold exactly one child once the room is set up.
        assertEquals(1, video.getChildCount());
        say(viewer, "Hi Anna");
        // The viewer's chat shows the host name, Anna's earlier line, the join notice and Bob's
        // own line.
        assertTrue(texts(viewer.findViewById(R.id.core_live_chat_list)).containsAll(List.of("Anna", "Hello all", "Bob joined the room", "Hi Anna")));
        // Gives chat delivery two simulated seconds before polling the host's list for Bob's line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> texts(host.findViewById(R.id.core_live_chat_list)).contains("Hi Anna"));
        viewer.findViewById(R.id.core_live_fav).performClick();
        // Tapping the favourite button must add the room to Bob's favourites on the server.
        waitFor(() -> rows(bob, "SHOW_FAVORITES").length() == 1);
        // The server counts Bob as the room's one viewer.
        assertEquals(1, rows(bob, "SHOW_TRENDY").getJSONObject(0).getInt("viewers"));

        // Anna ends her live: it leaves the lists and ends for Bob
        host.findViewById(R.id.core_live_close).performClick();
        assertTrue(host.isFinishing());
        // Stores Anna as the signed-in user again before destroying her room, so that teardown
        // runs as it would on her own phone.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppData.sp_user_info, 0).edit()
                .putString(AppData.sp_user_id, anna).commit(); // back on Anna's phone
        // Removes the host from `rooms` as it is destroyed here, so `leaveRooms` does not drive it
        // through the lifecycle a second time.
        rooms.remove(0).pause().stop().destroy();
        // Ending the live must close the viewer's room and show the ended toast.
        waitFor(() -> viewer.isFinishing());
        assertEquals("The live has ended.", ShadowToast.getTextOfLatestToast());
        // The room must also leave the server's trendy list.
        waitFor(() -> rows(bob, "SHOW_TRENDY").length() == 0);
    }

    @Test
    public void sendGift() throws Exception {
        String anna = newMember("Anna", "1"), bob = newMember("Bob", "2");
        // Anna's room is opened directly on the server, so Bob is the only member using the
        // screens.
        post("live_video_actions.php", "user_id", anna, "room_key_id", "annaroom", "actions", "START_LIVE");
        // the day's credit taken before the start, so its total request reads it (both run side by side)
        post("daily_login_credit_add.php", "user_id", bob, "credit", "5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppCompatActivity main = (AppCompatActivity) signIn(bob);
        // Bob's balance must read 5 before the gift is sent, because the Rose below must use up
        // all of it.
        waitFor(() -> AppData.getTotalCreitd() == 5);
        GridView trendy = liveTab(main, StreamingTrendy.class, 0);
        waitFor(() -> trendy.getCount() == 1);
        trendy.performItemClick(null, 0, 0);
        StreamingGoLiveBeta room = enter(main);
        View panel = room.findViewById(R.id.core_live_gift_panel);
        room.findViewById(R.id.core_live_gift_btn).performClick();
        ViewPager gifts = room.findViewById(R.id.core_live_gift_pager);
        // The gift pager's adapter is set asynchronously after the gift button is tapped.
        waitFor(() -> gifts.getAdapter() != null);
        // The panel lists each gift with its price, here Rose at 5 and Diamond at 100.
        assertTrue(texts(panel).containsAll(List.of("Rose", "5", "Diamond", "100")));

        // The Rose costs all 5 credits
        ((GridView) gifts.getChildAt(0)).getChildAt(0).performClick();
        // the charge and the gift message go side by side: wait for both replies
        waitFor(() -> panel.getVisibility() == View.GONE && AppData.getTotalCreitd() == 0);
        // The server's total must reach 0 as well, not only the local balance: 5 credits minus the
        // Rose's 5.
        assertEquals(0, post("daily_credit_total.php", "user_id", bob).getJSONObject("Responsedata").getInt("total daily credit"));
        RecyclerView chat = room.findViewById(R.id.core_live_chat_list);
        // Each poll advances the looper two seconds, so chat messages that are delivered on a
        // delay get to arrive.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return texts(chat).contains("sent a gift");
        });
        // The newest chat row, which holds the gift message, shows its gift image.
        assertEquals(View.VISIBLE, chat.getChildAt(chat.getChildCount() - 1).findViewById(R.id.gift_img).getVisibility());

        // With no credits left the buy-credits dialog opens, and nothing is bought or sent
        PagerAdapter first = gifts.getAdapter();
        // Opening the panel again builds a new adapter, so the wait below makes sure clicks reach
        // the new pages rather than the old ones.
        room.findViewById(R.id.core_live_gift_btn).performClick();
        waitFor(() -> gifts.getAdapter() != first);
        // Called only to measure and lay out the panel, so the pager's grid has child views to
        // click.
        texts(panel);
        ((GridView) gifts.getChildAt(0)).getChildAt(0).performClick();
        // With a balance of 0, tapping the Rose opens the buy-credits dialog instead of sending
        // the gift.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(room.getString(R.string.layout_b_more_credits)));
        // Three idle seconds give any charge or gift message time to go out, so the asserts below
        // would catch one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, post("daily_credit_total.php", "user_id", bob).getJSONObject("Responsedata").getInt("total daily credit"));
        // Still exactly one gift line in the chat: only the first gift was sent.
        assertEquals(1, texts(chat).stream().filter("sent a gift"::equals).count());
        // The panel stays open, unlike after the successful gift, which hid it.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void liveListFiltersEmptyStateAndAudioPermission() throws Exception {
        String bob = newMember("Bob", "2"), carla = newMember("Carla", "1"), anna = newMember("Anna", "1");
        post("live_video_actions.php", "user_id", bob, "room_key_id", "bobroom", "actions", "START_LIVE");
        post("live_video_actions.php", "user_id", carla, "room_key_id", "carlaroom", "actions", "START_LIVE");
        AppCompatActivity main = (AppCompatActivity) signIn(anna);
        GridView trendy = liveTab(main, StreamingTrendy.class, 0);
        waitFor(() -> trendy.getCount() == 2);
        View tab = page(main, StreamingTrendy.class).getView();
        // After the male filter is applied, only Bob's room remains in trendy.
        tab.findViewById(R.id.male_text).performClick();
        waitFor(() -> trendy.getCount() == 1);
        assertTrue(texts(trendy).contains("Bob, " + AGE));

        // Nobody in the favourites: the empty state
        liveTab(main, StreamingFavorites.class, 2);
        View favorites = page(main, StreamingFavorites.class).getView();
        // The favourites page shows its empty-state view once its reply arrives with no rows.
        waitFor(() -> favorites.findViewById(R.id.no_stream_rela).getVisibility() == View.VISIBLE);
        assertTrue(texts(favorites).contains("Nobody is live right now"));

        // Going live asks for the microphone first, and goes on once it is granted
        tab.findViewById(R.id.floatingActionButton).performClick();
        // Robolectric records the runtime permission request as a started activity carrying
        // `ACTION_REQUEST_PERMISSIONS`.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer the permission request, so the granted result is delivered
        // to the activity by hand, with 104 as the request code.
        main.onRequestPermissionsResult(104, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent live = shadowOf(main).getNextStartedActivity();
        // The activity started once the permission is granted carries role 1, and Anna's name
        // under the extra keyed "ecHANEL".
        assertEquals(1, live.getIntExtra("C_Role", 0));
        assertEquals("Anna", live.getStringExtra("ecHANEL"));
    }

    /** The rooms the server lists for user in the list action. */
    private JSONArray rows(String user, String action) {
        // Wraps checked exceptions in an unchecked one, so `rows` can be called inside `waitFor`
        // lambdas.
        try {
            return post("show_broadcasters.php", "user_id", user, "action", action, "looking_gender", "0").getJSONArray("Responsedata");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Selects the LIVE tab and the page at position; returns that page's grid. */
    private GridView liveTab(AppCompatActivity main, Class<? extends Fragment> page, int position) {
        // Bottom navigation item 2 is the LIVE tab. It is selected only when it is not already the
        // current item.
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        if (tabs.getCurrentItem() != 2) tabs.setCurrentItem(2);
        // Idling lets the tab's fragments attach before the page's tab header is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) main.findViewById(R.id.materialTabHost)).getChildAt(position).performClick();
        // The chosen page must have a view before its grid can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return page(main, page).getView().findViewById(R.id.grid_streaming);
    }

    /**
     * Returns the first attached fragment of the given type. If there is none it throws an
     * `AssertionError` naming the class, which fails the test.
     */
    private static <T extends Fragment> T page(AppCompatActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }


    /** Opens the live room that activity started; waits for its first chat rows. */
    private StreamingGoLiveBeta enter(Activity activity) throws InterruptedException {
        // Consumes the activity's next started intent, so each room start can be entered only
        // once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingGoLiveBeta.class.getName(), intent.getComponent().getClassName());
        // `setup` runs create, start and resume. The controller is kept in `rooms` for teardown.
        ActivityController<StreamingGoLiveBeta> room = Robolectric.buildActivity(StreamingGoLiveBeta.class, intent).setup();
        rooms.add(room);
        // Half a second of simulated time lets the room post its first chat rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return room.get();
    }

    /** Sends text in the room's chat and waits until it shows there. */
    private void say(StreamingGoLiveBeta room, String text) throws InterruptedException {
        ((EditText) room.findViewById(R.id.core_live_chat_input)).setText(text);
        // The lambda idles two seconds on each poll, so the message's round trip can finish before
        // the list is read.
        room.findViewById(R.id.core_live_send).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return texts(room.findViewById(R.id.core_live_chat_list)).contains(text);
        });
    }

    /** The texts shown under view, laid out first. */
    private static List<String> texts(View view) {
        // Measures at an exact width of 1080 and a height of at most 1920, then lays out. Without
        // this, adapter views have no child rows and return no texts.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Skips GONE and INVISIBLE views together with their subtrees, so hidden text never counts.
     * Empty text views are left out too.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
