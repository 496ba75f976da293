/*
 * Exercises the likes and visits screens end to end against the stub server: unlocking a liker or
 * visitor with credits, VIP or a subscription, paging and refreshing the two grids, the profile
 * counters and renaming. Each test seeds likes, glances or vouchers with post, signs in through
 * profileTab and reaches screens from the PROFIL tab. Results are then read back both from the
 * widgets and from the server. Credit checks rest on profileTab adding a daily credit of 5 before
 * sign-in, so a member with no voucher holds 5. Dialogs are taken as the latest shown, so each
 * step must act on its dialog before another opens.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.CreditsActivity;
import com.selvidex.belgium.core.activities.NewsActivity;
import com.selvidex.belgium.core.activities.NewsFragment;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.objects.Glance;
import com.selvidex.belgium.core.objects.Like;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Likes and visits: who liked me, who visited me, the likers grid, my counters and my username.
 */
public class LikesJobsTest extends AppTestCase {

    @Test
    public void seeWhoLikedMe() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // Records the like that then shows, locked, in Lotte's likes grid.
        post("set_likes", "user_id", him, "liker_id", me);
        post("voucher_apply", "user_id", me, "voucher_code", "CRED-100-BEL");
        NewsActivity news = news(me);
        GridView grid = news.findViewById(R.id.grid_like);
        waitFor(() -> grid.getCount() == 1);
        // Without VIP the premium banner is shown above the grid.
        assertEquals(View.VISIBLE, news.findViewById(R.id.premium_linear).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.btn_credits).performClick();
        // With this voucher and the daily 5 the total is 105 (see unlockVisitorWithCredits), so
        // reaching 55 means the unlock took 50; lock "1" marks the item as unlocked.
        waitFor(() -> AppData.getTotalCreitd() == 55 && grid.getCount() == 1 && ((Like) grid.getItemAtPosition(0)).getLock().equals("1"));
        assertEquals("1", first("liked_me", me).getString("status"));
        // The server's daily total must agree with the 55 the app holds.
        assertEquals("55", post("daily_credit_total", "user_id", me).getJSONObject("Responsedata").getString("total daily credit"));

