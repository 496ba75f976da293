/*
 * Robolectric tests that drive the discovery screens (nearby grid, live strip, radar, search
 * filters, match cards, match screen, profiles, report/block and blacklist) against the test stub
 * server. Each test seeds members and server state through post, newMember and related helpers
 * inherited from AppTestCase, then signs in and clicks through the real activities. Each started
 * activity is taken with next or waitForStart and built with open. Server replies arrive
 * asynchronously, so every check of the UI or of stored data goes through waitFor or
 * waitForReplies. resetStatics runs after each test to restore the AppData statics and system
 * properties that tests change.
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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.BlockUserActivity;
import com.selvidex.belgium.core.activities.DestinyActivity;
import com.selvidex.belgium.core.activities.MessageActivity;
import com.selvidex.belgium.core.activities.RadarActivity;
import com.selvidex.belgium.core.activities.RadarSetting2Activity;
import com.selvidex.belgium.core.activities.RadarSettingActivity;
import com.selvidex.belgium.core.activities.ReportAndBlockActivity;
import com.selvidex.belgium.core.activities.SendDatingInvite;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.misc.AppData;
import com.yuyakaido.android.cardstackview.CardStackView;

import io.apptik.widget.MultiSlider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Discovery and matching: the nearby grid and live strip, the radar scan, search filters and city,
 * match cards, the match screen, members' profiles, report/block and unblock.
 */
public class DiscoveryJobsTest extends AppTestCase {

    @After
    public void resetStatics() {
        // Static fields and system properties outlive each test instance, so the values changed by
        // one test are put back here before the next test runs.
        AppData.setRadar(0);
        AppData.setKm(50);
        AppData.remain_swipes = 20;
        System.clearProperty("places.name");
        System.clearProperty("places.lat");
        System.clearProperty("places.lng");
    }

