/*
 * Drives whole screens under Robolectric against the test server to pin down four helper rules:
 * which days an invitation may be sent for, when the nearby grid asks for its next page, the form
 * of the password stored for a Facebook sign-up, and that a planned date takes only a tapped
 * calendar day. Each test creates members with post, signs in, then steps from screen to screen.
 * next opens the activity the current one started, answer hands a child's result back to its
 * parent, and follow walks a chain of started screens until none starts another. System properties
 * set by a test are cleared after it by clearSettings.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.FacebookActivity;
import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.DatingSetDate;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.activities.PermiActivity;
import com.selvidex.belgium.core.activities.SendDateInviteProposalDate;
import com.selvidex.belgium.core.activities.SendDatingInvite;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;

/**
 * The rules the jobs rest on in our helpers, through the screens that use them: the date window
 * (DateUtils) of an invitation, the paging trigger (EndlessRecyclerViewScrollListener) of the
 * nearby grid, the random password (RandomGenerator) of a Facebook sign-up, and the day chosen on
 * the calendar (HorizontalCalendarView) when planning a date.
 */
public class HelperRulesTest extends AppTestCase {

    @After
    public void clearSettings() {
        // Clears every property any test here sets, so a place name or Facebook profile from one
        // test cannot reach the next; clearing a key that was never set does nothing.
        for (String k : new String[]{"places.name", "facebook.id", "facebook.name", "facebook.email"}) {
            System.clearProperty(k);
        }
    }

    @Test
    public void invitationRefusesTodayAndAsksForTheNextTwoDays() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        signIn(me);
        // The picture extra is left empty; only the member id and name matter to these checks.
        SendDatingInvite invite = open(SendDatingInvite.class,
                new Intent().putExtra("u_id", him).putExtra("name", "Pieter").putExtra("pic", ""));
        System.setProperty("places.name", "Cafe Central");
        invite.findViewById(R.id.input_place).performClick();
        // The place picker is opened from the intent the click started, and its result goes back
        // to the invitation, so the place field is filled before any send.
        answer(invite, next(invite, PlacePickerActivity.class));
        TextView timeError = invite.findViewById(R.id.error_text_time);

        // Cell 0 of the calendar is today, and sending for today is refused with the same-day
        // message under the time field.
        chooseTime(invite, 0);
        invite.findViewById(R.id.send_btn).performClick();
        assertEquals(invite.getString(R.string.dating_new_organise_same_day), timeError.getText().toString());
        assertEquals(View.VISIBLE, timeError.getVisibility());

