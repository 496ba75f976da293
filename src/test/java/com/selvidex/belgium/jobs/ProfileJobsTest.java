/*
 * Robolectric job tests of the signed-in member's own profile: viewing it, changing the photo,
 * editing its fields, answering the quizzes and verifying it with a selfie. Each test creates
 * members on the test server and signs in through signInAs or openProfile, which set the shared
 * fields me, main, profileScreen and profile; text, visible and stored rely on them, so one of
 * those two must run first. Screens are reached by clicking a view, taking the started intent from
 * the activity's shadow with next or startedForResult, and building it with open or Robolectric.
 * Camera, gallery and picker results are fed back by hand, and checks poll the server through
 * stored and answer until the saved values appear.
 */
package com.selvidex.belgium.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvidex.belgium.AppTestCase;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.activities.ChildrenActivity;
import com.selvidex.belgium.core.activities.InterestedInProfileActivity;
import com.selvidex.belgium.core.activities.LanguageActivity;
import com.selvidex.belgium.core.activities.MainActivity;
import com.selvidex.belgium.core.activities.ProfileProFragment;
import com.selvidex.belgium.core.activities.QuizFour;
import com.selvidex.belgium.core.activities.QuizOne;
import com.selvidex.belgium.core.activities.QuizThird;
import com.selvidex.belgium.core.activities.QuizTwo;
import com.selvidex.belgium.core.activities.ReligionActivity;
import com.selvidex.belgium.core.activities.VerifyProfileActivity;
import com.selvidex.belgium.core.activities.edtAdvancedProfileActivity;
import com.selvidex.belgium.core.activities.edtBasicProfileActivity;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.google.android.gms.location.places.ui.PlacePickerActivity;

import io.apptik.widget.MultiSlider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Jobs of the own profile (jobs.md 4.7): view it and change the photo, edit it, quizzes, verification. */
public class ProfileJobsTest extends AppTestCase {

    /**
     * Granted together before any photo or verification flow. answers() builds a matching grant
     * array of three results, one per entry here.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Id of the member signed in by signInAs. stored and answer query the server for this id, so
     * they only work after sign-in.
     */
    private String me;
    private MainActivity main;
    /**
     * Kept as a controller rather than just the activity, so backToProfile and editAboutMe can
     * drive the profile's lifecycle; profile is the activity it built.
     */
    private ActivityController<ProfileProFragment> profileScreen;
    private ProfileProFragment profile;