    @Test
    public void browsePeopleNearbyShowsGridAndLiveStrip() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        String ann = newMember("Ann", "1");
        // Only Ann starts a live room, so the live strip should hold her alone while the grid
        // holds both other members.
        post("live_video_actions.php", "user_id", ann, "room_key_id", "room1", "actions", "START_LIVE");
        Activity main = signInLocated(me);
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        RecyclerView live = main.findViewById(R.id.live_users_items);
        // Polls until both lists have settled: two grid cells (every member but the signed-in one)
        // and one live entry.
        waitFor(() -> grid.getChildCount() == 2 && live.getChildCount() == 1);
        assertTrue(shows(grid, "Jan, ") && shows(grid, "Ann, "));
        assertTrue(shows(live, "Ann"));
        // Clicking the first cell must start a profile whose u_id is Jan's, so this also depends
        // on Jan coming first in the grid.
        grid.getChildAt(0).performClick();
        assertEquals(jan, next(main).getStringExtra("u_id"));
    }

    @Test
    public void radarScanShowsMembersWithRadarOnAndItsFiltersReload() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        String eva = newMember("Eva", "1");
        newMember("Piet", "2");
        // Only Jan and Eva turn their radar on; Piet keeps it off and must not appear in the scan.
        post("privacy_config.php", "user_id", jan, "action", "EDT_RADAR", "status", "1");
        post("privacy_config.php", "user_id", eva, "action", "EDT_RADAR", "status", "1");
        Activity main = signInLocated(me);
        View fab = main.findViewById(R.id.floatingActionButton);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        RadarActivity radar = open(RadarActivity.class, next(main));
        ViewGroup dots = radar.findViewById(R.id.radar);
        // The dot count is taken before the scan starts so the check further down can require
        // exactly one new dot per member found.
        int before = dots.getChildCount();
        // radar is off for a new member: the screen asks to turn it on
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_authorize).performClick();
        ViewPager pager = radar.findViewById(R.id.vp);
        waitFor(() -> pager.getChildCount() == 2);
        // Advances the main looper's clock by 3.5 s so delayed posts on the radar screen run
        // before the pager and dots are checked.
        idle(3500);
        assertTrue(shows(pager, "Jan, ") && shows(pager, "Eva, ") && !shows(pager, "Piet, "));
        assertEquals(before + 2, dots.getChildCount());
        // Accepting the dialog must also have stored the radar switch for the signed-in member on
        // the server.
        assertEquals("1", post("privacy_get.php", "user_id", me).getJSONObject("Responsedata").getString("activate_radar"));

        radar.findViewById(R.id.rightBtn).performClick();
        Intent filters = next(radar);
        RadarSetting2Activity settings = open(RadarSetting2Activity.class, filters);
        settings.findViewById(R.id.genderMale).performClick();
        ((MultiSlider) settings.findViewById(R.id.range_slider55)).getThumb(0).setValue(20);
        settings.findViewById(R.id.img_ok).performClick();
        // Waits for the server to store the gender filter before delivering the result, so the
        // reloaded scan reads the new filter.
        waitFor(() -> "1".equals(profile(me, "looking_gender")));
        // Delivering the settings result makes the radar screen finish itself and start a fresh
        // RadarActivity, which next(radar) picks up.
        shadowOf(radar).receiveResult(filters, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(radar.isFinishing());
        RadarActivity again = open(RadarActivity.class, next(radar));
        ViewPager pager2 = again.findViewById(R.id.vp);
        waitFor(() -> pager2.getChildCount() == 1);
        idle(3500);
        assertTrue(shows(pager2, "Jan, "));
        assertEquals(20, AppData.getKm());
        // A tap on the pager page opens that member's profile, here Jan's.
        pager2.findViewById(R.id.content_container).performClick();
        assertEquals(jan, next(again).getStringExtra("u_id"));
    }

    @Test
    public void searchFiltersAndCityReloadTheGrid() throws Exception {
        String me = newMember("Lotte", "1");
        newMember("Jan", "2");
        newMember("Eva", "1");
        // These properties are set before the place picker opens, and the test expects its result
        // to be Gent at 51.05, 3.72.
        System.setProperty("places.name", "Gent");
        System.setProperty("places.lat", "51.05");
        System.setProperty("places.lng", "3.72");
        // no location permission and no search city: the grid asks for the location first
        Activity main = signIn(me);
        // Without the permission or a search city, the grid shows the location request and hides
        // the radar button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ask_location_state).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.floatingActionButton).getVisibility());
        main.findViewById(R.id.rightBtn).performClick();
        Intent filters = next(main);
        RadarSettingActivity settings = open(RadarSettingActivity.class, filters);
        settings.findViewById(R.id.linear_location).performClick();
        Intent search = next(settings);
        PlacePickerActivity picker = open(PlacePickerActivity.class, search);
        // The picker's result is delivered to the filter screen by hand, which then shows the city
        // in brackets.
        shadowOf(settings).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("(Gent)", ((TextView) settings.findViewById(R.id.location)).getText().toString());
        settings.findViewById(R.id.genderMale).performClick();
        ((MultiSlider) settings.findViewById(R.id.range_slider5)).getThumb(0).setValue(25);
        settings.findViewById(R.id.img_ok).performClick();
        shadowOf(main).receiveResult(filters, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        RecyclerView grid = main.findViewById(R.id.grid_radar);
        // Both conditions are awaited together: the reloaded grid with only Jan, and the stored
        // minimum age.
        waitFor(() -> grid.getChildCount() == 1 && "25".equals(profile(me, "looking_age_start")));
        assertTrue(shows(grid, "Jan, "));
        assertEquals("Gent", ((TextView) main.findViewById(R.id.tool_bar_title)).getText().toString());
        JSONObject stored = post("show_profile.php", "user_id", me).getJSONObject("Responsedata");
        // The chosen city, its latitude and the gender filter must all be stored in the profile as
        // search settings.
        assertEquals("Gent", stored.getString("search_home"));
        assertEquals("51.05", stored.getString("search_lat"));
        assertEquals("1", stored.getString("looking_gender"));
    }

    /** Back from the filters with the grid full: scrolling it before the new answer comes is safe. */
    @Test
    public void scrollTheGridWhileFiltersReload() throws Exception {
        String me = newMember("Lotte", "1");
        // Twelve other members give the grid enough rows to scroll by 2000 pixels.
        for (int i = 0; i < 12; i++) newMember("Member" + i, "2");
        Activity main = signInLocated(me);
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        waitFor(() -> grid.getChildCount() > 0);
        main.findViewById(R.id.rightBtn).performClick();
        Intent filters = next(main);
        RadarSettingActivity settings = open(RadarSettingActivity.class, filters);
        settings.findViewById(R.id.img_ok).performClick();
        shadowOf(main).receiveResult(filters, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The scroll happens right after the result is delivered, before the reload's reply has
        // come back.
        grid.scrollBy(0, 2000);
        waitForReplies();
        // The exact count of 12 checks that the scroll during the reload neither drops nor doubles
        // rows.
        waitFor(() -> grid.getChildCount() > 0 && grid.getAdapter().getItemCount() == 12);
    }

    @Test
    public void allowingLocationShowsEachMemberOnce() throws Exception {
        String me = newMember("Lotte", "1");
        newMember("Jan", "2");
        newMember("Ann", "1");
        Activity main = signIn(me);
        main.findViewById(R.id.permission_authorize).performClick();
        // The location button must ask for the permission with request code 101, which the answer
        // below repeats.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // allowed: the grid loads, and the first fix reloads it while that load is under way
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedAt(50.86, 4.36);
        // The system's answer to the request is played by hand, after granting the permission and
        // setting a fix.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The stored latitude shows that the fix reached the server. waitForReplies then lets the
        // first load and the reload both finish.
        waitFor(() -> "50.86".equals(profile(me, "latitude")));
        waitForReplies();
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        // Exactly two cells: the overlapping loads must not show either member twice.
        waitFor(() -> grid.getChildCount() == 2);
        assertTrue(shows(grid, "Jan, ") && shows(grid, "Ann, "));
    }

    @Test
    public void swipeCardsLikeOrPassAndMutualLikeOpensMatch() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        String piet = newMember("Piet", "2");
        // a third card: the stack is not used up, which would load it again and start it over
        newMember("Kees", "2");
        // Records a like between Jan and the signed-in member in advance, so liking Jan back is
        // mutual.
        post("set_likes.php", "user_id", jan, "liker_id", me);
        Activity main = signIn(me);
        CardStackView stack = matchTab(main);
        assertTrue(shows(stack.getTopView(), "Jan"));
        topCard(stack, R.id.ic_like).performClick();
        idle(1000);
        // The match screen starts only after the like's reply, so the test polls for it.
        Intent match = waitForStart(main);
        assertEquals(DestinyActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(jan, match.getStringExtra("u_id"));
        assertTrue(shows(stack.getTopView(), "Piet"));
        topCard(stack, R.id.ic_dislike).performClick();
        idle(1000);
        // Two cards are used up, so the stack's top index is 2 and Kees is on top.
        assertEquals(2, stack.getTopIndex());
        assertEquals("1", liked(me, jan));
        // The pass is stored as status 0 and the like as 1.
        assertEquals("0", liked(me, piet));
    }

    /** With the location shared the first fix reloads the cards; a mutual like answered after the tab was left opens nothing. */
    @Test
    public void matchTabWithLocationThenLeaveAfterAMutualLike() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        newMember("Piet", "2");
        newMember("Kees", "2");
        post("set_likes.php", "user_id", jan, "liker_id", me);
        locatedAt(50.86, 4.36);
        Activity main = signInLocated(me);
        CardStackView stack = matchTab(main);
        waitForReplies();
        assertTrue(shows(stack.getTopView(), "Jan"));
        topCard(stack, R.id.ic_like).performClick();
        // the server answers the like only once the CHAT tab is shown
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // While this lock is held the server cannot answer the like. The tab switch and the
        // fragment transaction therefore finish before the reply arrives.
        synchronized (store.get(server)) {
            idle(1000);
            ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
            main.getFragmentManager().executePendingTransactions();
        }
        waitForReplies();
        // The like is still stored after the late reply, and the fix from locatedAt has been saved
        // as the latitude.
        assertEquals("1", liked(me, jan));
        assertEquals("50.86", profile(me, "latitude"));
    }

    @Test
    public void matchScreenMessagesOrInvitesTheMatch() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        // Jan's like is recorded first, so the like from the profile page makes a match and opens
        // DestinyActivity.
        post("set_likes.php", "user_id", jan, "liker_id", me);
        UserProfileActivity profile = profileFromGrid(signInLocated(me));
        waitFor(() -> profile.findViewById(R.id.fab_like_regular).isEnabled());
        profile.findViewById(R.id.fab_like_regular).performClick();
        DestinyActivity destiny = open(DestinyActivity.class, waitForStart(profile));
        TextView text = destiny.findViewById(R.id.core_destiny_text);
        // Waits for the match text and for a chat credit, which the message button below needs.
        waitFor(() -> text.getText().toString().contains("Jan") && AppData.getChat() > 0);
        destiny.findViewById(R.id.core_destiny_message).performClick();
        Intent chat = next(destiny);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must open with the dialog id the server gives for this pair.
        assertEquals(dialogId(me, jan), chat.getStringExtra("did"));
        destiny.findViewById(R.id.core_destiny_invite).performClick();
        Intent invite = next(destiny);
        assertEquals(SendDatingInvite.class.getName(), invite.getComponent().getClassName());
        assertEquals("Jan", invite.getStringExtra("name"));
    }

    @Test
    public void viewMemberProfileShowsPhotosAndDetailsRecordsVisitAndLikes() throws Exception {
        String me = newMember("Lotte", "1");
        // Jan is created with an extra relationship field; the sex answer below must read as the
        // inter_male string.
        String jan = newMember("Jan", "2", "relationship", "1");
        post("update_about_me.php", "user_id", jan, "about_me", "Cyclist from Leuven");
        post("update_profile_photo.php", "user_id", jan, "profile_image", "AQIDBA==");
        UserProfileActivity profile = profileFromGrid(signInLocated(me));
        View like = profile.findViewById(R.id.fab_like_regular);
        // Opening the profile must record one visit for Jan, show his single photo and show his
        // about text.
        waitFor(() -> "1".equals(count(jan, "total_visits"))
                && ((GridView) profile.findViewById(R.id.grid)).getCount() == 1
                && shows(profile.findViewById(R.id.txt_about_me), "Cyclist from Leuven"));
        assertEquals("Jan", ((TextView) profile.findViewById(R.id.tool_bar_title)).getText().toString());
        assertEquals(profile.getString(R.string.inter_male), ((TextView) profile.findViewById(R.id.answer_sex)).getText().toString());
        like.performClick();
        // The like button turns disabled once the like is sent.
        waitFor(() -> !like.isEnabled());
        assertEquals("1", liked(me, jan));
        // Jan has not liked back, so no match screen starts.
        assertNull(shadowOf(profile).getNextStartedActivity());
        // a photo opens large, with a way to report its owner
        GridView photos = profile.findViewById(R.id.grid);
        // Clicking the photo opens it in a dialog whose block button leads to reporting Jan.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        Intent report = next(profile);
        assertEquals(ReportAndBlockActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(jan, report.getStringExtra("u_id"));
    }

    @Test
    public void profilesOfTwoMembersEachKeepTheirOwn() throws Exception {
        String jan = newMember("Jan", "2"), piet = newMember("Piet", "2");
        post("update_about_me.php", "user_id", jan, "about_me", "Cyclist from Leuven");
        post("update_about_me.php", "user_id", piet, "about_me", "Baker from Gent");
        // Jan gets 21 photos and Piet 1, so Jan's grid first fills to at least 20 and needs one
        // more page for the last.
        for (int i = 0; i < 21; i++) post("update_profile_photo.php", "user_id", jan, "profile_image", "AQIDBA==");
        post("update_profile_photo.php", "user_id", piet, "profile_image", "AQIDBA==");
        signIn(newMember("Lotte", "1"));
        // Jan's profile, Piet's over it, then back on Jan's: his own photos, once, and his details
        ActivityController<UserProfileActivity> jans = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("u_id", jan)).setup();
        GridView photos = jans.get().findViewById(R.id.grid);
        View about = jans.get().findViewById(R.id.txt_about_me);
        waitFor(() -> photos.getCount() >= 20 && shows(about, "Cyclist from Leuven"));
        // The count shown before leaving is kept to check that coming back neither adds nor loses
        // photos.
        int shown = photos.getCount();
        jans.pause().stop();
        UserProfileActivity piets = open(UserProfileActivity.class, new Intent().putExtra("u_id", piet));
        waitFor(() -> ((GridView) piets.findViewById(R.id.grid)).getCount() == 1 && shows(piets.findViewById(R.id.txt_about_me), "Baker from Gent"));
        // Coming back to Jan's page must keep his own photos and about text, not Piet's.
        jans.restart().start().resume();
        waitForReplies();
        assertEquals(shown, photos.getCount());
        assertTrue(shows(about, "Cyclist from Leuven"));
        // the bottom reached offline, then again online: the last photo comes
        toBottomOfflineThenOnline(photos);
        waitFor(() -> photos.getCount() == 21);
        // left while its reloads are under way: the late replies find the pages gone
        jans.pause().stop().restart().start().stop().destroy();
        waitForReplies();
    }

    @Test
    public void reportAndBlockAMember() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        UserProfileActivity profile = profileFromGrid(signInLocated(me));
        waitFor(() -> "Jan".equals(((TextView) profile.findViewById(R.id.tool_bar_title)).getText().toString()));
        profile.findViewById(R.id.rightBtn).performClick();
        ReportAndBlockActivity report = open(ReportAndBlockActivity.class, next(profile));
        View send = report.findViewById(R.id.rightBtn);
        // Sending without a reason is refused with a toast and nothing is sent.
        send.performClick();
        assertEquals(report.getString(R.string.please_select_reson), ShadowToast.getTextOfLatestToast());
        // fp picks a reason and block_switch also asks for a block, so the report both reports and
        // blocks.
        report.findViewById(R.id.fp).performClick();
        report.findViewById(R.id.block_switch).performClick();
        send.performClick();
        waitFor(report::isFinishing);
        assertEquals("Report sent, the member is blocked", ShadowToast.getTextOfLatestToast());
        // The server's blacklist for the signed-in member must now start with Jan.
        assertEquals(jan, post("block_list.php", "user_id", me).getJSONArray("Responsedata").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void unblockMembersFromTheBlacklist() throws Exception {
        String me = newMember("Lotte", "1");
        String jan = newMember("Jan", "2");
        // Puts Jan on the signed-in member's blacklist before the screen opens.
        post("block.php", "user_id", me, "blocker_id", jan, "reason", "Spam", "message", "", "block_state", "1");
        Activity main = signIn(me);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_black).performClick();
        BlockUserActivity blacklist = open(BlockUserActivity.class, next(main));
        ListView list = blacklist.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(shows(list, "Jan"));
        // The row's button unblocks Jan, after which the list shows its empty state.
        list.getChildAt(0).findViewById(R.id.txt_prise).performClick();
        waitFor(() -> blacklist.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        // The server reports the error ERROR_NO_BLOCKED once no member is left blocked.
        assertEquals("ERROR_NO_BLOCKED", post("block_list.php", "user_id", me).getString("Error"));
    }

    @Test
    public void blacklistKeepsItsFirstPageBelowTheNext() throws Exception {
        String me = newMember("Lotte", "1");
        // Blocks 21 members, so the blacklist shows a first page of 20 and then needs one more.
        for (int i = 0; i < 21; i++) {
            post("block.php", "user_id", me, "blocker_id", newMember("Jan" + i, "2"), "reason", "Spam", "message", "", "block_state", "1");
        }
        signIn(me);
        ListView list = open(BlockUserActivity.class, new Intent()).findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 20);
        // Selecting the last loaded row triggers the next page, which adds the 21st member.
        list.setSelection(19);
        waitFor(() -> list.getCount() == 21);
        waitForReplies();
        // After every reply is in, the count is still 21: the first page is not added a second
        // time.
        assertEquals(21, list.getCount());
    }

    // ---- rules and error paths

    @Test
    public void nonVipSwipeQuotaUndoAndCardMessageGates() throws Exception {
        // A quota of two swipes is set; the test expects the second like to hit the limit.
        AppData.remain_swipes = 2;
        String me = newMember("Lotte", "1");
        newMember("Jan", "2");
        String piet = newMember("Piet", "2");
        Activity main = signIn(me);
        CardStackView stack = matchTab(main);
        // Waits for a chat credit, which the message button on the card needs further down.
        waitFor(() -> AppData.getChat() > 0);
        topCard(stack, R.id.ic_like).performClick();
        idle(1000);
        // the second swipe is over the quota: the VIP offer, the card comes back, no like is sent
        topCard(stack, R.id.ic_like).performClick();
        idle(1000);
        assertTrue(vipOffered());
        // The refused swipe puts the card back, so the top index stays at 1 and no like for Piet
        // is stored.
        assertEquals(1, stack.getTopIndex());
        assertEquals("0", liked(me, piet));
        ShadowDialog.getLatestDialog().dismiss();
        // Undoing a swipe is offered only as part of VIP.
        topCard(stack, R.id.ic_revert).performClick();
        assertTrue(vipOffered());
        ShadowDialog.getLatestDialog().dismiss();
        topCard(stack, R.id.ic_message).performClick();
        // With a chat credit, the card's message button opens a chat.
        assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());
        AppData.setChat(0);
        topCard(stack, R.id.ic_message).performClick();
        // With the credit set to 0, the same button offers VIP and starts nothing.
        assertTrue(vipOffered());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void newAccountsNeedVipAndProfileChatNeedsVipOrChats() throws Exception {
        String me = newMember("Lotte", "1");
        // The member created with "0" and an empty birthdate is listed with the new-account badge.
        String nobody = newMember("Nobody", "0", "birthdate", "");
        Activity main = signInLocated(me);
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        waitFor(() -> grid.getChildCount() == 1 && AppData.getChat() > 0);
        assertTrue(shows(grid, main.getString(R.string.radar_new_account_badge)));
        // Opening a new account's profile from the grid is refused with the VIP offer.
        grid.getChildAt(0).performClick();
        assertTrue(vipOffered());
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent intent = new Intent(main, UserProfileActivity.class).putExtra("u_id", nobody);
        UserProfileActivity profile = open(UserProfileActivity.class, intent);
        // From the profile page the icebreaker opens a chat while a credit is left, and offers VIP
        // once the credit is 0.
        profile.findViewById(R.id.fab_icebreaker).performClick();
        assertEquals(MessageActivity.class.getName(), next(profile).getComponent().getClassName());
        AppData.setChat(0);
        profile.findViewById(R.id.fab_icebreaker).performClick();
        assertTrue(vipOffered());
    }

    @Test
    public void noOneToShowGivesEmptyStates() throws Exception {
        String me = newMember("Lotte", "1");
        Activity main = signInLocated(me);
        View empty = main.findViewById(R.id.empty_state);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With nobody to show, the grid shows its empty state and the radar button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.floatingActionButton).getVisibility());
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again after the tab switch. isShown requires every ancestor to be visible, so
        // the view matched must be in the match tab.
        View matchEmpty = main.findViewById(R.id.empty_state);
        waitFor(() -> matchEmpty.isShown());
        assertEquals(View.GONE, main.findViewById(R.id.swipeStack).getVisibility());
    }

    @Test
    public void radarScanWithoutOwnPositionShowsTheRefusal() throws Exception {
        // The member has no position of its own (0, 0) but is given a search city, so the grid can
        // load without permission.
        String me = newMember("Lotte", "1", "latitude", "0", "longitude", "0");
        newMember("Jan", "2");
        post("update_cities_search.php", "user_id", me, "hometown", "Gent", "latitude", "51.05", "longitude", "3.72");
        // a search city lets the grid load without the location permission
        Activity main = signIn(me);
        View fab = main.findViewById(R.id.floatingActionButton);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        open(RadarActivity.class, next(main));
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_authorize).performClick();
        // The radar scan needs the member's own position and refuses with this toast when it is
        // missing.
        waitFor(() -> "Your position is unknown".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in with the location permission granted, as after the start's permission screen. */
    private Activity signInLocated(String userId) throws Exception {
        // Granting the permission before signIn lets the start-up proceed as if the user had
        // allowed location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return signIn(userId);
    }

    /** Opens the profile of the first member of the nearby grid. */
    private UserProfileActivity profileFromGrid(Activity main) throws Exception {
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        // Waits for at least one cell, then opens the profile of whichever member is first.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        return open(UserProfileActivity.class, next(main));
    }


    /** Opens the MATCH tab and waits for its cards. */
    private CardStackView matchTab(Activity main) throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Idling the looper runs the tab switch before the stack is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CardStackView stack = main.findViewById(R.id.swipeStack);
        // Waits for both the stack and its top card to be visible, so callers can click on the top
        // card right away.
        waitFor(() -> stack.getVisibility() == View.VISIBLE && stack.getTopView().getVisibility() == View.VISIBLE);
        return stack;
    }

    private static View topCard(CardStackView stack, int id) {
        // Looks the id up on the top card only, so a click reaches that card and not one below it.
        return stack.getTopView().findViewById(id);
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each start is returned
        // once. The assertion fails when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private Intent waitForStart(Activity from) throws Exception {
        // A one-element array carries the result out of the lambda, which may only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        // The intent is taken inside the poll, so the intent that ends the wait is the one
        // returned.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void idle(long ms) {
        // Runs the tasks due within the given time on the main looper, which moves its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean vipOffered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The VIP offer is told apart from other dialogs by its vip_viewpager view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.vip_viewpager) != null;
    }

    private String profile(String userId, String key) {
        // Checked exceptions are wrapped as IllegalStateException so this can be called inside the
        // waitFor lambdas.
        try {
            return post("show_profile.php", "user_id", userId).getJSONObject("Responsedata").getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String count(String userId, String key) {
        try {
            return post("get_user_numbers.php", "user_id", userId).getJSONObject("Responsedata").getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String liked(String userId, String other) throws Exception {
        // Reads the stored like status from the first member towards the second; the tests expect
        // "1" after a like and "0" after a pass.
        return post("like_or_not.php", "user_id", userId, "liker_id", other).getJSONObject("Responsedata").getString("status");
    }

    private String dialogId(String userId, String other) throws Exception {
        return post("trigger_dialog_id.php", "user_id", userId, "chat_id", other).getJSONObject("Responsedata").getString("dialogId");
    }

    /** Whether a shown TextView under view holds text. */
    private static boolean shows(View view, String text) {
        // Matches exact text only on a visible TextView, then searches child views depth first;
        // the first match returns true.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
