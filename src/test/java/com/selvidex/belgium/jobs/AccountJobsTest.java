/*
 * Drives the account screens end to end against the stub server and checks both what the screens
 * show and what the server then keeps for the member. Screens are chained by hand: a tap records
 * an intent, next builds the activity it names, and follow keeps doing that until no new screen
 * starts for about two seconds. Offline states come from two places, a null active network in the
 * connectivity shadow and NetworkStateChangeReceiver.isConnected; resetSettings puts the latter
 * back after each test. The Facebook account comes from system properties, which resetSettings
 * also clears. The helpers profile, prefs and find read the server's profile, the stored member id
 * and the texts on screen.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.FacebookActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.activities.CreditHistoryActivity;
import com.selvidex.belgium.core.activities.LoginIntro;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.activities.MissingInfoActivity;
import com.selvidex.belgium.core.activities.PermiActivity;
import com.selvidex.belgium.core.activities.RegisterDoneActivity;
import com.selvidex.belgium.core.activities.isOffline;
import com.selvidex.belgium.core.misc.AppData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * Start, sign-in and sign-up, first run: the start offline, Facebook sign-in, e-mail sign-up,
 * completing missing info, the daily login credit, location and device token.
 */
public class AccountJobsTest extends AppTestCase {

    @After
    public void resetSettings() {
        // Some tests switch the static flag off; without this a later test in the same JVM would
        // start offline.
        NetworkStateChangeReceiver.isConnected = true;
        // Clears the Facebook account values the sign-in tests set, so a later test signs in as no
        // one unless it sets them itself.
        for (String k : new String[]{"facebook.id", "facebook.name", "facebook.email"}) {
            System.clearProperty(k);
        }
    }

    @Test
    public void offlineStartShowsIsOfflineAndRefreshComesBack() throws Exception {
        String id = newMember("Lotte", "1");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be put back later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network: the start sees no connection and lands on isOffline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = signIn(id);
        assertTrue(screen instanceof isOffline);

        // A refresh while still offline has to stay on the offline screen; follow waits for any
        // screen it might start.
        screen.findViewById(R.id.refresh).performClick();
        screen = follow(screen);
        assertTrue(screen instanceof isOffline);
        // With the network back, the same refresh has to go through the start again to
        // MainActivity and load the member.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        screen.findViewById(R.id.refresh).performClick();
        assertTrue(follow(screen) instanceof MainActivity);
        assertEquals("Lotte", AppData.getUserData().getUsername());
    }

    @Test
    public void startWithUnknownUserOrNoServer() throws Exception {
        // a stored account the server does not know: signed out, back to LoginIntro
        assertTrue(signIn("999") instanceof LoginIntro);
        // A missing key also reads as "0", so this only shows that the unknown id is no longer
        // stored as the signed-in member.
        assertEquals("0", prefs().getString(AppData.sp_user_id, "0"));
        // the server cannot be reached: the offline screen
        String id = newMember("Lotte", "1");
        // Port 1 on loopback, where a refused connection is expected, so every request of the
        // start fails.
        AppData.api = "http://127.0.0.1:1/";
        assertTrue(signIn(id) instanceof isOffline);
    }

    @Test
    public void facebookSignInCreatesThenFindsTheSameUser() throws Exception {
        // These name the Facebook account the sign-in gets; an email address is given too, so it
        // can be checked in the profile.
        System.setProperty("facebook.id", "fb-4711");
        System.setProperty("facebook.name", "Lotte Peeters");
        System.setProperty("facebook.email", "lotte.p@example.org");
        assertTrue(facebookSignIn(start()) instanceof MainActivity);
        // The member id the Facebook sign-in stored, read back to look up the new member on the
        // server.
        String id = prefs().getString(AppData.sp_user_id, "0");
        assertEquals("Lotte Peeters", AppData.getUserData().getUsername());
        // f_social_id holds the Facebook id, which is what lets the second sign-in find this
        // member.
        assertEquals("fb-4711", profile(id, "f_social_id"));
        assertEquals("lotte.p@example.org", profile(id, "email"));

        // signed out (a new install): the same Facebook account finds the same member
        prefs().edit().clear().commit();
        // Both have to be cleared for a fresh install: the stored id decides the start's screen,
        // and AppData keeps the member in a static field.
        AppData.setUserData(null);
        assertTrue(facebookSignIn(start()) instanceof MainActivity);
        // The same id on both sides shows the server matched the Facebook id instead of making a
        // second member.
        assertEquals(id, prefs().getString(AppData.sp_user_id, "0"));
        assertEquals(id, AppData.getUserData().getUser_id());
    }

