/*
 * Runs the app's dating screens end to end under Robolectric. Each test creates members, sets up
 * invitations and answers with direct server requests, signs a member in, taps through the real
 * activities and then checks both the screen text and the server's records. Screens are chained by
 * reading the intent an activity started and opening it with next; child results go back to the
 * parent with answer, so the calls must follow the order in which the app starts screens. The
 * system property places.name is set before the place picker opens, and the tests then expect that
 * name as the chosen place; it is cleared after every test.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DatingActivity;
import com.selvidex.belgium.core.activities.DatingGoMissions;
import com.selvidex.belgium.core.activities.DatingSetDate;
import com.selvidex.belgium.core.activities.DatingStarted;
import com.selvidex.belgium.core.activities.DestinyActivity;
import com.selvidex.belgium.core.activities.RateTheDateActivity;
import com.selvidex.belgium.core.activities.SendCounterDateProposal;
import com.selvidex.belgium.core.activities.SendDateInviteProposalDate;
import com.selvidex.belgium.core.activities.SendDatingInvite;
import com.selvidex.belgium.core.activities.UserProfileActivity;
import com.selvidex.belgium.core.misc.AppData;
import com.google.android.gms.location.places.ui.PlacePickerActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Dates: the invitation, its answers, the upcoming dates and their start, planning the date
 * (time, place, photos) and rating it afterwards.
 */
public class DateJobsTest extends AppTestCase {

