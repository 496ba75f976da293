/*
 * Robolectric job tests of the settings screens opened from the profile tab: notification and
 * privacy switches, e-mail and password changes, the personal-data mail, the content pages and
 * logout. settings() signs in and opens SettingActivity, and row() taps a row and opens the
 * started screen after asserting its class. Tests then drive switches and fields and read back
 * what the server stored, through flags, profile and server.stored. Switch states are compared as
 * space-joined strings of server flags in a fixed key order, so a wrong order or a missing key
 * fails the test. The @After method restores static state that some tests change.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.mopub.common.MoPub;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.activities.AboutUsActivity;
import com.selvidex.belgium.core.activities.ChangeEmailAddActivity;
import com.selvidex.belgium.core.activities.ChangePasswordActivity;
import com.selvidex.belgium.core.activities.HelpCenterActivity;
import com.selvidex.belgium.core.activities.LicencesActivity;
import com.selvidex.belgium.core.activities.LoginIntro;
import com.selvidex.belgium.core.activities.NotificationSettingActivity;
import com.selvidex.belgium.core.activities.PermiActivity;
import com.selvidex.belgium.core.activities.PrivacyActivity;
import com.selvidex.belgium.core.activities.PrivacySettingActivity;
import com.selvidex.belgium.core.activities.SettingActivity;
import com.selvidex.belgium.core.misc.AppData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Settings, reached from the profile tab: notification and privacy options, e-mail and password,
 * the personal data by mail, help, terms, about and licences, and logging out.
 */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Resets the static radar flag, the connectivity flag and the consent property, which would
     * otherwise leak into later tests in the same run.
     */
    @After
    public void resetRadar() {
        // privacyOptionsAreSavedAndComeBack turns the radar on in AppData.
        AppData.setRadar(0);
        // notificationOptionsOpenedOfflineLeaveNoWaitDialog sets this static flag to offline.
        NetworkStateChangeReceiver.isConnected = true;
        System.clearProperty("mopub.consent");
    }

    @Test
    public void notificationOptionsAreSavedAndComeBack() throws Exception {
        String me = newMember("Lotte", "1");
        SettingActivity settings = settings(me);
        NotificationSettingActivity notifications = row(settings, R.id.core_setting_notifications, NotificationSettingActivity.class);
        SwitchCompat matches = notifications.findViewById(R.id.swich_matchs);
        // The matches switch comes on only once the loaded settings have arrived, so the test
        // waits for that before clicking anything.
        waitFor(() -> matches.isChecked());
        // loading echoes each switch it turns on back to noti_config; let those land first
        waitForReplies();
        // Clicking matches and dates turns both off. In the key order conversation, matches,
        // likes, glances, offer, dating, that gives "1 0 1 1 1 0".
        matches.performClick();
        ((SwitchCompat) notifications.findViewById(R.id.swich_dates)).performClick();
        waitFor(() -> noti(me).equals("1 0 1 1 1 0"));

        // A new notification screen loads from the server again, so the assertions below show what
        // was stored, not what the old screen held.
        NotificationSettingActivity again = row(settings, R.id.core_setting_notifications, NotificationSettingActivity.class);
        SwitchCompat conversations = again.findViewById(R.id.swich_conversations);
        // The conversations switch coming on shows that the load is done; only then are the others
        // read.
        waitFor(() -> conversations.isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.swich_matchs)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.swich_dates)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.swich_like)).isChecked());
        assertEquals("1 0 1 1 1 0", noti(me));
    }

    @Test
    public void notificationOptionsOpenedOfflineLeaveNoWaitDialog() throws Exception {
        SettingActivity settings = settings(newMember("Lotte", "1"));
        // With the receiver's static flag offline, opening the screen must leave no waiting dialog
        // on screen.
        NetworkStateChangeReceiver.isConnected = false;
        row(settings, R.id.core_setting_notifications, NotificationSettingActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyOptionsAreSavedAndComeBack() throws Exception {
        String me = newMember("Lotte", "1");
        SettingActivity settings = settings(me);
        PrivacySettingActivity privacy = row(settings, R.id.core_setting_privacy, PrivacySettingActivity.class);
        SwitchCompat tracker = privacy.findViewById(R.id.swich_tacker);
        // The tracker switch coming on shows the privacy load has arrived.
        waitFor(() -> tracker.isChecked());
        // Starting from "1 0 0 0 1 1", turning tracker off, ads_two off and radar on gives "0 1 0
        // 0 1 0". This also shows that swich_ads_two is the location-ads flag.
        tracker.performClick();
        ((SwitchCompat) privacy.findViewById(R.id.swich_ads_two)).performClick();
        ((SwitchCompat) privacy.findViewById(R.id.swich_radar)).performClick();
        // The radar is also kept locally in AppData, which must read 1.
        waitFor(() -> privacy(me).equals("0 1 0 0 1 0") && AppData.getRadar() == 1);
        // The local user data follows the server: location_tracking is "0".
        assertEquals("0", AppData.getUserData().getLocation_tracking());

        // Reopened, the screen loads from the server; the ads-one switch being on marks the end of
        // the load.
        PrivacySettingActivity again = row(settings, R.id.core_setting_privacy, PrivacySettingActivity.class);
        SwitchCompat adsOne = again.findViewById(R.id.swich_ads_one);
        waitFor(() -> adsOne.isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.swich_tacker)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.swich_ads_two)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.swich_radar)).isChecked());
    }

    @Test
    public void positionIsSentOnlyWhileLocationIsShared() throws Exception {
        String me = newMember("Lotte", "1");
        // Grants fine location and places the device at 51.22, 4.4, so the app can read a position
        // at sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedAt(51.22, 4.4);
        // status "0" turns location sharing off before signing in.
        post("privacy_config.php", "user_id", me, "action", "EDT_LOCATION", "status", "0");
        signIn(me);
        // With sharing off, sign-in leaves the stored latitude at "50.85".
        assertEquals("50.85", profile(me).getString("latitude"));
        post("privacy_config.php", "user_id", me, "action", "EDT_LOCATION", "status", "1");
        signIn(me);
        // With sharing on, the next sign-in sends the device position; a single key makes flags
        // return just that value.
        waitFor(() -> flags("show_profile.php", me, "latitude").equals("51.22"));
    }

    @Test
    public void ghostModeAndHighlightedProfileAreForVipOnly() throws Exception {
        String me = newMember("Lotte", "1");
        PrivacySettingActivity privacy = row(settings(me), R.id.core_setting_privacy, PrivacySettingActivity.class);
        SwitchCompat tracker = privacy.findViewById(R.id.swich_tacker);
        SwitchCompat ghost = privacy.findViewById(R.id.swich_ghost);
        SwitchCompat highlight = privacy.findViewById(R.id.swich_highlight_profile);
        waitFor(() -> tracker.isChecked());
        // Without VIP, each switch springs back off and opens a dialog holding the VIP pager,
        // which is dismissed before the next switch.
        for (SwitchCompat vipOnly : new SwitchCompat[]{ghost, highlight}) {
            vipOnly.performClick();
            assertFalse(vipOnly.isChecked());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_viewpager));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // the store's purchase of a month of VIP, as the billing library reports it to the screen
        privacy.onProductPurchased(AppData.PREMIUM_MONTH_ONE, new TransactionDetails("GPA.19", "token-19", new Date()));
        // The purchase marks the member as VIP locally, with vip "1".
        waitFor(() -> AppData.getUserData().getVip().equals("1"));
        ghost.performClick();
        highlight.performClick();
        // As VIP, both switches now turn on: ghost and highlight become 1, giving "1 0 1 1 1 1".
        waitFor(() -> privacy(me).equals("1 0 1 1 1 1"));
        assertTrue(ghost.isChecked() && highlight.isChecked());
    }

    @Test
    public void personalAdsTurnedOnAgainKeepOneConsentListener() throws Exception {
        // Revoking the consent first means turning personal ads on has to ask for consent again.
        MoPub.getPersonalInformationManager().revokeConsent();
        PrivacySettingActivity privacy = row(settings(newMember("Lotte", "1")), R.id.core_setting_privacy, PrivacySettingActivity.class);
        SwitchCompat adsOne = privacy.findViewById(R.id.swich_ads_one);
        // The log lines already written during the load are counted as a baseline.
        waitForReplies();
        int answered = ShadowLog.getLogsForTag("MoPub Consentment").size();
        // off and on again, the consent asked and given; then once more, refused
        for (String consent : new String[]{"yes", "no"}) {
            // The consent answer for the coming round: "yes" in the first round, "no" in the
            // second.
            System.setProperty("mopub.consent", consent);
            adsOne.performClick();
            // Two clicks turn the switch off and on again; idling the looper then lets the consent
            // answer arrive.
            adsOne.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // each answer reached one listener only
        assertEquals(answered + 2, ShadowLog.getLogsForTag("MoPub Consentment").size());
        // After the refused round the switch stays off.
        assertFalse(adsOne.isChecked());
    }

    @Test
    public void changeEmail() throws Exception {
        String me = newMember("Lotte", "1");
        ChangeEmailAddActivity change = row(settings(me), R.id.core_setting_email, ChangeEmailAddActivity.class);
        EditText email = change.findViewById(R.id.edt_email);
        waitFor(() -> email.getText().toString().equals("lotte@example.org"));
        email.setText("lotte.new@example.org");
        change.findViewById(R.id.btn_save).performClick();
        // Polls until a dialog with a text_first view exists, because the confirmation dialog
        // appears only after the reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_first) != null);
        assertEquals("You changed your email.", text(ShadowDialog.getLatestDialog(), R.id.text_first));
        assertEquals("lotte.new@example.org", profile(me).getString("email"));
    }

    @Test
    public void changeEmailRefusals() throws Exception {
        newMember("Jan", "2");
        String me = newMember("Lotte", "1");
        ChangeEmailAddActivity change = row(settings(me), R.id.core_setting_email, ChangeEmailAddActivity.class);
        EditText email = change.findViewById(R.id.edt_email);
        TextView error = change.findViewById(R.id.error_text);
        waitFor(() -> email.getText().toString().equals("lotte@example.org"));
        // Saving the unchanged address is refused on the screen itself, before any request.
        change.findViewById(R.id.btn_save).performClick();
        assertEquals("The new email is the same as your previous email.", error.getText().toString());
        // Without an @ the address fails the app's own format check and shows mail_not_valid.
        email.setText("lotte.example.org");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.mail_not_valid), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        // an address another member has: the server refuses, its message shows
        email.setText("jan@example.org");
        change.findViewById(R.id.btn_save).performClick();
        // The server's refusal message is shown as a toast, and the stored address stays the old
        // one.
        waitFor(() -> "This e-mail address is already used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lotte@example.org", profile(me).getString("email"));
    }

    @Test
    public void changePassword() throws Exception {
        String me = newMember("Lotte", "1");
        ChangePasswordActivity change = row(settings(me), R.id.core_setting_password, ChangePasswordActivity.class);
        // fill takes the current, new and confirmation passwords in that order.
        fill(change, "secret123", "better456", "better456");
        change.findViewById(R.id.btn_change_pass).performClick();
        // The screen closes once the server accepts; the method reference is the waitFor
        // condition.
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.pass_changed), ShadowToast.getTextOfLatestToast());
        // server.stored reads the raw stored password, which the profile reply does not contain.
        assertEquals("better456", server.stored(me, "password"));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        String me = newMember("Lotte", "1");
        ChangePasswordActivity change = row(settings(me), R.id.core_setting_password, ChangePasswordActivity.class);
        // too short, and a confirmation that differs
        fill(change, "secret123", "short", "shorter");
        change.findViewById(R.id.btn_change_pass).performClick();
        assertEquals(change.getString(R.string.pass_min_eight_char), text(change, R.id.error_text4));
        assertEquals(change.getString(R.string.new_pass_not_match), text(change, R.id.error_text3));
        // a wrong current password: the server refuses it, the profile never shows it
        fill(change, "wrong999", "better456", "better456");
        // A wrong current password passes the app's checks, so it reaches the server, which
        // refuses it.
        change.findViewById(R.id.btn_change_pass).performClick();
        waitFor(() -> "The current password is not correct".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("secret123", server.stored(me, "password"));
        // show_profile has no password field at all.
        assertFalse(profile(me).has("password"));
    }

    @Test
    public void downloadMyData() throws Exception {
        SettingActivity settings = settings(newMember("Lotte", "1"));
        settings.findViewById(R.id.core_setting_data).performClick();
        // The data row first opens a dialog asking for confirmation.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_download).performClick();
        // The download button closes the asking dialog at once; the reply then opens a second
        // dialog.
        assertFalse(ask.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        assertEquals(settings.getString(R.string.mail_send_inf_data), text(ShadowDialog.getLatestDialog(), R.id.text_midle));
        // The second dialog shows mail_send_inf_data with its close button hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).getVisibility());
    }

    @Test
    public void downloadMyDataRefusedWithoutEmail() throws Exception {
        // The extra field pair creates Mila with an empty e-mail address, which the server refuses
        // to mail to.
        SettingActivity settings = settings(newMember("Mila", "1", "email", ""));
        settings.findViewById(R.id.core_setting_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        waitFor(() -> "No e-mail address is set on this account".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpTermsAboutAndLicencesShowTheirContent() throws Exception {
        SettingActivity settings = settings(newMember("Lotte", "1"));
        HelpCenterActivity help = row(settings, R.id.core_setting_help, HelpCenterActivity.class);
        assertEquals(help.getString(R.string.opt_help_center), text(help, R.id.tool_bar_title));
        // The help and terms screens load their pages in a WebView; only the ends of the URLs are
        // checked.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wb)).getLastLoadedUrl().endsWith("/help_center.php"));
        PrivacyActivity terms = row(settings, R.id.core_setting_policy, PrivacyActivity.class);
        assertEquals(terms.getString(R.string.policy_terms), text(terms, R.id.tool_bar_title));
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.wb)).getLastLoadedUrl().endsWith("/privacy.html"));
        AboutUsActivity about = row(settings, R.id.core_setting_about, AboutUsActivity.class);
        // The about screen is searched as a whole view tree from its content root, for the
        // description and the version text.
        View page = about.findViewById(android.R.id.content);
        assertTrue(shows(page, about.getString(R.string.destino_about_desc)));
        assertTrue(shows(page, "Version 4.9"));
        LicencesActivity licences = row(settings, R.id.core_setting_licences, LicencesActivity.class);
        ListView list = licences.findViewById(R.id.list);
        assertTrue(list.getAdapter().getCount() > 0);
        // The licences list must have entries, and the first must mention the Apache License 2.0.
        assertTrue(list.getAdapter().getItem(0).toString().contains("Apache License 2.0"));
    }

    @Test
    public void logOutGoesBackToTheStart() throws Exception {
        String me = newMember("Lotte", "1");
        SettingActivity settings = settings(me);
        settings.findViewById(R.id.core_setting_logout).performClick();
        // Logout finishes the settings screen at once.
        assertTrue(settings.isFinishing());
        // The default "0" means the check passes whether the stored id was removed or set to "0".
        assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE)
                .getString(AppData.sp_user_id, "0"));
        Intent start = shadowOf(settings).getNextStartedActivity();
        // The start intent clears the task, so no screen of the signed-in member remains.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        PermiActivity permi = next(settings, start, PermiActivity.class);
        // PermiActivity starts its next screen asynchronously, so the test waits until one is
        // queued and then checks that it is LoginIntro.
        waitFor(() -> shadowOf(permi).peekNextStartedActivity() != null);
        assertEquals(LoginIntro.class.getName(), shadowOf(permi).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signs user in and opens the settings from the profile tab. */
    private SettingActivity settings(String user) throws Exception {
        // Tab 4 is the profile tab; its settings button exists only once the tab has built its
        // views.
        Activity main = signIn(user);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        waitFor(() -> main.findViewById(R.id.menu_sett) != null);
        main.findViewById(R.id.menu_sett).performClick();
        // The settings intent is checked to be SettingActivity before it is opened.
        return next(main, shadowOf(main).getNextStartedActivity(), SettingActivity.class);
    }

    /** Taps a row of the settings and opens the screen it starts, which must be of the given class. */
    private <T extends Activity> T row(SettingActivity settings, int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        // Takes the next started intent without filtering, so the row must be the last thing that
        // started a screen.
        return next(settings, shadowOf(settings).getNextStartedActivity(), screen);
    }

    private <T extends Activity> T next(Activity from, Intent intent, Class<T> screen) {
        // Fails with a clear message if the row started a different screen; an intent without a
        // component would throw instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Fills the current, new and confirmed password fields. */
    private static void fill(Activity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.editText4)).setText(old);
        ((EditText) change.findViewById(R.id.editText5)).setText(password);
        ((EditText) change.findViewById(R.id.editText6)).setText(confirm);
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a Dialog; anything else throws a ClassCastException.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first: a text view matches if its text contains the string, and a group matches if
        // any child does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private JSONObject profile(String id) throws Exception {
        // getJSONObject throws if the reply has no Responsedata, which the test reports as an
        // error.
        return post("show_profile.php", "user_id", id).getJSONObject("Responsedata");
    }

    /** The stored notification flags: conversation, matches, likes, glances, offer, dating. */
    private String noti(String id) {
        // The keys are read in this order, so the flags for conversation and matches, 1 and 0,
        // come out as "1 0 …".
        return flags("notification_get.php", id, "conversation", "matches", "likes", "glances", "offer", "dating");
    }

    /** The stored privacy flags: location, radar, ghost, highlight, personal ads, location ads. */
    private String privacy(String id) {
        // The order is location, radar, ghost, highlight, personal ads and location ads, as in the
        // strings the privacy tests expect.
        return flags("privacy_get.php", id, "location_tracking", "activate_radar", "ghost_mode", "high_profile", "ads_personal", "ads_location");
    }

    private String flags(String endpoint, String id, String... keys) {
        try {
            JSONObject o = post(endpoint, "user_id", id).getJSONObject("Responsedata");
            StringBuilder s = new StringBuilder();
            // A space goes only between values: keys with values "1" and "0" give "1 0". getString
            // throws for a missing key, which is wrapped below.
            for (String k : keys) s.append(s.length() == 0 ? "" : " ").append(o.getString(k));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