    @Test
    public void facebookSignInCancelledStaysOnLoginIntro() throws Exception {
        // No Facebook properties are set here, so the Facebook screen ends without an account.
        Activity intro = start();
        // follow returns the screen it was given when nothing new starts, so identity with intro
        // means the screen stayed.
        assertTrue(facebookSignIn(intro) == intro);
        // Nothing was stored: the cancelled sign-in did not sign anyone in.
        assertEquals("0", prefs().getString(AppData.sp_user_id, "0"));
    }

    @Test
    public void signInOfflineClosesTheWaitDialog() throws Exception {
        // An account is set so the sign-in would go through if it were online; only the offline
        // flag stops it.
        System.setProperty("facebook.id", "fb-4711");
        System.setProperty("facebook.name", "Lotte Peeters");
        Activity intro = start();
        NetworkStateChangeReceiver.isConnected = false;
        // Offline, the sign-in stays on the intro and the wait dialog shown for it has to be
        // closed again.
        assertTrue(facebookSignIn(intro) == intro);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the Facebook button of the sign-up screen alike
        intro.findViewById(R.id.join_us).performClick();
        Activity login = next(intro);
        // The sign-up screen is reached from the sign-in screen's register button; its Facebook
        // button is R.id.fb, not sign_in.
        login.findViewById(R.id.core_login_register).performClick();
        Activity register = next(login);
        assertTrue(facebookSignIn(register, R.id.fb) == register);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", prefs().getString(AppData.sp_user_id, "0"));
    }

    @Test
    public void emailSignUpLeadsToMainActivity() throws Exception {
        // With right set, toRegisterDone answers every step straight away.
        RegisterDoneActivity done = toRegisterDone(start(), true);
        text(done, R.id.core_register_done_email, "sofie@example.org");
        text(done, R.id.core_register_done_password, "secret123");
        done.findViewById(R.id.core_register_done_go).performClick();
        assertTrue(follow(done) instanceof MainActivity);
        assertEquals("Sofie", AppData.getUserData().getUsername());
        String id = AppData.getUserData().getUser_id();
        assertEquals("sofie@example.org", profile(id, "email"));
        // The password is read from the stub server's own store, not from show_profile.php.
        assertEquals("secret123", server.stored(id, "password"));
        // The radio choices made in toRegisterDone (first, second, third answer) are expected to
        // be stored as 1, 2 and 3.
        assertEquals("1 2 3", profile(id, "gender") + " " + profile(id, "orientation") + " " + profile(id, "interests"));
        // The gallery picture chosen in toRegisterDone has to give the member a non-empty
        // profile_image.
        assertTrue(profile(id, "profile_image").length() > 0);
    }