    /**
     * Runs after every test. Without it, a name left over from an earlier test could reach
     * invitationRules, which opens the picker with no name set and expects the field to stay at
     * "Choose a place".
     */
    @After
    public void clearPlace() throws Exception {
        System.clearProperty("places.name");
        // FileProvider keeps the storage roots of the first test; each test has other folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so access is forced and it is read with a null
        // receiver; emptying the map makes FileProvider build its roots again for the next test's
        // folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Covers the invitation path from a member's profile: like, destiny screen, invitation screen
     * with time and place, and the server's record of it.
     */
    @Test
    public void sendDateInvitation() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // The other member has already liked this one, so liking him back on his profile leads to
        // the destiny screen opened below.
        post("set_likes", "user_id", him, "liker_id", me);
        signIn(me);
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent().putExtra("u_id", him));
        profile.findViewById(R.id.fab_like_regular).performClick();
        // The destiny screen is started only after the like reply comes in; next would fail on a
        // null intent if it read the started activity before that.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        DestinyActivity destiny = next(profile, DestinyActivity.class);
        waitFor(() -> ((TextView) destiny.findViewById(R.id.core_destiny_text)).getText().toString().contains("Pieter"));
        destiny.findViewById(R.id.core_destiny_invite).performClick();
        SendDatingInvite invite = next(destiny, SendDatingInvite.class);
        // Three days ahead at 20:30. That is far enough to avoid both the same-day error and the
        // confirmation dialog that a next-day time raises in invitationRules, so sending needs no
        // extra tap.
        chooseTime(invite, 3, 20, 30);
        System.setProperty("places.name", "Cafe Central");
        invite.findViewById(R.id.input_place).performClick();
        // The picker's result carries the name set just above, and answer hands it back to the
        // invitation screen.
        answer(invite, next(invite, PlacePickerActivity.class));
        invite.findViewById(R.id.send_btn).performClick();
        // The screen finishes only after the send reply; the toast and the server row are checked
        // after that.
        waitFor(invite::isFinishing);
        assertEquals("Your invitation has been sent to Pieter.", ShadowToast.getTextOfLatestToast());
        // The invitee's list on the server holds one row, carrying the place and the inviting
        // member's id.
        JSONObject row = post("send_invitation_get", "user_id", him).getJSONArray("Responsedata").getJSONObject(0);
        assertEquals("Cafe Central", row.getString("date_place"));
        assertEquals(me, row.getString("user_id"));
    }

    /**
     * The member who was invited accepts from the dates list, and the row turns into a start
     * button that carries the date id.
     */
    @Test
    public void acceptInvitation() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // The other member invites this one for three days ahead, so the invitation appears in
        // this member's grid_like list.
        String date = invite(him, me, 3);
        DatingActivity dating = openDates(me);
        GridView grid = dating.findViewById(R.id.grid_like);
        // The grid fills only after the server reply, so the test waits until it shows exactly one
        // row.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Cafe Central", ((TextView) grid.getChildAt(0).findViewById(R.id.date_place)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting hides the confirm button and shows start on the same row, which is why the
        // test can keep using child 0.
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.btn_confirm).getVisibility());
        // After acceptance the server lists this date id under date_send_get for the inviting
        // member.
        assertEquals(date, post("date_send_get", "user_id", him).getJSONArray("Responsedata").getJSONObject(0).getString("date_id"));
        grid.getChildAt(0).findViewById(R.id.btn_start).performClick();
        // Start opens DatingStarted with the accepted date's id in its intent.
        assertEquals(date, next(dating, DatingStarted.class).getIntent().getStringExtra("date_id"));
    }

    /** The invitations come a page at a time, again after the screen returns; a dates screen closed meanwhile keeps none of its answers. */
    @Test
    public void invitationPagesAfterReturning() throws Exception {
        String me = newMember("Lotte", "1");
        // Twenty invitations from twenty new members, each three days ahead, so the list needs
        // more than one page.
        for (int i = 0; i < 20; i++) invite(newMember("Member" + i, "2"), me, 3);
        Activity main = signIn(me);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        waitFor(() -> main.findViewById(R.id.second_menu) != null);
        main.findViewById(R.id.second_menu).performClick();
        // The intent is taken directly instead of through next, so that two separate
        // DatingActivity instances can be built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<DatingActivity> dating = Robolectric.buildActivity(DatingActivity.class, intent).setup();
        // The second instance is closed at once while its requests may still be out. The dialog
        // check at the end shows that the rows and their buttons belong to the instance in use.
        Robolectric.buildActivity(DatingActivity.class, intent).setup().pause().stop().destroy();
        GridView grid = dating.get().findViewById(R.id.grid_like);
        // All twenty rows must arrive before scrolling. Selecting the last row asks for the next
        // page, and waitForReplies lets that request end.
        waitFor(() -> grid.getCount() == 20);
        grid.setSelection(19);
        waitForReplies();
        // A twenty-first invitation, four days ahead, is created on the server while the screen is
        // open.
        invite(newMember("Jan", "2"), me, 4);
        // Sends the screen to the background and back, the return that the paging must survive.
        dating.pause().stop().start().resume();
        waitForReplies();
        grid.setSelection(19);
        // The count of 21 shows the new invitation arrived through paging after the return.
        waitFor(() -> grid.getCount() == 21);

        grid.setSelection(0);
        // Rows exist as views only once the grid has laid them out at the top again, so the test
        // waits before reading child 0.
        waitFor(() -> grid.getChildAt(0) != null);
        grid.getChildAt(0).findViewById(R.id.btn_confirm).performClick();
        // the question is asked on the screen in use, not on the one closed
        Context on = ShadowDialog.getLatestDialog().getContext();
        while (!(on instanceof Activity)) on = ((ContextWrapper) on).getBaseContext();
        // A dialog's context may be wrapped, so the loop above removes ContextWrapper layers down
        // to the Activity before this identity check.
        assertSame(dating.get(), on);
    }

    /**
     * The inviting member opens the mission screen of a date the other side has accepted; the
     * proposed time is shown as their own proposal.
     */
    @Test
    public void startUpcomingDate() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // This member invites the other, so the mission text starts with "You proposed".
        String date = invite(me, him, 3);
        // The invitation is accepted on the server as the invited member, so the date shows as
        // upcoming for the inviter.
        post("invitation_actions_handler", "user_id", him, "u_id", me, "date_id", date, "action", "accept");
        DatingGoMissions missions = openMissions(me);
        TextView time = missions.findViewById(R.id.txt_date);
        waitFor(() -> time.getText().toString().startsWith("You proposed"));
        // the time proposed (9:30 on the phone) comes back as it was proposed
        assertTrue(time.getText().toString(), time.getText().toString().endsWith(" - 09:30."));
        // The title names the other member of the date.
        assertEquals("Your date with Pieter", ((TextView) missions.findViewById(R.id.textView9)).getText().toString());
    }

    /**
     * The invited member accepts the other side's proposed time from the set-date screen, and the
     * server records the date as agreed.
     */
    @Test
    public void acceptProposedTime() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // The other member proposes, so this member's mission text starts with "Pieter proposes"
        // and the set-date screen offers the accept button.
        String date = invite(him, me, 3);
        post("invitation_actions_handler", "user_id", me, "u_id", him, "date_id", date, "action", "accept");
        DatingGoMissions missions = openMissions(me);
        TextView time = missions.findViewById(R.id.txt_date);
        waitFor(() -> time.getText().toString().startsWith("Pieter proposes"));
        missions.findViewById(R.id.img_add_date).performClick();
        DatingSetDate set = next(missions, DatingSetDate.class);
        // The accept button is visible only when the other member made the proposal;
        // changeOwnProposalThenPause checks that it is gone for the member's own proposal.
        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_accept_proosal).getVisibility());
        // Day 3 is the day of the invitation, so the accepted day matches the proposal.
        pickDay(set, 3);
        set.findViewById(R.id.btn_accept_proosal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        // The set-date result is handed back to the mission screen, which then reloads and shows
        // "Congratulations".
        answer(missions, set);
        waitFor(() -> time.getText().toString().startsWith("Congratulations"));
        // date_accepted "1" is the server's record that the time was agreed.
        assertEquals("1", post("get_date_information", "user_id", him, "dater_id", me, "date_id", date)
                .getJSONObject("Responsedata").getString("date_accepted"));
    }

    /** Before the date's information is in, neither the date nor the place counts as agreed. */
    @Test
    public void missionButtonsBeforeTheDateHasLoaded() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        String date = invite(me, him, 3);
        signIn(me);
        // Points the app's requests away from the test server after sign-in, so the date
        // information never loads on the mission screen.
        AppData.api = "http://127.0.0.1:1/";
        // Opened straight from an intent carrying the date and the other member's ids.
        DatingGoMissions missions = open(DatingGoMissions.class, new Intent().putExtra("date_id", date).putExtra("u_id", him));
        // Lets the failed requests end, so the buttons are tapped in the not-loaded state.
        waitForReplies();
        missions.findViewById(R.id.img_add_map).performClick();
        assertEquals("First agree on a date.", ShadowToast.getTextOfLatestToast());
        missions.findViewById(R.id.img_add_selfie).performClick();
        assertEquals("First agree on a date.", ShadowToast.getTextOfLatestToast());
        missions.findViewById(R.id.img_add_date).performClick();
        // Proposing a time is still allowed: the date button starts DatingSetDate instead of
        // showing a toast.
        assertEquals(DatingSetDate.class.getName(), shadowOf(missions).getNextStartedActivity().getComponent().getClassName());
    }

    /** The time picked stays when a time screen comes back to the front. */
    @Test
    public void pickedTimeStaysWhenTheTimeScreenComesBack() throws Exception {
        // counterProposal "0" opens the time screen in its plain proposal mode, as the invitation
        // screen uses it.
        ActivityController<SendDateInviteProposalDate> screen = Robolectric.buildActivity(SendDateInviteProposalDate.class,
                new Intent().putExtra("counterProposal", "0")).setup();
        SendDateInviteProposalDate time = screen.get();
        pickDay(time, 3);
        TimePicker picker = time.findViewById(R.id.datePicker);
        picker.setHour(9);
        picker.setMinute(30);
        // Pause and resume stand for the screen coming back to the front.
        screen.pause().resume();
        time.findViewById(R.id.make_proposal).performClick();
        // The result carries the hour in part_d and the minute in part_e as strings. 9 and 30 show
        // that the picker's values survived the pause.
        assertEquals("9", shadowOf(time).getResultIntent().getStringExtra("part_d"));
        assertEquals("30", shadowOf(time).getResultIntent().getStringExtra("part_e"));

        // and on the screen that changes a proposal made for 9:30 in three days
        Calendar day = Calendar.getInstance();
        // Three days ahead at 9:30; it is the time of the existing proposal handed to
        // DatingSetDate below.
        day.add(Calendar.DAY_OF_MONTH, 3);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        // time_proposal is given in seconds since the epoch, hence the millisecond value divided
        // by 1000. date_accepted "0" keeps the proposal open to change.
        ActivityController<DatingSetDate> change = Robolectric.buildActivity(DatingSetDate.class, new Intent().putExtra("u_id", "2")
                .putExtra("date_id", "1").putExtra("date_accepted", "0").putExtra("time_proposal", day.getTimeInMillis() / 1000)
                .putExtra("proposer_id", "1")).setup();
        // The same day as the proposal is picked and only the hour changes to 18. The minute 30
        // comes from the proposal, so the dialog must read 18:30.
        pickDay(change.get(), 3);
        ((TimePicker) change.get().findViewById(R.id.datePicker)).setHour(18);
        change.pause().resume();
        change.get().findViewById(R.id.btn_modify_proposal).performClick();
        // The message holds " 18:30" only if the hour set before the pause is still in the picker
        // when the change is made.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(" 18:30"));
    }

    /**
     * A date one day in the past is rated. The server stores a final score and the other member's
     * profile shows the rating.
     */
    @Test
    public void ratePastDate() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // -1 puts the date in the past, so it is listed under the past tab with a rating button.
        String date = invite(me, him, -1);
        post("invitation_actions_handler", "user_id", him, "u_id", me, "date_id", date, "action", "accept");
        RateTheDateActivity rate = open(RateTheDateActivity.class, openPast(me));
        rate.findViewById(R.id.radio_yes).performClick();
        ((RatingBar) rate.findViewById(R.id.rating_2)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rating_3)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.rating_4)).setRating(3);
        // After the answers, img_ok asks for confirmation, and android.R.id.button1 is that
        // dialog's positive button.
        rate.findViewById(R.id.img_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(rate::isFinishing);
        // "4.0" matches the mean of the three ratings, (4 + 5 + 3) / 3.
        assertEquals("4.0", post("date_rate_get", "user_id", me).getJSONArray("Responsedata").getJSONObject(0).getString("final_score"));
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent().putExtra("u_id", him));
        waitFor(() -> profile.findViewById(R.id.dating_linear).isShown());
        // The dating section of the rated member's profile shows the rating_2 value of 4.
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.dating_linear).findViewById(R.id.rating_2)).getRating(), 0.01);
    }

    @Test
    public void invitationRules() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        // A block between the two members is stored first; it is the cause of the final refusal.
        post("block", "user_id", him, "blocker_id", me, "block_state", "1");
        signIn(me);
        // Opened straight with the member's id, name and an empty picture, bypassing the profile.
        SendDatingInvite invite = open(SendDatingInvite.class, new Intent().putExtra("u_id", him).putExtra("name", "Pieter").putExtra("pic", ""));
        // An empty form shows both field errors and sends nothing.
        invite.findViewById(R.id.send_btn).performClick();
        assertEquals("Please choose a place.", text(invite, R.id.error_text_place));
        assertEquals("Please choose a date.", text(invite, R.id.error_text_time));
        invite.findViewById(R.id.input_time).performClick();
        SendDateInviteProposalDate time = next(invite, SendDateInviteProposalDate.class);
        // With no day picked, the time screen refuses with a toast and stays open.
        time.findViewById(R.id.make_proposal).performClick();
        assertEquals("Please choose a date.", ShadowToast.getTextOfLatestToast());
        assertFalse(time.isFinishing());
        invite.findViewById(R.id.input_place).performClick();
        // No place name is set, so the picker returns nothing and the field keeps its prompt.
        answer(invite, next(invite, PlacePickerActivity.class));
        assertEquals("Choose a place", text(invite, R.id.input_place));
        // Day 0 is today, which the send check rejects with the today error.
        chooseTime(invite, 0, 20, 0);
        invite.findViewById(R.id.send_btn).performClick();
        assertEquals("A date cannot be set for today. Please choose a later day.", text(invite, R.id.error_text_time));
        System.setProperty("places.name", "Cafe Central");
        invite.findViewById(R.id.input_place).performClick();
        answer(invite, next(invite, PlacePickerActivity.class));
        // With a next-day time, send first asks for confirmation in a dialog.
        chooseTime(invite, 1, 20, 0);
        invite.findViewById(R.id.send_btn).performClick();
        AlertDialog soon = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button sends nothing, so send is tapped again and confirmed below.
        soon.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        invite.findViewById(R.id.send_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses because of the block, shown as a toast after the reply.
        waitFor(() -> "You cannot invite this member".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
        // The invitee's list on the server stays empty.
        assertEquals(0, post("send_invitation_get", "user_id", him).getJSONArray("Responsedata").length());
    }

    @Test
    public void declineOrProposeAnotherTime() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2"), other = newMember("Jan", "2");
        String date = invite(him, me, 3);
        invite(other, me, 4);
        DatingActivity dating = openDates(me);
        GridView grid = dating.findViewById(R.id.grid_like);
        // Both invitations must be in the grid before the first row is rejected.
        waitFor(() -> grid.getCount() == 2);
        grid.getChildAt(0).findViewById(R.id.btn_reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rejected row leaves the grid, so child 0 is now the remaining invitation.
        waitFor(() -> grid.getCount() == 1);
        grid.getChildAt(0).findViewById(R.id.btn_reschedul).performClick();
        SendCounterDateProposal counter = next(dating, SendCounterDateProposal.class);
        // With no day picked the counter screen refuses with a toast.
        counter.findViewById(R.id.make_proposal).performClick();
        assertEquals("Please choose a date.", ShadowToast.getTextOfLatestToast());
        pickDay(counter, 5);
        ((TimePicker) counter.findViewById(R.id.datePicker)).setHour(19);
        counter.findViewById(R.id.make_proposal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's dismissal runs on the main looper, so it is idled before checking that the
        // button is enabled again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(counter.findViewById(R.id.make_proposal).isEnabled());
        counter.findViewById(R.id.make_proposal).performClick();
        // Cancelling the dialog, as the back key does, must also re-enable the button.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(counter.findViewById(R.id.make_proposal).isEnabled());
        counter.findViewById(R.id.make_proposal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(counter::isFinishing);
        JSONObject info = post("get_date_information", "user_id", him, "dater_id", me, "date_id", date).getJSONObject("Responsedata");
        // The counter proposal makes this member the proposer on the server.
        assertEquals(me, info.getString("proposal_userid"));
        // The countered date stays on the inviting member's server list; the rejected member's
        // list is empty.
        assertEquals(1, post("date_send_get", "user_id", him).getJSONArray("Responsedata").length());
        assertEquals(0, post("date_send_get", "user_id", other).getJSONArray("Responsedata").length());
    }

    @Test
    public void agreePlaceThenSharePhotos() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        String date = invite(me, him, 3);
        post("invitation_actions_handler", "user_id", him, "u_id", me, "date_id", date, "action", "accept");
        // The inviting member accepts the proposed time on the server, so the date is agreed
        // before any screen opens.
        post("update_date_actions", "user_id", him, "u_id", me, "date_id", date, "actions", "ACCEPT_PROPOSAL");
        DatingGoMissions missions = openMissions(him);
        waitFor(() -> text(missions, R.id.txt_date).startsWith("Congratulations"));
        missions.findViewById(R.id.img_add_date).performClick();
        // An agreed date can no longer be changed, and photos need an agreed place first.
        assertEquals("The date is confirmed and can no longer be changed.", ShadowToast.getTextOfLatestToast());
        missions.findViewById(R.id.img_add_selfie).performClick();
        assertEquals("First agree on a place.", ShadowToast.getTextOfLatestToast());
        System.setProperty("places.name", "Cafe Central");
        missions.findViewById(R.id.img_add_map).performClick();
        answer(missions, next(missions, PlacePickerActivity.class));
        waitFor(() -> text(missions, R.id.txt_map).equals("You proposed to meet at Cafe Central."));
        System.setProperty("places.name", "Bar Nord");
        missions.findViewById(R.id.img_add_map).performClick();
        answer(missions, next(missions, PlacePickerActivity.class));
        // A second proposal replaces the first on the proposer's screen.
        waitFor(() -> text(missions, R.id.txt_map).equals("You proposed to meet at Bar Nord."));
        DatingGoMissions hers = openMissions(me);
        // The other member sees only the latest proposal.
        waitFor(() -> text(hers, R.id.txt_map).equals("Pieter proposes to meet at Bar Nord."));
        hers.findViewById(R.id.btn_accept_map).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(hers, R.id.txt_map).equals("Place confirmed: Bar Nord"));
        // Storage permission is granted so that picking a photo is not stopped by a permission
        // request.
        shadowOf(hers.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        hers.findViewById(R.id.img_add_selfie).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A real 8x8 PNG is written so that the picked URI points at an image that can be decoded.
        File photo = File.createTempFile("date", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick intent is started after the dialog, so the test waits for it before taking it.
        waitFor(() -> shadowOf(hers).peekNextStartedActivity() != null);
        Intent pick = shadowOf(hers).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file goes back as the result data of the ACTION_PICK intent.
        shadowOf(hers).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GridView photos = hers.findViewById(R.id.grid);
        waitFor(() -> photos.getCount() == 1);
        // Queried as the other member, the server lists the photo as uploaded by this member.
        assertEquals(me, post("show_dating_images", "user_id", him, "date_id", date).getJSONArray("Responsedata")
                .getJSONObject(0).getString("user_id"));

        // a shot taken while the screen was remade is shared too
        hers.findViewById(R.id.img_add_selfie).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative choice takes the other photo source. Its result comes back below as request
        // code 4 with no intent data, so the picture is written beforehand to DCIM/temp.png under
        // external storage.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(hers, state);
        // The saved state is passed to a new activity built from the same intent, just as when the
        // screen is recreated.
        DatingGoMissions remade = Robolectric.buildActivity(DatingGoMissions.class, hers.getIntent()).setup(state).get();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "temp.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered to the remade screen, not to the one that asked for it.
        remade.onActivityResult(4, Activity.RESULT_OK, null);
        // A second photo in the grid shows that the result was handled after recreation.
        waitFor(() -> ((GridView) remade.findViewById(R.id.grid)).getCount() == 2);
    }

    @Test
    public void changeOwnProposalThenPause() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        String date = invite(me, him, 3);
        post("invitation_actions_handler", "user_id", him, "u_id", me, "date_id", date, "action", "accept");
        DatingGoMissions missions = openMissions(me);
        waitFor(() -> text(missions, R.id.txt_date).startsWith("You proposed"));
        missions.findViewById(R.id.img_add_date).performClick();
        DatingSetDate set = next(missions, DatingSetDate.class);
        // The accept button is hidden for a proposal the member made.
        assertEquals(View.GONE, set.findViewById(R.id.btn_accept_proosal).getVisibility());
        // Day 3 is the day already proposed.
        pickDay(set, 3);
        int dialogs = ShadowDialog.getShownDialogs().size();
        set.findViewById(R.id.btn_modify_proposal).performClick();
        assertEquals("The selected date is the same as before", ShadowToast.getTextOfLatestToast());
        // A same-day change only toasts; no confirmation dialog is added.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        pickDay(set, 5);
        set.findViewById(R.id.btn_modify_proposal).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        answer(missions, set);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        // Formats the day five days ahead as two-digit day, full month name and year in the
        // default locale, the form the mission text uses.
        String when = new SimpleDateFormat("dd MMMM yyyy").format(day.getTime());
        waitFor(() -> text(missions, R.id.txt_date).startsWith("You proposed " + when));
        missions.findViewById(R.id.switch1).performClick();
        assertEquals("You have paused this date.", text(missions, R.id.paused_txt));
        // The pause takes effect after the server reply, so the selfie button is tapped again
        // until it answers with the paused toast.
        waitFor(() -> {
            missions.findViewById(R.id.img_add_selfie).performClick();
            return "This date is paused.".equals(ShadowToast.getTextOfLatestToast());
        });
        DatingGoMissions his = openMissions(him);
        waitFor(() -> text(his, R.id.paused_txt).equals("Lotte has paused this date."));
        his.findViewById(R.id.img_add_map).performClick();
        assertEquals("This date is paused.", ShadowToast.getTextOfLatestToast());
        // inviter_pause is "1" because the member who paused is the one who sent the invitation.
        assertEquals("1", post("get_date_information", "user_id", him, "dater_id", me, "date_id", date)
                .getJSONObject("Responsedata").getString("inviter_pause"));
    }

    @Test
    public void pastDateDidNotTakePlace() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        String date = invite(me, him, -1);
        post("invitation_actions_handler", "user_id", him, "u_id", me, "date_id", date, "action", "accept");
        RateTheDateActivity rate = open(RateTheDateActivity.class, openPast(me));
        assertEquals("Did your date with Pieter take place?", text(rate, R.id.question_1));
        // Sending with no answer is refused with a toast.
        rate.findViewById(R.id.img_ok).performClick();
        assertEquals("Please answer the questions before sending.", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.radio_no).performClick();
        rate.findViewById(R.id.img_ok).performClick();
        waitFor(rate::isFinishing);
        DatingActivity mine = pastTab(me);
        // The row may not exist yet, so the view is checked for null before its text is read.
        waitFor(() -> mine.findViewById(R.id.place_txt) != null && text(mine, R.id.place_txt).equals("The date did not take place"));
        DatingActivity his = pastTab(him);
        waitFor(() -> his.findViewById(R.id.place_txt) != null && text(his, R.id.place_txt).equals("Cancelled by Lotte"));
        // The member who did not cancel gets no rating button for this date.
        assertFalse(his.findViewById(R.id.rating).isShown());
    }

    /** The text of the screen's view. */
    private static String text(Activity screen, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs user in, opens his past dates and taps rate on the first; returns the intent of the rating screen. */
    private Intent openPast(String user) throws Exception {
        DatingActivity dating = pastTab(user);
        // The rating button appears only once the past list has loaded, so the test waits until it
        // is shown.
        waitFor(() -> dating.findViewById(R.id.rating) != null && dating.findViewById(R.id.rating).isShown());
        dating.findViewById(R.id.rating).performClick();
        // Only the intent is returned; the caller opens it with the screen class it expects.
        return shadowOf(dating).getNextStartedActivity();
    }

    /** Signs user in and opens the past dates tab. */
    private DatingActivity pastTab(String user) throws Exception {
        DatingActivity dating = openDates(user);
        ((ViewGroup) dating.findViewById(R.id.materialTabHost)).getChildAt(2).performClick();
        return dating;
    }

    /** Signs user in and opens his first upcoming date's mission screen through the start screen. */
    private DatingGoMissions openMissions(String user) throws Exception {
        DatingActivity dating = openDates(user);
        ((ViewGroup) dating.findViewById(R.id.materialTabHost)).getChildAt(1).performClick();
        GridView grid = dating.findViewById(R.id.core_dating_grid);
        // Requires exactly one upcoming date, so child 0 is the date the test set up.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.btn_start).performClick();
        DatingStarted started = next(dating, DatingStarted.class);
        // textView39 on the start screen is the step that opens the mission screen.
        started.findViewById(R.id.textView39).performClick();
        return next(started, DatingGoMissions.class);
    }

    /** Signs user in and opens the dates from the profile tab. */
    private DatingActivity openDates(String user) throws Exception {
        Activity main = signIn(user);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        waitFor(() -> main.findViewById(R.id.second_menu) != null);
        main.findViewById(R.id.second_menu).performClick();
        return next(main, DatingActivity.class);
    }

    /** Member from invites member to through the server, days ahead at 9:30 at Cafe Central; returns the date id. */
    private String invite(String from, String to, int days) throws Exception {
        // Calendar.add rolls over months and years, so -1 on the first day of a month gives the
        // last day of the month before.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, hence the +1. The time is always 9:30 with the same
        // input_time text; only the day changes with days.
        return post("send_invitation", "user_id", from, "u_id", to, "input_place", "Cafe Central", "input_time", "soon @ 09:30",
                "date", "" + day.get(Calendar.DAY_OF_MONTH), "month", "" + (day.get(Calendar.MONTH) + 1),
                "year", "" + day.get(Calendar.YEAR), "hour", "9", "min", "30").getJSONObject("Responsedata").getString("date_id");
    }

    /** Opens the time screen from the invitation, picks the day days ahead at hour:minute and hands the result back. */
    private void chooseTime(SendDatingInvite invite, int days, int hour, int minute) {
        // The time screen is opened for a result, so answer below passes its chosen time back to
        // the invitation.
        invite.findViewById(R.id.input_time).performClick();
        SendDateInviteProposalDate time = next(invite, SendDateInviteProposalDate.class);
        pickDay(time, days);
        TimePicker picker = time.findViewById(R.id.datePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        time.findViewById(R.id.make_proposal).performClick();
        // If the time screen refused and set no result, the parent gets the default result code
        // with no data.
        answer(invite, time);
    }

    /** Taps the day days ahead of today on the screen's horizontal calendar. */
    private static void pickDay(Activity screen, int days) {
        // The horizontal calendar's second child holds the strip of day cells as its first child.
        ViewGroup calendar = screen.findViewById(R.id.horizontalcalendarview);
        ViewGroup strip = (ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0);
        // Cell 0 is today, so days counts cells forward. An index past the strip's children makes
        // getChildAt return null and the click throws.
        strip.getChildAt(days).performClick();
    }

    /** Opens the next screen the app started, which must be of the given class. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the started intent off the shadow's queue, so a second call reads the next one
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test on a screen of another class instead of opening it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Hands the result of child, started by parent for a result, back to parent. */
    private static void answer(Activity parent, Activity child) {
        // Replies to the child's own intent, so the parent matches it to its request code. An
        // unset result gives the Activity default RESULT_CANCELED and null data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