        // Once unlocked, a tap opens the member's profile instead of the unlock dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent profile = shadowOf(news).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(him, profile.getStringExtra("u_id"));
    }

    @Test
    public void seeWhoVisitedMeAsVip() throws Exception {
        String me = newMember("Lotte", "1");
        GridView grid = oneVisitor(me, "VIPS-030-BEL");
        // For a VIP member the banner, found through the grid's grandparent, is hidden.
        assertEquals(View.GONE, ((View) grid.getParent().getParent()).findViewById(R.id.premium_linear).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> grid.getCount() == 1 && ((Glance) grid.getItemAtPosition(0)).getLock().equals("1"));
        assertEquals("1", first("glanced_me", me).getString("status"));
        // A VIP unlock spends nothing: the total stays at the daily 5.
        assertEquals(5, AppData.getTotalCreitd());
    }

    /** A visitor unlocked with credits is paid once the server has unlocked them: offline, nothing is spent. */
    @Test
    public void unlockVisitorWithCredits() throws Exception {
        String me = newMember("Lotte", "1");
        GridView grid = oneVisitor(me, "CRED-100-BEL");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // isConnected is a static flag, so the finally block must restore it or later tests would
        // run offline.
        NetworkStateChangeReceiver.isConnected = false;
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_credits).performClick();
            waitForReplies();
        } finally {
            NetworkStateChangeReceiver.isConnected = true;
        }
        // Offline, the total stays 105 and the visitor stays locked: no credit is taken without
        // the server's unlock.
        assertEquals("105", post("daily_credit_total", "user_id", me).getJSONObject("Responsedata").getString("total daily credit"));
        assertEquals("0", first("glanced_me", me).getString("status"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_credits).performClick();
        // Online, the same unlock takes 50 of the 105, leaving 55.
        waitFor(() -> AppData.getTotalCreitd() == 55 && grid.getCount() == 1 && ((Glance) grid.getItemAtPosition(0)).getLock().equals("1"));
        assertEquals("1", first("glanced_me", me).getString("status"));
    }

    /** Leaving the news screen while its lists load is safe; coming back to it after a second page shows each member once. */
    @Test
    public void leaveAndReturnToNews() throws Exception {
        String me = newMember("Lotte", "1");
        // 40 members each like and visit Lotte, giving two pages of 20 in both grids.
        for (int i = 0; i < 40; i++) {
            String member = newMember("Member" + i, "2");
            post("set_likes", "user_id", member, "liker_id", me);
            post("set_glances", "user_id", member, "glancer_id", me);
        }
        Activity main = profileTab(me);
        main.findViewById(R.id.news_menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // the server answers the lists once the screen is closed
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) {
            Robolectric.buildActivity(NewsActivity.class, intent).setup().pause().stop().destroy();
        }
        // Any replies to the destroyed screen are let through here, before the second screen
        // opens.
        waitForReplies();

        // The same intent opens a fresh screen, as coming back to the news screen does.
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        GridView likes = news.get().findViewById(R.id.grid_like), glances = news.get().findViewById(R.id.grid_glance);
        waitFor(() -> likes.getCount() == 20 && glances.getCount() == 20);
        // Selecting row 19 in each grid reaches its end and fetches page 2, bringing both to 40.
        likes.setSelection(19);
        glances.setSelection(19);
        waitFor(() -> likes.getCount() == 40 && glances.getCount() == 40);
        // Pausing and resuming reloads the lists; the checks below ask that this adds no member
        // twice.
        news.pause().stop().start().resume();
        waitForReplies();
        // members drops repeats, so a size below the count means a member is shown more than once.
        assertEquals(likes.getCount(), members(likes).size());
        assertEquals(glances.getCount(), members(glances).size());
        // a refresh and a scroll to the bottom at once: each reply goes by the page it asked for
        for (GridView grid : new GridView[]{likes, glances}) {
            ((SwipeRefreshLayout.OnRefreshListener) field((View) grid.getParent(), SwipeRefreshLayout.class, "mListener")).onRefresh();
            ((AbsListView.OnScrollListener) field(grid, AbsListView.class, "mOnScrollListener")).onScroll(grid, grid.getCount() - 4, 4, grid.getCount());
        }
        // Both the refresh and the end-of-list scroll have now been answered, in whichever order
        // they came.
        waitForReplies();
        assertEquals(likes.getCount(), members(likes).size());
        assertEquals(glances.getCount(), members(glances).size());
    }

    @Test
    public void likersGridNeedsVip() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        post("set_likes", "user_id", him, "liker_id", me);
        Activity main = profileTab(me);
        main.findViewById(R.id.first_menu).performClick();
        NewsFragment likers = open(NewsFragment.class, shadowOf(main).getNextStartedActivity());
        GridView grid = likers.findViewById(R.id.grid_like);
        // Waiting for the child count as well makes sure the first row is laid out before its
        // button is read.
        waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.reveal_button).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Without VIP the tap opens the VIP offer and starts no profile screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.vip_viewpager) != null);
        assertNull(shadowOf(likers).getNextStartedActivity());
        // The store's purchase of a month of VIP, as the billing library reports it to the screen
        likers.onProductPurchased(AppData.PREMIUM_MONTH_ONE, new TransactionDetails("GPA.2", "token-2", new Date()));
        // The purchase reaches the server before the member is marked VIP, hence the wait.
        waitFor(() -> AppData.getUserData().getVip().equals("1"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // As VIP, the same tap now opens Pieter's profile.
        assertEquals(him, shadowOf(likers).getNextStartedActivity().getStringExtra("u_id"));
    }

    /** Pulled down, then scrolled to the end before the first page is back: each liker shows once, the spinner stops. */
    @Test
    public void likersGridRefreshedWhileScrolled() throws Exception {
        String me = newMember("Lotte", "1");
        // 25 likers give a first page of 20 and a second of 5.
        for (int i = 0; i < 25; i++) post("set_likes", "user_id", newMember("Jan" + i, "2"), "liker_id", me);
        Activity main = profileTab(me);
        main.findViewById(R.id.first_menu).performClick();
        NewsFragment likers = open(NewsFragment.class, shadowOf(main).getNextStartedActivity());
        GridView grid = likers.findViewById(R.id.grid_like);
        SwipeRefreshLayout swipe = likers.findViewById(R.id.swipe_refresh_layout);
        waitForReplies();
        assertEquals(20, grid.getCount());
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        ((AbsListView.OnScrollListener) field(grid, AbsListView.class, "mOnScrollListener")).onScroll(grid, 16, 4, 20);
        // The refresh and the scroll to row 16 of 20 are both answered before the checks.
        waitForReplies();
        assertFalse(swipe.isRefreshing());
        // No more than 25 rows, since only 25 likers exist; the count is in the message if this
        // fails.
        assertTrue(grid.getCount() + " likers shown", grid.getCount() <= 25);
    }

    @Test
    public void myCountersAndUsername() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2"), other = newMember("Jan", "2");
        // Likes in both directions between Lotte and Pieter make one match; Jan adds one visit.
        post("set_likes", "user_id", him, "liker_id", me);
        post("set_likes", "user_id", me, "liker_id", him);
        post("set_glances", "user_id", other, "glancer_id", me);
        Activity main = profileTab(me);
        TextView likes = main.findViewById(R.id.like_nr);
        // The counters fill after the server replies; once likes shows 1, visits and matches are
        // checked straight away.
        waitFor(() -> likes.getText().toString().equals("1"));
        assertEquals("1", ((TextView) main.findViewById(R.id.vistor_nr)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.match_nr)).getText().toString());

        TextView name = main.findViewById(R.id.user_name);
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback_text)).setText("Charlotte");
        // The dialog's button sends the new name.
        dialog.findViewById(R.id.btn_download).performClick();
        waitFor(() -> name.getText().toString().equals("Charlotte"));
        assertEquals("Charlotte", AppData.getUserData().getUsername());
        // The server must hold the new name too, not only the screen and AppData.
        assertEquals("Charlotte", post("show_profile", "user_id", me).getJSONObject("Responsedata").getString("username"));
    }

    /** Without enough credits the unlock offers VIP or credits, then free credits; nothing is spent or unlocked. */
    @Test
    public void unlockWithoutCreditsOffersPurchases() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        post("set_likes", "user_id", him, "liker_id", me);
        NewsActivity news = news(me);
        GridView grid = news.findViewById(R.id.grid_like);
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog offer = ShadowDialog.getLatestDialog();
        // With only the daily 5 credits the offer shows the VIP button.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_premium).getVisibility());
        offer.findViewById(R.id.skip_this).performClick();
        Dialog free = ShadowDialog.getLatestDialog();
        // Skipping closes the offer and opens a second dialog for free credits.
        assertTrue(free != offer);
        free.findViewById(R.id.btn_credits).performClick();
        assertEquals(CreditsActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        // Any work the tap queued runs before the checks that nothing was unlocked or spent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0", first("liked_me", me).getString("status"));
        // The total is still the daily 5.
        assertEquals(5, AppData.getTotalCreitd());
    }

    /** The likes feature bought as a subscription unlocks likers for free. */
    @Test
    public void likesFeatureUnlocksForFree() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        post("set_likes", "user_id", him, "liker_id", me);
        NewsActivity news = news(me);
        GridView grid = news.findViewById(R.id.grid_like);
        waitFor(() -> grid.getCount() == 1);
        news.onProductPurchased(AppData.PREMIUM_MONTH_LIKERS, new TransactionDetails("GPA.1", "token-1", new Date()));
        // The feature flag arrives after the server answers, so the app waits before checking the
        // server.
        waitFor(() -> AppData.getUserData().getFeature_likes().equals("1"));
        assertEquals("1", post("show_profile", "user_id", me).getJSONObject("Responsedata").getString("feature_likes"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(() -> grid.getCount() == 1 && ((Like) grid.getItemAtPosition(0)).getLock().equals("1"));
        // With the feature the unlock is free: the total stays at the daily 5.
        assertEquals(5, AppData.getTotalCreitd());
    }

    /** The new name is kept when its answer comes after another tab was chosen. */
    @Test
    public void renameThenLeaveTheTab() throws Exception {
        String me = newMember("Lotte", "1");
        Activity main = renameOnProfileTab(me, "Charlotte");
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Runs the tab change at once, so the profile fragment is gone before the rename reply
        // arrives.
        main.getFragmentManager().executePendingTransactions();
        waitForReplies();
        assertEquals("Charlotte", AppData.getUserData().getUsername());
        assertEquals("Charlotte", post("show_profile", "user_id", me).getJSONObject("Responsedata").getString("username"));
    }

    @Test
    public void shortUsernameIsRefused() throws Exception {
        String me = newMember("Lotte", "1");
        // "Ann" has three letters, one fewer than the minimum of four that the toast names.
        Activity main = renameOnProfileTab(me, "Ann");
        assertEquals(main.getString(R.string.pass_min_4_char), ShadowToast.getTextOfLatestToast());
        // Any queued work runs first, so the server check would see a rename had one been sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Lotte", post("show_profile", "user_id", me).getJSONObject("Responsedata").getString("username"));
    }

    /** Signs in and opens the PROFIL tab; returns MainActivity. */
    private Activity profileTab(String me) throws Exception {
        // The start asks for the day's credit and for the total side by side: a total read before
        // the credit is added may come back last and stay. With the credit taken, both agree.
        post("daily_login_credit_add", "user_id", me, "credit", "5");
        // Signing in after the credit is added lets the start read a total that already includes
        // it.
        Activity main = signIn(me);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // news_menu exists once the PROFIL tab's view has been built.
        waitFor(() -> main.findViewById(R.id.news_menu) != null);
        return main;
    }

    /** Opens the PROFIL tab and sends name from the name dialog; returns MainActivity. */
    private Activity renameOnProfileTab(String me, String name) throws Exception {
        Activity main = profileTab(me);
        main.findViewById(R.id.user_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback_text)).setText(name);
        // Sends whatever name was typed; callers check the toast or the server for the outcome.
        dialog.findViewById(R.id.btn_download).performClick();
        return main;
    }

    /** Opens the news screen (who liked and visited me) from the PROFIL tab. */
    private NewsActivity news(String me) throws Exception {
        Activity main = profileTab(me);
        main.findViewById(R.id.news_menu).performClick();
        // The news screen is opened from the intent the menu started.
        return open(NewsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The visitors page of the news screen of me, who used the voucher, once it shows its one visitor. */
    private GridView oneVisitor(String me, String voucher) throws Exception {
        // Pieter's visit is recorded before the voucher so the grid shows one locked visitor.
        post("set_glances", "user_id", newMember("Pieter", "2"), "glancer_id", me);
        post("voucher_apply", "user_id", me, "voucher_code", voucher);
        NewsActivity news = news(me);
        // The visitors page is chosen by tapping the view whose text is "Visited You".
        text(news.getWindow().getDecorView(), "Visited You").performClick();
        GridView grid = news.findViewById(R.id.grid_glance);
        // Waits for the row to be laid out as well, so grid.getChildAt(0) exists for the callers'
        // taps.
        waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        return grid;
    }

    /** The listener a view keeps in its field, as a gesture reaches it. */
    private static Object field(View view, Class<?> declaring, String name) throws Exception {
        // getDeclaredField finds only fields of the class given, so the declaring superclass must
        // be named, not the view's own class.
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    private JSONObject first(String endpoint, String me) throws Exception {
        // Returns the first entry of the endpoint's Responsedata list; an empty list makes this
        // throw.
        return post(endpoint, "user_id", me).getJSONArray("Responsedata").getJSONObject(0);
    }

    /** The members a likes or visits grid shows, each once. */
    private static Set<String> members(GridView grid) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            // Likes and glances are told apart by type; any item that is not a Like is treated as
            // a Glance.
            ids.add(item instanceof Like ? ((Like) item).getUser_id() : ((Glance) item).getUser_id());
        }
        return ids;
    }

    /** The view under root that shows text. */
    private static View text(View root, String text) {
        // Searches depth first in child order and returns the first exact match, or null when none
        // shows that text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