    @Test
    public void emailSignUpChecksShowTheirMessages() throws Exception {
        newMember("Lotte", "1");
        // FirstRegister without answers, SecondRegister without a username: their dialogs
        RegisterDoneActivity done = toRegisterDone(start(), false);
        TextView error = done.findViewById(R.id.core_register_done_error);
        // An address with no dot after the @ is expected to be refused on the screen, with no
        // request sent.
        text(done, R.id.core_register_done_email, "sofie@example");
        done.findViewById(R.id.core_register_done_go).performClick();
        assertEquals(done.getString(R.string.core_register_done_mail_invalid), error.getText().toString());
        text(done, R.id.core_register_done_email, "sofie@example.org");
        // A five-letter password is expected to be refused as too short.
        text(done, R.id.core_register_done_password, "short");
        done.findViewById(R.id.core_register_done_go).performClick();
        assertEquals(done.getString(R.string.core_register_done_pass_short), error.getText().toString());
        // an e-mail address the server already has (another password): refused with its message
        text(done, R.id.core_register_done_email, "lotte@example.org");
        text(done, R.id.core_register_done_password, "another123");
        done.findViewById(R.id.core_register_done_go).performClick();
        // The refusal of a known address comes from the server's reply, so the toast only shows
        // after the looper has run.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This e-mail address is already registered", ShadowToast.getTextOfLatestToast());
        // No next screen was started: the sign-up stopped on RegisterDoneActivity.
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void missingGenderAndBirthdateAreCompleted() throws Exception {
        // Gender "0" and a second, empty birthdate after the default one are meant to leave the
        // member without both, so edit profile shows the missing-info prompt.
        String id = newMember("Noor", "0", "birthdate", "");
        MissingInfoActivity missing = toMissingInfo(id);
        missing.findViewById(R.id.genderFemale).performClick();
        // DatePicker months count from 0, so 2 is March and the server gets 3/14/1990.
        pickDate(missing, 1990, 2, 14);
        missing.findViewById(R.id.img_ok).performClick();
        // The screen closes only once the server's reply to the save has come back.
        waitFor(missing::isFinishing);
        assertEquals("1", AppData.getUserData().getGender());
        assertEquals("3/14/1990", profile(id, "birthdate"));
        assertEquals("1", profile(id, "gender"));
        // A lower bound rather than an exact age, since the exact age moves with today's date.
        assertTrue(Integer.parseInt(profile(id, "age")) >= 36);
    }

    @Test
    public void missingInfoRefusesMinorsAndAnEmptyGender() throws Exception {
        MissingInfoActivity missing = toMissingInfo(newMember("Noor", "0", "birthdate", ""));
        Calendar now = Calendar.getInstance();
        // A birthdate ten years back is under age: the picker's choice is refused with age_not_met
        // and the field stays empty.
        pickDate(missing, now.get(Calendar.YEAR) - 10, 0, 1);
        assertEquals(missing.getString(R.string.age_not_met), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((EditText) missing.findViewById(R.id.edt_dob)).getText().toString());
        // a date in the future is no adult's birthdate either
        pickDate(missing, now.get(Calendar.YEAR) + 20, 0, 1);
        assertEquals("", ((EditText) missing.findViewById(R.id.edt_dob)).getText().toString());
        // a birthdate but no gender: the server refuses, the screen stays
        pickDate(missing, 1990, 2, 14);
        missing.findViewById(R.id.img_ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal from the server is shown as the generic err_occured toast.
        assertEquals(missing.getString(R.string.err_occured), ShadowToast.getTextOfLatestToast());
        // The screen stays open so the member can still pick a gender.
        assertFalse(missing.isFinishing());
    }

    @Test
    public void dailyLoginCreditOncePerDay() throws Exception {
        String id = newMember("Lotte", "1");
        Activity main = signIn(id);
        String notice = main.getString(R.string.receive_daily_cred);
        // The credit notice appears once the start's claim has been answered, so it is polled for.
        waitFor(() -> find(main.getWindow().getDecorView(), notice) != null);
        // The app's own total is left unchecked: the start reads it side by side with the claim, and
        // a total read before the credit is added may come back last
        assertEquals("5", post("daily_credit_total.php", "user_id", id).getJSONObject("Responsedata").getString("total daily credit"));
        // The notice's TextView sits in the snackbar layout, whose parent also holds the action
        // button.
        ViewGroup bar = (ViewGroup) find(main.getWindow().getDecorView(), notice).getParent();
        bar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The action opens CreditHistoryActivity.
        assertEquals(CreditHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a second start the same day: no credit, no notice
        Activity again = signIn(id);
        assertNull(find(again.getWindow().getDecorView(), notice));
        // Still 5 on the server: the second start of the day adds no credit.
        assertEquals("5", post("daily_credit_total.php", "user_id", id).getJSONObject("Responsedata").getString("total daily credit"));
    }

    @Test
    public void locationAndDeviceTokenAreKeptCurrent() throws Exception {
        String id = newMember("Lotte", "1");
        // The fine location permission is granted, so the start may read the position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A position other than the 50.85, 4.35 that newMember registers, so a change on the
        // server can be seen.
        here.setLatitude(51.05);
        here.setLongitude(3.72);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn(id);
        // The server's latitude changes only once the start's location request has been answered.
        waitFor(() -> "51.05".equals(profile(id, "latitude")));
        assertEquals("3.72", profile(id, "longitude"));
        // The app also keeps the position in its own location preferences.
        assertEquals("51.05", app().getSharedPreferences(AppData.sp_user_location, 0).getString("CURRENT_LATITUDE", ""));
        // The Firebase token is sent as device_id_android.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), profile(id, "device_id_android"));
    }

    /** Without the location permission the stored place stays. */
    @Test
    public void locationNeedsThePermission() throws Exception {
        String id = newMember("Lotte", "1");
        signIn(id);
        // The device token reaching the server shows the start's updates are done; the latitude is
        // read only after that.
        waitFor(() -> !profile(id, "device_id_android").isEmpty());
        // Still the 50.85 from registration, so no position was sent.
        assertEquals("50.85", profile(id, "latitude"));
    }

    /** A field of the member's profile as the server keeps it. */
    private String profile(String id, String key) {
        // Checked exceptions are wrapped so the method can be used inside waitFor's
        // BooleanSupplier lambdas.
        try {
            return post("show_profile.php", "user_id", id).getJSONObject("Responsedata").getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MainActivity → the profile tab → edit profile → the missing-info prompt. */
    private MissingInfoActivity toMissingInfo(String id) throws Exception {
        Activity main = signIn(id);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // Runs the tab switch posted to the main looper before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.edtProfil).performClick();
        Activity profile = next(main);
        View prompt = profile.findViewById(R.id.sex_linear);
        // The missing-info prompt is shown only after the profile has been loaded from the server,
        // so it is polled for.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.sex_btn).performClick();
        return (MissingInfoActivity) next(profile);
    }

    private void pickDate(MissingInfoActivity missing, int year, int month, int day) {
        // Tapping the birthdate field opens a DatePickerDialog, taken as the latest dialog.
        missing.findViewById(R.id.edt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Confirming calls the date listener; idling then runs whatever it posted to the main
        // looper, such as the age alert.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * LoginIntro → join us → LoginActivity → register by e-mail → FirstRegister (woman, gay or
     * lesbian, romance) → SecondRegister (Sofie, a gallery picture) → RegisterDoneActivity; with
     * mistakes first, continuing before answering or naming shows each step's message.
     */
    private RegisterDoneActivity toRegisterDone(Activity intro, boolean right) throws Exception {
        intro.findViewById(R.id.join_us).performClick();
        Activity login = next(intro);
        login.findViewById(R.id.core_login_register).performClick();
        Activity register = next(login);
        register.findViewById(R.id.btn_register_mail).performClick();
        Activity first = next(register);
        if (!right) {
            // Continuing with no answers is expected to show the register_radio_1 dialog.
            first.findViewById(R.id.btn_continue).performClick();
            assertDialog(R.string.register_radio_1);
        }
        for (int radio : new int[]{R.id.radio_question_1_1, R.id.radio_question_2_2, R.id.radio_question_3_3}) {
            first.findViewById(radio).performClick();
        }
        first.findViewById(R.id.btn_continue).performClick();
        Activity second = next(first);
        if (!right) {
            // Going on with no username is expected to show the enter_username dialog.
            second.findViewById(R.id.butto_go).performClick();
            assertDialog(R.string.enter_username);
        }
        text(second, R.id.new_username, "Sofie");
        // The storage permission is granted, so the picture choice goes to the gallery without a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        second.findViewById(R.id.img_upload_profile).performClick();
        // The positive choice of the picture dialog starts the pick intent, read back below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(second).getNextStartedActivity();
        Uri picture = Uri.parse("content://gallery/picture/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is registered under the content URI, so the app can read real image bytes
        // when it opens the chosen picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The pick intent is answered as the gallery would answer it, with the picture's URI as
        // data.
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        second.findViewById(R.id.butto_go).performClick();
        return (RegisterDoneActivity) next(second);
    }

    private void assertDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
        // Closed, so the next step starts with no dialog open.
        dialog.dismiss();
    }

    /** LoginIntro's Facebook button, through the sign-in screen; the screen reached then. */
    private Activity facebookSignIn(Activity intro) throws Exception {
        return facebookSignIn(intro, R.id.sign_in);
    }

    /** A screen's Facebook button, through the sign-in screen; the screen reached then. */
    private Activity facebookSignIn(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The intent the button started, which targets FacebookActivity.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, asked).setup().get();
        // FacebookActivity's result code and intent are handed back to the screen as its activity
        // result, so the screen's result handling runs.
        shadowOf(screen).receiveResult(asked, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        return follow(screen);
    }

    /** The app's start with no stored user: LoginIntro. */
    private Activity start() throws Exception {
        // With no stored member the start goes on to LoginIntro, which follow reaches.
        return follow(Robolectric.buildActivity(PermiActivity.class).setup().get());
    }

    /** The screen current has started, set up. */
    private Activity next(Activity current) throws Exception {
        Intent intent = shadowOf(current).getNextStartedActivity();
        // The activity is built from the class name in the intent's component and gets the same
        // intent, so its extras reach it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Follows each screen started, waiting for the server's replies, until one stays. */
    private Activity follow(Activity current) throws Exception {
        // Each pass sleeps 50 ms and idles the main looper; 40 quiet passes in a row, about 2 s,
        // mean no screen is coming. A new start resets the count, e.g. 10 quiet passes, then a
        // start, then 40 more before it returns.
        for (int quiet = 0; quiet < 40; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(current).peekNextStartedActivity() == null) {
                quiet++;
            } else {
                quiet = 0;
                current = next(current);
            }
        }
        return current;
    }

    private static View find(View view, String text) {
        // contentEquals compares the whole text as a CharSequence, so styled text counts too; a
        // partial match does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first through the children; the first match is returned, null if none.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void text(Activity activity, int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The preferences where the app stores the signed-in member's id under sp_user_id.
        return app().getSharedPreferences(AppData.sp_user_info, 0);
    }
}