        // the day after tomorrow is still "very soon": sent only once confirmed
        chooseTime(invite, 2);
        invite.findViewById(R.id.send_btn).performClick();
        AlertDialog soon = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) soon.findViewById(android.R.id.message)).getText().toString().contains("very soon"));
        assertEquals(View.GONE, timeError.getVisibility());
        // While the dialog waits for confirmation nothing has reached the server: Pieter's
        // received invitations are still empty.
        assertEquals(0, post("send_invitation_get", "user_id", him).getJSONArray("Responsedata").length());
        soon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the send has gone through, so the server is only read after
        // that.
        waitFor(invite::isFinishing);
        assertEquals(me, post("send_invitation_get", "user_id", him).getJSONArray("Responsedata").getJSONObject(0).getString("user_id"));
    }

    @Test
    public void nearbyGridLoadsTheNextPageAtItsEndAndAgainAfterAReload() throws Exception {
        String me = newMember("Lotte", "1");
        // 25 other members fill one page of 20 and leave 5 for the second.
        for (int i = 0; i < 25; i++) {
            newMember("Member" + i, "2");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = signIn(me);
        RecyclerView grid = main.findViewById(R.id.grid_radar);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // After a pause the count is still 20, which shows the second page is not fetched until
        // the end is reached.
        idle(300);
        assertEquals(20, grid.getAdapter().getItemCount());
        // Reaching the last of the 20 rows triggers the next page, which brings the count to 25.
        grid.scrollToPosition(19);
        waitFor(() -> grid.getAdapter().getItemCount() == 25);

        // new filters reload page 1; paging starts over
        View fragment = main.getFragmentManager().findFragmentById(R.id.contentContainer).getView();
        fragment.findViewById(R.id.rightBtn).performClick();
        // The filter screen's intent is answered with RESULT_OK and an empty intent, which makes
        // the grid reload from page 1.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // Scrolling to the top and back to row 19 only loads page 2 again if the listener counts
        // from the first page again after the reload.
        grid.scrollToPosition(0);
        idle(100);
        grid.scrollToPosition(19);
        waitFor(() -> grid.getAdapter().getItemCount() == 25);
    }

    @Test
    public void facebookSignUpGetsATenCharacterPasswordOfLettersAndDigits() throws Exception {
        System.setProperty("facebook.id", "fb-1919");
        System.setProperty("facebook.name", "Lotte Peeters");
        System.setProperty("facebook.email", "lotte.p@example.org");
        // The permission screen may pass through several screens in turn; follow stops at the
        // first one that starts nothing more.
        Activity intro = follow(Robolectric.buildActivity(PermiActivity.class).setup().get());
        intro.findViewById(R.id.sign_in).performClick();
        Intent asked = shadowOf(intro).getNextStartedActivity();
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, asked).setup().get();
        // The sign-in screen is built from the intent the intro asked for, and its result code and
        // intent are handed back as if it had returned.
        shadowOf(intro).receiveResult(asked, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertTrue(follow(intro) instanceof MainActivity);
        String password = server.stored(AppData.getUserData().getUser_id(), "password");
        // The password is the failure message, so a wrong one shows itself; the pattern needs
        // exactly 10 ASCII letters or digits.
        assertTrue(password, password.matches("[A-Za-z0-9]{10}"));
    }

    @Test
    public void plannedDateTakesOnlyATappedDay() throws Exception {
        String me = newMember("Lotte", "1"), him = newMember("Pieter", "2");
        Calendar day = Calendar.getInstance();
        // Three days ahead keeps the invitation clear of the same-day and very-soon rules checked
        // above.
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar.MONTH counts from 0, hence the +1: a day in the third month is sent as "3".
        String date = post("send_invitation", "user_id", him, "u_id", me, "input_place", "Cafe Central", "input_time", "soon @ 09:30",
                "date", "" + day.get(Calendar.DAY_OF_MONTH), "month", "" + (day.get(Calendar.MONTH) + 1),
                "year", "" + day.get(Calendar.YEAR), "hour", "9", "min", "30").getJSONObject("Responsedata").getString("date_id");
        post("invitation_actions_handler", "user_id", me, "u_id", him, "date_id", date, "action", "accept");
        // The proposed time and the proposer are read back from the server so the screen gets the
        // extras it would get from a real invitation.
        JSONObject info = post("get_date_information", "user_id", me, "dater_id", him, "date_id", date).getJSONObject("Responsedata");
        signIn(me);
        DatingSetDate set = open(DatingSetDate.class, new Intent().putExtra("u_id", him).putExtra("date_id", date)
                .putExtra("date_accepted", "0").putExtra("time_proposal", info.getLong("inviteDate"))
                .putExtra("proposer_id", info.getString("proposal_userid")));
        TimePicker picker = set.findViewById(R.id.datePicker);
        picker.setHour(18);
        picker.setMinute(15);

        // the proposed day is shown selected, but only a tap chooses a day
        set.findViewById(R.id.btn_accept_proosal).performClick();
        // The proposed day is only shown as selected, so accepting before any tap asks for a day.
        assertEquals(set.getString(R.string.dating_please_select_datum), ShadowToast.getTextOfLatestToast());

        // Cell 0 is today, so cell 5 is five days ahead.
        LocalDate chosen = LocalDate.now().plusDays(5);
        ViewGroup calendar = set.findViewById(R.id.horizontalcalendarview);
        ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(5).performClick();
        set.findViewById(R.id.btn_accept_proosal).performClick();
        AlertDialog other = (AlertDialog) ShadowDialog.getLatestDialog();
        // %02d pads day and month to two digits, so the 7th of the third month reads 07/03 before
        // the year and time.
        String shown = String.format("%02d/%02d/%d 18:15", chosen.getDayOfMonth(), chosen.getMonthValue(), chosen.getYear());
        assertEquals(set.getString(R.string.dating_modify_proposal_date, shown),
                ((TextView) other.findViewById(android.R.id.message)).getText().toString());
        other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        info = post("get_date_information", "user_id", him, "dater_id", me, "date_id", date).getJSONObject("Responsedata");
        assertEquals(me, info.getString("proposal_userid"));
        // The server keeps inviteDate in epoch seconds; read in the system zone it must be the
        // chosen day at 18:15, the time set on the picker.
        assertEquals(chosen.atTime(18, 15), LocalDateTime.ofInstant(Instant.ofEpochSecond(info.getLong("inviteDate")), ZoneId.systemDefault()));
    }

    /** Opens the time screen of the invitation, taps the day days ahead at 20:30 and hands the result back. */
    private void chooseTime(SendDatingInvite invite, int days) {
        invite.findViewById(R.id.input_time).performClick();
        SendDateInviteProposalDate time = next(invite, SendDateInviteProposalDate.class);
        ViewGroup calendar = time.findViewById(R.id.horizontalcalendarview);
        ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(days).performClick();
        TimePicker picker = time.findViewById(R.id.datePicker);
        picker.setHour(20);
        picker.setMinute(30);
        // The proposal button sets the time screen's result, which answer then hands to the
        // invitation.
        time.findViewById(R.id.make_proposal).performClick();
        answer(invite, time);
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last started activity is of the expected class, so a wrong screen is
        // caught before it is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Hands the result of child, started by parent for a result, back to parent. */
    private static void answer(Activity parent, Activity child) {
        // Reading the next started-for-result intent also removes it, so each call pairs with
        // exactly one launch.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Follows each screen started, waiting for the server's replies, until one stays. */
    private Activity follow(Activity current) throws Exception {
        // Ends after 40 quiet rounds of 50 ms, about two seconds, with nothing new started; every
        // new screen resets the count.
        for (int quiet = 0; quiet < 40; quiet++) {
            idle(50);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                // The next screen is built from its intent's class name, so any activity in the
                // chain can be followed.
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = 0;
            }
        }
        return current;
    }

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        // The sleep lets work off the main thread move on; idling the main looper then runs
        // whatever it queued there.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
