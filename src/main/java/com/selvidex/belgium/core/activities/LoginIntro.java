/*
 * Runs the intro screen and the sign-in chain that starts from it. onCreate sets up three
 * auto-scrolling intro pages, a sign-in button that starts a Facebook sign-in, and a join link
 * that opens LoginActivity. After a successful sign-in, a Graph "me" request reads id, name, email
 * and picture URL and passes them to register. registerUser posts to register_user.php and stores
 * the returned user id, secret key and location in shared preferences, then loadProfile posts that
 * id to show_profile.php, builds a UserData and opens MainActivity in a new task. One progress
 * dialog spans the whole chain, and loadProfile depends on registerUser having stored the user id
 * first.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.adapter.CustomLoginAdapter;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.logins.facebook.FacebookHelper;
import com.selvidex.belgium.librairies.logins.facebook.FacebookListener;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.RandomGenerator;
import com.selvidex.belgium.utils.ViewPagerIndicator;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both buttons and as the FacebookListener handed to
 * FacebookHelper in onCreate.
 */
public class LoginIntro extends AppCompatActivity implements View.OnClickListener, FacebookListener {

    private Button signInButton;
    private FacebookHelper facebookHelper;
    private ViewPagerIndicator indicator;
    private AutoScrollViewPager viewPager;
    /**
     * Intro texts in page order; the adapter receives the list after all three strings are added.
     */
    private ArrayList<String> pageTexts = new ArrayList<>();
    /**
     * Non-cancelable dialog shared by the sign-in, registration and profile steps; every exit path
     * of the chain dismisses it.
     */
    ProgressDialog progressDialog;
    TextView joinUs;
    SharedPreferences preferences;
    /**
     * Coordinates start at 0.0 and change only when geocoding a non-empty hometown finds an
     * address, so they keep earlier values across calls.
     */
    double longitude;
    double latitude;
    /**
     * Server gender code; "0" stays until registerUser maps "female" to "1" or "male" to "2", and
     * the mapped value persists for later calls.
     */
    String gender = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_intro);
        // MyPref is read later for the MOPUB_RULE value.
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Setting the dialog non-cancelable keeps the back key from closing it while requests are
        // in flight.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait_loggin));
        progressDialog.setCancelable(false);
        signInButton = findViewById(R.id.sign_in);
        signInButton.setOnClickListener(this);
        facebookHelper = new FacebookHelper(this);
        joinUs = findViewById(R.id.join_us);

        indicator = findViewById(R.id.sns_product_menu_indicator);
        viewPager = findViewById(R.id.vip_viewpager);
        pageTexts.add(getString(R.string.login_intro_viewpager_one));
        pageTexts.add(getString(R.string.login_intro_viewpager_two));
        pageTexts.add(getString(R.string.login_intro_viewpager_tree));
        CustomLoginAdapter adapter = new CustomLoginAdapter(this, pageTexts);
        viewPager.setAdapter(adapter);
        // Pages advance every 3000 ms.
        viewPager.setInterval(3000);
        viewPager.startAutoScroll();

        indicator.setupWithViewPager(viewPager);
        signInButton.setOnClickListener(this);
        joinUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields found in onCreate.
        if (v == signInButton) {
            // The sign-in result comes back through onActivityResult, which forwards it to the
            // same helper.
            facebookHelper.performSignIn(this);
        } else if (v == joinUs) {
            // This screen is not finished here, so pressing back in LoginActivity returns to it.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is shown before the result reaches the Facebook helper, whatever the request
        // code. It is dismissed only by onFbSignInFail, by a failed or erroring registration, by
        // either call finding the device offline, or at the end of loadProfile, so it stays up from
        // here through both server calls.
        progressDialog.show();
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The error message is ignored; closing the dialog is the only visible response, with no
     * toast.
     */
    @Override
    public void onFbSignInFail(String errorMessage) {
        progressDialog.dismiss();
    }


    /**
     * The userId and email parameters are not used; the registration takes its values from the
     * Graph response, whose local email variable shadows the parameter.
     */
    @Override
    public void onFbSignInSuccess(String userId, final AccessToken accessToken, String email) {

        // perform a graph api call to fetch user info, profile pic url etc.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // Each field is read in its own try block, so a missing key leaves only that value
                // as "". If object is null, every getString throws NullPointerException, which is
                // caught, and all four values stay empty.
                String id = "";
                try {
                    id = object.getString("id");
                } catch (Exception ignored) {
                }

                String name = "";
                try {
                    name = object.getString("name");
                } catch (Exception ignored) {
                }

                String email = "";
                try {
                    email = object.getString("email");
                } catch (Exception ignored) {
                }


                String profilePicUrl = "";
                try {
                    // The URL sits nested under picture.data; the fields string below asks for the
                    // large picture variant.
                    profilePicUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (Exception ignored) {
                }


                // Birthday, gender and hometown are passed as "". An empty gender keeps the stored
                // code ("0" on a first run), and an empty hometown skips geocoding.
                register(email, id, name, "", "", profilePicUrl, "");
            }
        });
        Bundle bundle = new Bundle();
        // Requests only these four fields from the Graph API.
        bundle.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(bundle);
        // Runs asynchronously, so this method returns before onCompleted and register run.
        request.executeAsync();
    }

    @Override
    public void onFBSignOut() {

    }

    /**
     * Generates a password with RandomGenerator.getPassword(10) and forwards all values to
     * registerUser. Note that birthday comes before gender here, the same order registerUser uses.
     */
    void register(final String email, final String userSocialId, final String name, final String birthday, final String gender, final String profileImage, final String hometown) {
        String randomCode = RandomGenerator.getPassword(10);

        registerUser(email, userSocialId, name, birthday, gender, profileImage, hometown, randomCode);

    }

    /**
     * Sends the registration. On an "Error" value of "None" it saves the account and location
     * preferences and moves on to loadProfile; every other outcome closes the dialog and logs a
     * failed sign-up.
     */
    private void registerUser(final String email, final String userSocialId, final String username, final String birthdate, final String gender, final String profileImage, final String hometown, final String password) {
        // While offline this closes the progress dialog and returns without reporting anything.
        if (!NetworkStateChangeReceiver.isConnected) {
            progressDialog.dismiss();
            return;
        }
        String url = AppData.api + "register_user.php";
        Map<String, String> postParam = new HashMap<>();

        // Without a Geocoder backend, no lookup happens and latitude and longitude keep their
        // previous values.
        if (Geocoder.isPresent()) {
            if (!hometown.equals("")) {
                Geocoder gc = new Geocoder(this);

                try

                {
                    // Asks for up to 5 matches. The loop keeps the last match that has both
                    // coordinates: with results A and B both located, B's values are sent.
                    List<Address> addresses = gc.getFromLocationName(hometown, 5);
                    for (
                            Address a : addresses)

                    {
                        if (a.hasLatitude() && a.hasLongitude()) {
                            latitude = a.getLatitude();
                            longitude = a.getLongitude();
                        }
                    }
                } catch (
                        IOException e)

                {
                }
            }
        }

        // an unknown gender keeps the previously stored value
        if (gender.equals("female")) {
            this.gender = "1";
        } else if (gender.equals("male")) {
            this.gender = "2";
        }


        postParam.put("username", username);
        postParam.put("birthdate", birthdate);
        postParam.put("gender", this.gender);
        // Orientation and interests are always sent as "1".
        postParam.put("orientation", "1");
        postParam.put("interests", "1");
        postParam.put("profile_image", profileImage);
        postParam.put("hometown", hometown);
        // String.valueOf turns the double into text, so an ungeocoded location is sent as "0.0".
        postParam.put("latitude", String.valueOf(latitude));
        postParam.put("longitude", String.valueOf(longitude));
        postParam.put("device_id_android", "");
        postParam.put("password", password);
        postParam.put("email", email);
        postParam.put("f_social_id", userSocialId);
        postParam.put("device_status", "0");
        // Falls back to "0" when MyPref holds no MOPUB_RULE.
        postParam.put("mopub_rule", preferences.getString("MOPUB_RULE", "0"));
        // Sends the two-letter language code of the device locale, e.g. "en".
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest customReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Success is signalled by the text "None"; any other value is shown to
                            // the user as the error. A missing "Error" key throws JSONException
                            // into the catch below.
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                JSONObject responseData = response.getJSONObject("Responsedata");
                                String userId = responseData.getString("user_id");
                                String secret_key = responseData.getString("secret_key");
                                SharedPreferences sp_account = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp_account.edit();
                                editor.putString(AppData.sp_user_id, userId);
                                editor.putString("SECRET_USER_KEY", secret_key);
                                // The user id and secret key are written synchronously, so they
                                // are in place before loadProfile reads the id.
                                editor.commit();
                                SharedPreferences sp_user_loc = getApplicationContext().getSharedPreferences(AppData.sp_user_location, MODE_PRIVATE);
                                SharedPreferences.Editor user_loc = sp_user_loc.edit();
                                // Stores the location returned by the server, not the geocoded
                                // values sent. If one of these keys is missing, the catch runs
                                // after the account values were already committed, so the id and
                                // key stay stored while the dialog closes.
                                user_loc.putString("CURRENT_HOMETOWN", responseData.getString("hometown"));
                                user_loc.putString("CURRENT_LATITUDE", responseData.getString("latitude"));
                                user_loc.putString("CURRENT_LONGITUDE", responseData.getString("longitude"));
                                user_loc.apply();

                                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("LoginIntro").putSuccess(true));
                                // The dialog stays up; loadProfile dismisses it.
                                loadProfile();
                            } else {
                                Toasty.error(LoginIntro.this, error, Toast.LENGTH_SHORT, true).show();
                                progressDialog.dismiss();
                                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("LoginIntro").putSuccess(false));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("LoginIntro").putSuccess(false));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("LoginIntro").putSuccess(false));
            }
        }
        );

        // Uses a 15000 ms timeout with Volley's default retry count and backoff multiplier;
        // loadProfile sets no policy of its own.
        customReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers the listeners on the main thread, so touching the dialog and showing
        // toasts there is valid.
        AppController.getInstance().addToRequestQueue(customReq);
    }

    /**
     * Loads the full profile of the account just registered and turns it into the app-wide
     * UserData. On success it starts MainActivity; on error it toasts the server message.
     */
    private void loadProfile() {
        // Offline, it closes the dialog and returns without any message, just as registerUser
        // does.
        if (!NetworkStateChangeReceiver.isConnected) {
            progressDialog.dismiss();
            return;
        }

        String url = AppData.api + "show_profile.php";
        Map<String, String> postParam = new HashMap<>();
        SharedPreferences sp = this.getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // Falls back to "0" if registerUser has not stored an id.
        final String userId = sp.getString(AppData.sp_user_id, "0");
        postParam.put("user_id", userId);
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest customReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                JSONObject responseData = response.getJSONObject("Responsedata");

                                // These locals shadow the activity's gender, latitude and
                                // longitude fields, so nothing read here changes the values
                                // registerUser sends.
                                String search_home, search_lat, search_long, rewarded_video_left, uid, username, password, email, birthdate, age, gender, hometown, latitude, longitude,
                                        looking_gender, looking_age_start, looking_age_end, interests, relationship, orientation, appea_height, appea_body, children, smoker, living, education, profession,
                                        job_desc, religious, languages, about_me, verify, profile_image, device_id_android, f_social_id, online, vip, verify_key, free_vip;
                                long register_date, vip_expiration;
                                String android_location_tracking, feature_visit, feature_likes, mopub_location;


                                // Each key has its own try block so one missing key does not abort
                                // the rest. Most missing strings become "", but free_vip, the
                                // feature flags, mopub_location and rewarded_video_left become
                                // "0", location_tracking becomes "1", and both dates become 0.
                                try {
                                    uid = responseData.getString("user_id");
                                } catch (Exception e) {
                                    uid = "";
                                }
                                try {
                                    username = responseData.getString("username");
                                } catch (Exception e) {
                                    username = "";
                                }
                                try {
                                    password = responseData.getString("password");
                                } catch (Exception e) {
                                    password = "";
                                }
                                try {
                                    email = responseData.getString("email");
                                } catch (Exception e) {
                                    email = "";
                                }
                                try {
                                    birthdate = responseData.getString("birthdate");
                                } catch (Exception e) {
                                    birthdate = "";
                                }
                                try {
                                    age = responseData.getString("age");
                                } catch (Exception e) {
                                    age = "";
                                }

                                try {
                                    gender = responseData.getString("gender");
                                } catch (Exception e) {
                                    gender = "";
                                }

                                try {
                                    uid = responseData.getString("user_id");
                                } catch (Exception ignored) {
                                }
                                try {
                                    hometown = responseData.getString("hometown");
                                } catch (Exception e) {
                                    hometown = "";
                                }

                                try {
                                    latitude = responseData.getString("latitude");
                                } catch (Exception e) {
                                    latitude = "";
                                }

                                try {
                                    longitude = responseData.getString("longitude");
                                } catch (Exception e) {
                                    longitude = "";
                                }

                                try {
                                    looking_gender = responseData.getString("looking_gender");
                                } catch (Exception e) {
                                    looking_gender = "";
                                }

                                try {
                                    looking_age_start = responseData.getString("looking_age_start");
                                } catch (Exception e) {
                                    looking_age_start = "";
                                }

                                try {
                                    looking_age_end = responseData.getString("looking_age_end");
                                } catch (Exception e) {
                                    looking_age_end = "";
                                }

                                try {
                                    interests = responseData.getString("interests");
                                } catch (Exception e) {
                                    interests = "";
                                }

                                try {
                                    relationship = responseData.getString("relationship");
                                } catch (Exception e) {
                                    relationship = "";
                                }


                                try {
                                    orientation = responseData.getString("orientation");
                                } catch (Exception e) {
                                    orientation = "";
                                }

                                try {
                                    appea_height = responseData.getString("appea_height");
                                } catch (Exception e) {
                                    appea_height = "";
                                }

                                try {
                                    appea_body = responseData.getString("appea_body");
                                } catch (Exception e) {
                                    appea_body = "";
                                }

                                try {
                                    children = responseData.getString("children");
                                } catch (Exception e) {
                                    children = "";
                                }

                                try {
                                    smoker = responseData.getString("smoker");
                                } catch (Exception e) {
                                    smoker = "";
                                }

                                try {
                                    living = responseData.getString("living");
                                } catch (Exception e) {
                                    living = "";
                                }

                                try {
                                    education = responseData.getString("education");
                                } catch (Exception e) {
                                    education = "";
                                }

                                try {
                                    profession = responseData.getString("profession");
                                } catch (Exception e) {
                                    profession = "";
                                }
                                try {
                                    job_desc = responseData.getString("job_desc");
                                } catch (Exception e) {
                                    job_desc = "";
                                }

                                try {
                                    religious = responseData.getString("religious");
                                } catch (Exception e) {
                                    religious = "";
                                }

                                try {
                                    languages = responseData.getString("languages");
                                } catch (Exception e) {
                                    languages = "";
                                }

                                try {
                                    about_me = responseData.getString("about_me");
                                } catch (Exception e) {
                                    about_me = "";
                                }

                                try {
                                    verify = responseData.getString("verify");
                                } catch (Exception e) {
                                    verify = "";
                                }

                                try {
                                    profile_image = responseData.getString("profile_image");
                                } catch (Exception e) {
                                    profile_image = "";
                                }
                                try {
                                    device_id_android = responseData.getString("device_id_android");
                                } catch (Exception e) {
                                    device_id_android = "";
                                }
                                try {
                                    f_social_id = responseData.getString("f_social_id");
                                } catch (Exception e) {
                                    f_social_id = "";
                                }
                                try {
                                    online = responseData.getString("online");
                                } catch (Exception e) {
                                    online = "";
                                }


                                try {
                                    vip = responseData.getString("vip");
                                } catch (Exception e) {
                                    vip = "";
                                }

                                try {
                                    verify_key = responseData.getString("verify_key");
                                } catch (Exception e) {
                                    verify_key = "";
                                }

                                try {
                                    free_vip = responseData.getString("free_vip");
                                } catch (Exception e) {
                                    free_vip = "0";
                                }
                                try {
                                    // getLong accepts a number or a numeric string; a missing or
                                    // non-numeric value gives 0.
                                    register_date = responseData.getLong("register_date");
                                } catch (Exception e) {
                                    register_date = 0;
                                }
                                try {
                                    vip_expiration = responseData.getLong("vip_expiration");
                                } catch (Exception e) {
                                    vip_expiration = 0;
                                }

                                try {
                                    // The value is read from the key "location_tracking" but
                                    // stored as android_location_tracking; a missing key defaults
                                    // to "1", unlike the other flags.
                                    android_location_tracking = responseData.getString("location_tracking");
                                } catch (Exception e) {
                                    android_location_tracking = "1";
                                }


                                try {
                                    feature_visit = responseData.getString("feature_visit");
                                } catch (Exception e) {
                                    feature_visit = "0";
                                }

                                try {
                                    feature_likes = responseData.getString("feature_likes");
                                } catch (Exception e) {
                                    feature_likes = "0";
                                }

                                try {
                                    mopub_location = responseData.getString("mopub_location");
                                } catch (Exception e) {
                                    mopub_location = "0";
                                }

                                // the search fields are read in order; the first missing one and all after it stay empty
                                search_home = "";
                                search_lat = "";
                                search_long = "";
                                try {
                                    search_home = responseData.getString("search_home");
                                    search_lat = responseData.getString("search_lat");
                                    search_long = responseData.getString("search_long");
                                } catch (Exception e) {
                                }

                                try {
                                    rewarded_video_left = responseData.getString("rewarded_video_left");
                                } catch (Exception e) {
                                    rewarded_video_left = "0";
                                }

                                // Arguments are positional and nearly all are Strings, so swapping
                                // two of them still compiles but puts values in the wrong UserData
                                // fields.
                                UserData mUserData = new UserData(uid, username, password, email, birthdate, age, gender, hometown, latitude,
                                        longitude, looking_gender, looking_age_start, looking_age_end, interests, relationship,
                                        orientation, appea_height, appea_body, children, smoker, living, education, profession,
                                        job_desc, religious, languages, about_me, verify, profile_image, device_id_android, f_social_id,
                                        online, vip, verify_key, free_vip, register_date, vip_expiration, android_location_tracking, feature_visit, feature_likes, mopub_location,
                                        rewarded_video_left, search_home, search_lat, search_long);

                                // The profile is stored through AppData.setUserData before
                                // MainActivity starts.
                                AppData.setUserData(mUserData);

                                progressDialog.dismiss();

                                Answers.getInstance().logLogin(new LoginEvent().putMethod("LoginIntro").putSuccess(true));

                                Intent intent = new Intent(LoginIntro.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                                // MainActivity returns neither here nor to LoginActivity; finish
                                // also ends this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } else {
                                progressDialog.dismiss();

                                Answers.getInstance().logLogin(new LoginEvent().putMethod("LoginIntro").putSuccess(false));

                                // Reads "Error" again for the toast text; the key is known to be
                                // present because the check above passed.
                                Toasty.error(LoginIntro.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();

                            Answers.getInstance().logLogin(new LoginEvent().putMethod("LoginIntro").putSuccess(false));

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures close the dialog and log a failed login without a
                // message to the user.
                progressDialog.dismiss();

                Answers.getInstance().logLogin(new LoginEvent().putMethod("LoginIntro").putSuccess(false));
            }
        }
        );
        // The request uses CustomRequest's default retry policy, not the 15000 ms timeout set for
        // registration.
        AppController.getInstance().addToRequestQueue(customReq);
    }
}