    /**
     * Runs after every test, so state that one test sets cannot leak into the next.
     */
    @After
    public void clearPlaceAndFileRoots() throws Exception {
        // The place properties are set by editHometownChildrenReligionAndLanguages for pickPlace.
        // Left behind, they would make a later picker return a place where
        // editScreensOpenOnTheCurrentValuesAndBackKeepsThem expects a cancelled pick.
        System.clearProperty("places.name");
        System.clearProperty("places.lat");
        System.clearProperty("places.lng");
        // FileProvider keeps the storage roots of the first test; each test has other folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, read through reflection.
        // getDeclaredField throws if the field does not exist, and then every test fails in
        // teardown.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Shows the loaded profile with one match, then picks a gallery photo, uploads it and checks
     * that it appears in the photo grid.
     */
    @Test
    public void viewMyProfileAndChangeMyPhoto() throws Exception {
        String jan = newMember("Jan", "2"), lotte = newMember("Lotte", "1");
        // Likes in both directions make Jan and Lotte a match, so the match list on Lotte's
        // profile holds exactly one entry.
        post("set_likes.php", "user_id", lotte, "liker_id", jan);
        post("set_likes.php", "user_id", jan, "liker_id", lotte);
        openProfile(lotte);
        // Polls until the profile has loaded: the name line reads "Lotte, ", the match block
        // shows, and the empty-photos placeholder is visible because the new member has no photos
        // yet.
        waitFor(() -> text(R.id.txt_usernm).equals("Lotte, ") && visible(R.id.match_linear) && visible(R.id.core_profile_photo_empty));
        // Brussels is the hometown a new member starts with;
        // editScreensOpenOnTheCurrentValuesAndBackKeepsThem reads the same value back from the
        // server.
        assertEquals("Brussels", text(R.id.txt_address));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.user_match)).getAdapter().getItemCount());

        // the camera button of the header, then the gallery
        shadowOf(profile.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // With the permissions already granted, the header camera button skips the permission
        // dialog and opens a choice dialog, whose positive button picks from the gallery.
        profile.findViewById(R.id.rightBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper and drains the queue of started-for-result intents until an
        // ACTION_PICK intent turns up; any intents skipped on the way are consumed.
        Intent pick = startedForResult(profile, Intent.ACTION_PICK);
        // the profile comes back to the front, then gets the picked photo, which it uploads
        backToProfile();
        // The pick is answered with a file Uri to an 8×8 PNG written into the cache directory, as
        // a gallery app would return it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("pick.png"))));
        // The upload is done once the server holds a non-empty profile_image and the in-memory
        // user data holds the same name, so the local copy was refreshed from the reply.
        waitFor(() -> !stored("profile_image").isEmpty() && AppData.getUserData().getProfile_image().equals(stored("profile_image")));

        // The grid fills asynchronously after the upload, so the test polls until it shows exactly
        // the one uploaded photo before reading it.
        waitFor(() -> ((GridView) profile.findViewById(R.id.core_profile_photo_grid)).getCount() == 1);
        GridView photos = profile.findViewById(R.id.core_profile_photo_grid);
        // The empty placeholder must hide once the grid has a photo.
        assertTrue(!visible(R.id.core_profile_photo_empty));
        // A click on position 0 with a null view and id 0 is enough for the grid's item listener,
        // which opens a dialog for that photo.
        photos.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The about-me text is edited in a dialog, saved to the server and shown on the profile; the
     * screen is then closed while its reload is pending.
     */
    @Test
    public void editAboutMe() throws Exception {
        openProfile(newMember("Lotte", "1"));
        // The pencil opens a dialog rather than a new activity, so it is taken from ShadowDialog.
        profile.findViewById(R.id.edt_about_me_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_about_me)).setText("I like long walks on the beach.");
        // Closing the dialog with its back button is what sends the text. The wait below needs
        // both the server field and the profile text, because the page reloads after the save.
        dialog.findViewById(R.id.backBtn).performClick();
        waitFor(() -> stored("about_me").equals("I like long walks on the beach.")
                && text(R.id.txt_about_me).contains("I like long walks on the beach."));
        // left while its reload is under way: the late reply finds the page gone
        profileScreen.pause().stop().restart().start().stop().destroy();
        // Lets the reload's reply arrive after the profile is destroyed. The test passes if that
        // late reply does not crash on the gone page.
        waitForReplies();
    }

    /**
     * Edits height, weight and relationship on the basic screen and checks the server and the
     * refreshed profile.
     */
    @Test
    public void editHeightWeightAndRelationship() throws Exception {
        openProfile(newMember("Lotte", "1"));
        // A new member has no height yet, so the line reads "~ 0 cm".
        waitFor(() -> text(R.id.answer_height).equals("~ 0 cm"));
        profile.findViewById(R.id.icon_edit_basic).performClick();
        edtBasicProfileActivity basic = open(edtBasicProfileActivity.class, next(profile, edtBasicProfileActivity.class));
        ((MultiSlider) basic.findViewById(R.id.range_slider_height)).getThumb(0).setValue(172);
        ((MultiSlider) basic.findViewById(R.id.range_slider_weight)).getThumb(0).setValue(64);
        // The label follows the slider at once, before anything is saved: a thumb at 172 shows "~
        // 172 cm".
        assertEquals("~ 172 cm", ((TextView) basic.findViewById(R.id.anwer_height)).getText().toString());
        // On the server, married is relationship code "3".
        basic.findViewById(R.id.radio_married).performClick();
        // The OK button saves and closes the screen in the same click, so isFinishing is already
        // true.
        basic.findViewById(R.id.img_ok).performClick();
        assertTrue(basic.isFinishing());
        // The weight slider's value is stored under appea_body, not under a weight key: 64 on the
        // slider is saved as "64".
        waitFor(() -> stored("appea_height").equals("172") && stored("appea_body").equals("64") && stored("relationship").equals("3"));

        // The profile shows new values only after it is brought back to the front and reloads;
        // without this its text stays at the old values.
        backToProfile();
        waitFor(() -> text(R.id.answer_height).equals("~ 172 cm") && text(R.id.answer_weight).equals("~ 64 kg")
                && text(R.id.txt_relation_status).equals(profile.getString(R.string.married)));
    }

    /**
     * Edits children, religion, languages and hometown from the advanced screen, each through its
     * own sub-screen, then checks the server and the profile.
     */
    @Test
    public void editHometownChildrenReligionAndLanguages() throws Exception {
        openProfile(newMember("Lotte", "1"));
        profile.findViewById(R.id.icon_edit_advanced).performClick();
        edtAdvancedProfileActivity advanced = open(edtAdvancedProfileActivity.class, next(profile, edtAdvancedProfileActivity.class));

        // Each row starts its own activity from the advanced screen; next takes that intent from
        // the advanced screen's queue, not from the profile's.
        advanced.findViewById(R.id.core_advanced_children_row).performClick();
        ChildrenActivity children = open(ChildrenActivity.class, next(advanced, ChildrenActivity.class));
        // No children is stored as children code "1".
        children.findViewById(R.id.radio_no_child).performClick();
        children.findViewById(R.id.img_ok).performClick();

        advanced.findViewById(R.id.core_advanced_religion_row).performClick();
        ReligionActivity religion = open(ReligionActivity.class, next(advanced, ReligionActivity.class));
        // Catholic is stored as religious code "8".
        religion.findViewById(R.id.radio_catholic).performClick();
        religion.findViewById(R.id.img_ok).performClick();

        advanced.findViewById(R.id.core_advanced_languages_row).performClick();
        LanguageActivity languages = open(LanguageActivity.class, next(advanced, LanguageActivity.class));
        // The languages are stored as a list in click order with a trailing comma: English, then
        // French, gives "English,French,".
        languages.findViewById(R.id.check_english).performClick();
        languages.findViewById(R.id.check_french).performClick();
        languages.findViewById(R.id.img_ok).performClick();

        // pickPlace's picker returns the place named by these properties; the @After method clears
        // them again.
        System.setProperty("places.name", "Antwerp");
        System.setProperty("places.lat", "51.22");
        System.setProperty("places.lng", "4.40");
        advanced.findViewById(R.id.core_advanced_hometown_row).performClick();
        // The hometown row starts the place picker for a result, and pickPlace answers it with
        // Antwerp.
        pickPlace(advanced);

        // All four saves are asynchronous and run in parallel, so one wait covers them all, plus
        // the hometown label on the advanced screen itself.
        waitFor(() -> stored("children").equals("1") && stored("religious").equals("8")
                && stored("languages").equals("English,French,") && stored("real_hometown").equals("Antwerp")
                && ((TextView) advanced.findViewById(R.id.core_advanced_hometown)).getText().toString().equals("Antwerp"));

        // Back at the front, the profile reloads and maps the codes to text: children "1" becomes
        // no_children and religious "8" becomes catholic_rel.
        backToProfile();
        waitFor(() -> text(R.id.txt_home).equals("Antwerp") && text(R.id.txt_children).equals(profile.getString(R.string.no_children))
                && text(R.id.txt_religion).equals(profile.getString(R.string.catholic_rel)) && text(R.id.txt_language).equals("English,French,"));
    }

    /**
     * Sets the wanted age range, gender and kind of relation, then checks the server and the
     * profile.
     */
    @Test
    public void editWhoIAmLookingFor() throws Exception {
        openProfile(newMember("Lotte", "1"));
        // A new member looks for ages 18 to 99 until this is edited.
        waitFor(() -> text(R.id.years_int_in).equals("18 to 99 years"));
        profile.findViewById(R.id.edt_lookig_for_icon).performClick();
        InterestedInProfileActivity looking = open(InterestedInProfileActivity.class, next(profile, InterestedInProfileActivity.class));
        // Thumb 0 is the lower age and thumb 1 the upper one.
        MultiSlider ages = looking.findViewById(R.id.range_slider5);
        ages.getThumb(0).setValue(25);
        ages.getThumb(1).setValue(40);
        // The label on the editing screen uses a dash ("25 - 40"); the profile later writes the
        // same range as "25 to 40 years".
        assertEquals("25 - 40", ((TextView) looking.findViewById(R.id.txt_age)).getText().toString());
        // Male is stored as looking_gender "1", and a relationship as interests "4".
        looking.findViewById(R.id.genderMale).performClick();
        looking.findViewById(R.id.looking_relation).performClick();
        looking.findViewById(R.id.img_ok).performClick();
        waitFor(() -> stored("looking_age_start").equals("25") && stored("looking_age_end").equals("40")
                && stored("looking_gender").equals("1") && stored("interests").equals("4"));

        backToProfile();
        waitFor(() -> text(R.id.years_int_in).equals("25 to 40 years") && text(R.id.interested_in).equals(profile.getString(R.string.inter_male))
                && text(R.id.txt_interastedin_two).equals(profile.getString(R.string.look_relation)));
    }

    /**
     * Answers questions 2 and 3 of each of the four quizzes, then reopens each one to see the
     * saved answers, and changes one answer in the first.
     */
    @Test
    public void answerTheFourQuizzesAndSeeTheAnswersAgain() throws Exception {
        openProfile(newMember("Lotte", "1"));
        // The tiles, quiz classes and names are parallel arrays indexed by q. A name is the part
        // of the quiz endpoint after "quiz_", so "third" stands as it is.
        int[] tiles = {R.id.quiz_1, R.id.quiz_2, R.id.quiz_3, R.id.quiz_4};
        Class<?>[] quizzes = {QuizOne.class, QuizTwo.class, QuizThird.class, QuizFour.class};
        String[] names = {"one", "two", "third", "four"};
        for (int q = 0; q < 4; q++) {
            Activity quiz = openQuiz(tiles[q], quizzes[q]);
            // Choice 1 of question 2 is stored as response_quest_2 "1", and choice 2 of question 3
            // as response_quest_3 "2".
            quiz.findViewById(R.id.radio_question_2_1).performClick();
            quiz.findViewById(R.id.radio_question_3_2).performClick();
            quiz.findViewById(R.id.img_ok).performClick();
            // Copied into a local for each round, because the lambda below cannot capture the
            // changing loop counter q.
            String name = names[q];
            waitFor(() -> answer(name, 2).equals("1") && answer(name, 3).equals("2"));
        }
        backToProfile();
        // Once all four quizzes are answered, the profile's fourth quiz tile turns to text colour
        // 0xFFF5F5F5; the test waits for that before reopening the quizzes.
        waitFor(() -> ((TextView) profile.findViewById(R.id.quiz_4)).getCurrentTextColor() == 0xFFF5F5F5);

        for (int q = 0; q < 4; q++) {
            Activity quiz = openQuiz(tiles[q], quizzes[q]);
            // A reopened quiz loads the saved answers from the server, so the wait ends only when
            // both radio buttons come back checked.
            waitFor(() -> checked(quiz, R.id.radio_question_2_1) && checked(quiz, R.id.radio_question_3_2));
            // Only the first quiz gets a second round; the other three are just checked for their
            // saved answers.
            if (q == 0) {
                // a second round changes question 3 only; question 2, sent untouched, keeps its answer
                quiz.findViewById(R.id.radio_question_3_1).performClick();
                quiz.findViewById(R.id.img_ok).performClick();
                waitFor(() -> answer("one", 3).equals("1"));
                // Question 2 was not touched in the second round, so it still holds "1" from the
                // first.
                assertEquals("1", answer("one", 2));
            }
        }
    }

    /**
     * Walks the verification screen from the profile tab through the code to the selfie upload,
     * then checks that the profile tab stops offering verification.
     */
    @Test
    public void verifyMyProfileWithASelfie() throws Exception {
        signInAs(newMember("Lotte", "1"));
        // An unverified member sees the verify entry on the profile tab.
        View verify = main.findViewById(R.id.menu_verify);
        assertTrue(verify.isShown());
        verify.performClick();
        VerifyProfileActivity screen = open(VerifyProfileActivity.class, next(main, VerifyProfileActivity.class));
        // The first click shows the code, and the text must equal the verify_key the server holds
        // for this member.
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals(stored("verify_key"), ((TextView) screen.findViewById(R.id.verification_code)).getText().toString());
        // The second click moves on a step. The third click comes only after the permissions are
        // granted, so it starts the camera instead of asking for access.
        screen.findViewById(R.id.btn_verify).performClick();
        shadowOf(screen.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        screen.findViewById(R.id.btn_verify).performClick();
        takePhoto(screen);
        // The toast text is the upload's success message; String.valueOf turns a missing toast
        // into "null", so the wait simply keeps polling until it shows.
        waitFor(() -> "Successfully Photo Uploaded".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the upload, verify is "-1" both on the server and in the local user data.
        assertEquals("-1", stored("verify"));
        assertEquals("-1", AppData.getUserData().getVerify());

        // the profile tab no longer offers verification
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // Switching to tab 0 and back to tab 4 rebuilds the profile tab. The verify view still
        // exists but is no longer shown.
        waitFor(() -> main.findViewById(R.id.menu_verify) != null && !main.findViewById(R.id.menu_verify).isShown());
    }

    /**
     * Covers the permission request for photos, a denied answer, and the camera answered first
     * with a cancel and then with a shot.
     */
    @Test
    public void photoNeedsThePermissionsAndATakenShot() throws Exception {
        openProfile(newMember("Lotte", "1"));
        // Without the permissions granted, the header button shows a permission explanation dialog
        // instead of the photo choice.
        profile.findViewById(R.id.rightBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.permission_authorize).performClick();
        // The header's request uses request code 102.
        assertEquals(102, shadowOf(profile).getLastRequestedPermission().requestCode);
        profile.onRequestPermissionsResult(102, PHOTO_PERMISSIONS, answers(PackageManager.PERMISSION_DENIED));
        // A denial opens no new dialog: the latest dialog is still the same explanation dialog.
        assertSame(ask, ShadowDialog.getLatestDialog());

        // the photos page asks under 103; granted, it offers the camera, whose shot is uploaded (a cancelled one is not)
        shadowOf(profile.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // The cancelled round must come first: it checks that profile_image is still empty, which
        // holds only before the OK round uploads a photo.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            profile.findViewById(R.id.core_profile_photo_add).performClick();
            // The photos page asks even though the permissions are now granted in the shadow
            // application; it uses request code 103.
            assertEquals(103, shadowOf(profile).getLastRequestedPermission().requestCode);
            profile.onRequestPermissionsResult(103, PHOTO_PERMISSIONS, answers(PackageManager.PERMISSION_GRANTED));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The negative button of the choice dialog is the camera here, where the header's
            // positive button was the gallery.
            if (result == Activity.RESULT_OK) {
                takePhoto(profile);
            } else {
                // A cancelled camera returns no data intent, so null is passed as the result data.
                shadowOf(profile).receiveResult(startedForResult(profile, MediaStore.ACTION_IMAGE_CAPTURE), result, null);
                waitFor(() -> true);
                // Nothing was uploaded, so show_profile still gives an empty profile_image.
                assertEquals("", stored("profile_image"));
            }
        }
        waitFor(() -> !stored("profile_image").isEmpty() && AppData.getUserData().getProfile_image().equals(stored("profile_image")));
    }

    /** A profile remade while the camera was open still uploads the shot. */
    @Test
    public void photoTakenWhileTheProfileWasRemade() throws Exception {
        // Simulates the system recreating the profile while the camera is in front: the saved
        // state goes into a fresh instance, which then receives the shot.
        openProfile(newMember("Lotte", "1"));
        shadowOf(profile.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        profile.findViewById(R.id.core_profile_photo_add).performClick();
        profile.onRequestPermissionsResult(103, PHOTO_PERMISSIONS, answers(PackageManager.PERMISSION_GRANTED));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only consumes the camera intent; its extras are not used, because the shot is written to
        // the fixed DCIM path below.
        startedForResult(profile, MediaStore.ACTION_IMAGE_CAPTURE);
        Bundle state = new Bundle();
        // Saving the state is what lets the remade instance know a camera shot is pending.
        profileScreen.saveInstanceState(state);
        // A new instance built from the same intent and the saved bundle, the way the system
        // brings back a killed activity; the old one stays alive but unused.
        ProfileProFragment remade = Robolectric.buildActivity(ProfileProFragment.class, profile.getIntent()).setup(state).get();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // The shot is written to DCIM/temp.png in external storage, the place the camera flow
        // reads it from, as takePhoto does too.
        photo(new File(dcim, "temp.png"));
        // Called directly with request code 0 on the remade instance, since the shadow of the old
        // instance knows nothing about the new one.
        remade.onActivityResult(0, Activity.RESULT_OK, new Intent());
        waitFor(() -> !stored("profile_image").isEmpty());
    }

    /** The profile closed before its reply comes back. */
    @Test
    public void profileClosedBeforeItsReply() throws Exception {
        // Makes the profile's first request reply only after the profile activity is gone.
        signInAs(newMember("Lotte", "1"));
        main.findViewById(R.id.edtProfil).performClick();
        Intent intent = next(main, ProfileProFragment.class);
        // AppController's queue is private and read by reflection, so the test can hold back every
        // pending request.
        Field field = AppController.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(AppController.getInstance());
        // While the queue is stopped, the request made in onCreate stays queued, so the activity
        // is created and destroyed before any reply.
        queue.stop();
        Robolectric.buildActivity(ProfileProFragment.class, intent).create().destroy();
        // Restarted, the queue runs the held request, and its reply reaches a destroyed activity.
        queue.start();
        waitForReplies();
        // The late reply must not have changed the member: the stored username is still Lotte.
        assertEquals("Lotte", stored("username"));
    }

    /**
     * Sets values on the server first, then checks that each edit screen opens on them and that
     * leaving by back or by a cancelled picker saves nothing.
     */
    @Test
    public void editScreensOpenOnTheCurrentValuesAndBackKeepsThem() throws Exception {
        String lotte = newMember("Lotte", "1");
        // Read in triples of endpoint, field and value: for example, "update_relationship.php"
        // sets relationship to "2".
        String[] current = {"update_relationship", "relationship", "2", "update_appea_height", "appea_height", "168",
                "update_children", "children", "3", "update_languages", "languages", "German,",
                "update_looking_gender", "looking_gender", "2", "update_interests", "interests", "1"};
        // Posts one update per triple, stepping i by three.
        for (int i = 0; i < current.length; i += 3) post(current[i] + ".php", "user_id", lotte, current[i + 1], current[i + 2]);
        openProfile(lotte);
        // Waits until the profile shows the preset values: height 168 and looking_gender "2" shown
        // as inter_female.
        waitFor(() -> text(R.id.answer_height).equals("~ 168 cm") && text(R.id.interested_in).equals(profile.getString(R.string.inter_female)));

        profile.findViewById(R.id.icon_edit_basic).performClick();
        edtBasicProfileActivity basic = open(edtBasicProfileActivity.class, next(profile, edtBasicProfileActivity.class));
        assertEquals("~ 168 cm", ((TextView) basic.findViewById(R.id.anwer_height)).getText().toString());
        // Relationship code "2" checks radio_in_rel on the basic screen.
        assertTrue(checked(basic, R.id.radio_in_rel));
        basic.findViewById(R.id.radio_married).performClick();
        // Back closes the screen after married was picked. Nothing is sent, which the relationship
        // check at the end confirms.
        basic.onBackPressed();
        assertTrue(basic.isFinishing());

        profile.findViewById(R.id.icon_edit_advanced).performClick();
        edtAdvancedProfileActivity advanced = open(edtAdvancedProfileActivity.class, next(profile, edtAdvancedProfileActivity.class));
        // Children code "3" is shown as do_noy_life on the advanced screen.
        assertEquals(profile.getString(R.string.do_noy_life), ((TextView) advanced.findViewById(R.id.core_advanced_children)).getText().toString());
        advanced.findViewById(R.id.core_advanced_children_row).performClick();
        // The same code "3" checks radio_athletic on the children screen.
        assertTrue(checked(open(ChildrenActivity.class, next(advanced, ChildrenActivity.class)), R.id.radio_athletic));
        advanced.findViewById(R.id.core_advanced_languages_row).performClick();
        LanguageActivity languages = open(LanguageActivity.class, next(advanced, LanguageActivity.class));
        // The stored "German," checks German only, leaving English unchecked.
        assertTrue(checked(languages, R.id.check_german) && !checked(languages, R.id.check_english));
        // no place picked: the picker is cancelled
        advanced.findViewById(R.id.core_advanced_hometown_row).performClick();
        // The place properties are not set in this test, so the picker returns as cancelled and
        // the hometown stays Brussels.
        pickPlace(advanced);

        profile.findViewById(R.id.edt_lookig_for_icon).performClick();
        InterestedInProfileActivity looking = open(InterestedInProfileActivity.class, next(profile, InterestedInProfileActivity.class));
        // looking_gender "2" checks genderFemale, and interests "1" checks looking_friendhsip.
        assertTrue(checked(looking, R.id.genderFemale) && checked(looking, R.id.looking_friendhsip));
        // The age range was never set in this test, so it shows the default 18 to 99.
        assertEquals("18 - 99", ((TextView) looking.findViewById(R.id.txt_age)).getText().toString());

        waitFor(() -> true);
        // Back pressed after choosing married kept the stored "2".
        assertEquals("2", stored("relationship"));
        assertEquals("Brussels", stored("real_hometown"));
        assertEquals("Brussels", ((TextView) advanced.findViewById(R.id.core_advanced_hometown)).getText().toString());
    }

    /**
     * Runs verification without the camera permission, grants it through the dialog, cancels the
     * camera and checks that nothing changes and that back returns to step one.
     */
    @Test
    public void verificationNeedsTheCameraAndATakenShot() throws Exception {
        signInAs(newMember("Lotte", "1"));
        main.findViewById(R.id.menu_verify).performClick();
        VerifyProfileActivity screen = open(VerifyProfileActivity.class, next(main, VerifyProfileActivity.class));
        // Three clicks reach the photo step; without permissions the third shows the permission
        // dialog.
        for (int step = 0; step < 3; step++) screen.findViewById(R.id.btn_verify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_authorize).performClick();
        // The verification screen asks with request code 102, like the profile header does.
        assertEquals(102, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Granting in the result callback starts the camera, which startedForResult picks up on
        // the next line.
        screen.onRequestPermissionsResult(102, PHOTO_PERMISSIONS, answers(PackageManager.PERMISSION_GRANTED));
        shadowOf(screen).receiveResult(startedForResult(screen, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        waitFor(() -> true);
        // A cancelled shot leaves verify at "0" and the confirmation layout hidden.
        assertEquals("0", stored("verify"));
        assertTrue(!screen.findViewById(R.id.layout_confirm).isShown());
        // Back on a later step goes to the first step instead of finishing the screen.
        screen.findViewById(R.id.backBtn).performClick();
        assertEquals(screen.getString(R.string.step_one), ((TextView) screen.findViewById(R.id.tool_bar_title)).getText().toString());
        assertTrue(!screen.isFinishing());
    }

    /**
     * Covers a partial grant, where the camera is asked for, and a recreation of the screen while
     * the camera is open.
     */
    @Test
    public void verificationAsksForTheCameraAndOutlivesARecreatedScreen() throws Exception {
        signInAs(newMember("Lotte", "1"));
        main.findViewById(R.id.menu_verify).performClick();
        // Kept as a controller so that recreate can be called on it later.
        ActivityController<VerifyProfileActivity> verify = Robolectric.buildActivity(VerifyProfileActivity.class, next(main, VerifyProfileActivity.class)).setup();
        VerifyProfileActivity screen = verify.get();
        // storage allowed, the camera not: the camera is asked for, not started
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int step = 0; step < 3; step++) screen.findViewById(R.id.btn_verify).performClick();
        // Drains every started-for-result intent and checks that none of them is a capture.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.intent.getAction());
        }
        // The permission dialog shows instead; it is dismissed so the next click starts afresh.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // both allowed: the screen is recreated while the camera is in front, then gets the photo
        shadowOf(screen.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        // The screen already sits on the photo step, so one more click with both permissions
        // starts the camera.
        screen.findViewById(R.id.btn_verify).performClick();
        startedForResult(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        photo(new File(dcim, "temp.png"));
        // recreate returns a controller for a new instance; the shot is delivered to that new
        // instance with request code 0.
        shadowOf(verify.recreate().get()).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
        waitFor(() -> "-1".equals(stored("verify")));
    }

    // ---------------------------------------------------------------------------------------------

    private static int[] answers(int answer) {
        // One grant result per requested permission, three for PHOTO_PERMISSIONS.
        return new int[]{answer, answer, answer};
    }

    /**
     * Signs in, records the id in me and opens the profile tab.
     */
    private void signInAs(String id) throws Exception {
        me = id;
        // signIn returns the started main screen, cast to MainActivity so its views can be
        // reached.
        main = (MainActivity) signIn(id);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        // Tab 4 is the profile tab; its views are built asynchronously, so the test waits until
        // the edit-profile button exists.
        waitFor(() -> main.findViewById(R.id.edtProfil) != null);
    }

    /** Signs in and opens the own profile from the PROFIL tab. */
    private void openProfile(String id) throws Exception {
        signInAs(id);
        main.findViewById(R.id.edtProfil).performClick();
        // setup drives the new activity through create, start and resume, so its views and first
        // requests are live.
        profileScreen = Robolectric.buildActivity(ProfileProFragment.class, next(main, ProfileProFragment.class)).setup();
        profile = profileScreen.get();
    }

    /** The profile comes back to the front after another screen. */
    private void backToProfile() {
        // Runs the full pause, stop, restart, start and resume sequence the system uses when
        // another screen closes; the resume is what makes the profile reload.
        profileScreen.pause().stop().restart().start().resume();
    }

    private Activity openQuiz(int tile, Class<?> quiz) {
        profile.findViewById(tile).performClick();
        // asSubclass checks that the class is an Activity before it is built; next finds the
        // intent the tile started.
        return Robolectric.buildActivity(quiz.asSubclass(Activity.class), next(profile, quiz)).setup().get();
    }

    /** Answers the picker that activity started with the place of the settings. */
    private static void pickPlace(Activity activity) {
        // Takes the next started-for-result intent without checking its action, so it must be the
        // picker's.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker runs in setup and sets its own result, which the shadow then reports through
        // getResultCode and getResultIntent.
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Answers the camera that activity started: writes a photo where it asked for it. */
    private static void takePhoto(Activity activity) throws Exception {
        // Consumes the capture intent, writes the shot to the fixed DCIM file, and answers
        // RESULT_OK with an empty intent, as camera apps do when they write to a given file.
        Intent camera = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        photo(new File(dcim, "temp.png"));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    private static File photo(String name) throws Exception {
        // Writes the image into the application's cache directory under that name.
        return photo(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private static File photo(File file) throws Exception {
        // The try-with-resources closes the stream before the file is returned and used.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 ARGB bitmap compressed as PNG, which gives a small but real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next intent with that action that activity started for a result. */
    private static Intent startedForResult(Activity activity, String action) {
        // Idling the main looper first runs any posted work, so a start made from a callback is
        // already in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call consumes intents from the shadow's queue: anything before the match is
        // dropped.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(i.intent.getAction())) return i.intent;
        }
        // No matching intent means the flow never started the expected screen, so the test fails
        // here.
        throw new AssertionError(action + " not started");
    }

    /** The next screen of that class started from activity. */
    private static Intent next(Activity activity, Class<?> screen) {
        // Intents with no component, such as implicit ones, are skipped; skipped intents are
        // consumed.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** A field of the own profile as the server keeps it. */
    private String stored(String field) {
        // optString gives "" for an absent field, so the isEmpty and equals checks never see null.
        return call("show_profile.php", "user_id", me).optJSONObject("Responsedata").optString(field);
    }

    private String answer(String quiz, int question) {
        // Reads response_quest_N from the quiz_<name>_get.php reply of the signed-in member.
        return call("quiz_" + quiz + "_get.php", "user_id", me).optJSONObject("Responsedata").optString("response_quest_" + question);
    }

    /**
     * Wraps the checked exception of post, so stored and answer can be used inside waitFor
     * lambdas.
     */
    private JSONObject call(String endpoint, String... form) {
        try {
            return post(endpoint, form);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(int id) {
        // Reads a text view of the profile screen; it needs openProfile to have run.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return profile.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean checked(Activity activity, int id) {
        // Works for any CompoundButton, which covers radio buttons, check boxes and switches.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }
}
