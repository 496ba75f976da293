/*
 * Runs the registration screen: the email button opens FirstRegister, the help text opens
 * HelpCenterActivity, the back image closes the screen, and the Facebook button starts a sign-in
 * through FacebookHelper. A Facebook result returns through onActivityResult, which shows the
 * progress dialog and forwards to the helper, which calls onFbSignInSuccess or onFbSignInFail. On
 * success a Graph "me" request collects the profile fields, a random password is generated, and
 * sendRegistration posts them to register_user.php. A successful registration stores the returned
 * user id, secret key and location in shared preferences; loadProfile then reads that id back,
 * fetches show_profile.php, publishes a UserData through AppData and opens MainActivity on a
 * cleared task. The single progressDialog is dismissed on each failure path and just before
 * MainActivity is started.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.UserData;
import com.selvidex.belgium.librairies.logins.facebook.FacebookHelper;
import com.selvidex.belgium.librairies.logins.facebook.FacebookListener;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.RandomGenerator;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the Facebook button, and as the FacebookListener that
 * FacebookHelper reports sign-in results to.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, FacebookListener  {

    /**
     * Set to this instance in onCreate; nothing in this class reads it back.
     */
    static Context activityContext;
    private Button registerMailButton;
    private TextView helpTextView;
    private Button facebookButton;
    private FacebookHelper facebookHelper;
    /**
     * Shown when the Facebook result arrives and kept up through registration and the profile
     * load; each failure path and the final hand-off to MainActivity dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * The "MyPref" store, read here only for MOPUB_RULE when building the registration request.
     */
    SharedPreferences preferences;
    /**
     * Value sent as the "gender" parameter; it starts at "1" and sendRegistration replaces it only
     * for "female" (stays "1") or "male" ("2"), so any other input keeps the current value.
     */
    String gender = "1";

    /**
     * Filled by the geocoder lookup in sendRegistration; if no lookup succeeds they stay 0.0 and
     * are sent as "0.0".
     */
    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        activityContext = RegisterActivity.this;
        progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage(getString(R.string.wait_register_acc));
        // Not cancelable, so the back key cannot close the dialog while the requests are running;
        // only code paths dismiss it.
        progressDialog.setCancelable(false);

        registerMailButton = findViewById(R.id.btn_register_mail);
        helpTextView = findViewById(R.id.textView5);
        ImageView backImageView = findViewById(R.id.img_back);

        facebookButton = findViewById(R.id.fb);
        // Routed to this class's onClick, which filters on R.id.fb before starting the Facebook
        // sign-in.
        facebookButton.setOnClickListener(this);
        // The helper is given this activity, which receives the FacebookListener callbacks.
        facebookHelper = new FacebookHelper(RegisterActivity.this);

        // Email registration happens in FirstRegister; this screen stays on the back stack behind
        // it.
        registerMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailRegIntent = new Intent(RegisterActivity.this, FirstRegister.class);
                startActivity(emailRegIntent);
            }
        });

        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(RegisterActivity.this, HelpCenterActivity.class);
                startActivity(helpIntent);
            }
        });

        // Closing the screen is the whole action; no state has to be cleaned up.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        progressDialog.show();
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFbSignInFail(String errorMessage) {
        Toasty.error(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT, true).show();
        progressDialog.dismiss();
    }

    @Override
    public void onFbSignInSuccess(String userId, AccessToken accessToken, String fb_access_token) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Birthday, gender and hometown are never filled in this callback, so they
                        // reach sendRegistration as "": the gender field keeps its "1" default and
                        // the geocoder lookup is skipped.
                        String facebook_id = "";
                        String facebook_email = "";
                        String facebook_name = "";
                        String facebook_birthday = "";
                        String facebook_gender = "";
                        String facebook_hometown = "";
                        String facebook_profile_image = "";


                        // Each field is read in its own try, so a missing key (for example email
                        // not returned) leaves only that value empty; if object is null every read
                        // throws and all values stay "".
                        try {
                            facebook_id = object.getString("id");
                        } catch (Exception e) {

                        }
                        try {
                            facebook_name = object.getString("name");
                        } catch (Exception e) {

                        }
                        try {
                            facebook_email = object.getString("email");
                        } catch (Exception e) {

                        }

                        try {
                            // The picture URL sits under picture.data.url; a missing level leaves
                            // the image empty.
                            facebook_profile_image = object.getJSONObject("picture").getJSONObject("data").getString("url");
                        } catch (Exception e) {

                        }

                        // Called for every completed Graph request, even when all fields are
                        // empty; the server's answer decides what happens next.
                        registerWithRandomPassword(facebook_email, facebook_id, facebook_name,
                                facebook_birthday, facebook_gender, facebook_profile_image,
                                facebook_hometown);

                    }
                });
        // Limits the Graph response to these fields; picture.type(large) asks for the large
        // picture variant under picture.data.url.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        // Runs asynchronously; the dialog stays up until the registration chain reaches a terminal
        // path.
        request.executeAsync();
    }

    @Override
    public void onFBSignOut() {

    }

    /**
     * Generates a password with getPassword(10) and passes it, together with the Facebook fields
     * unchanged, to sendRegistration.
     */
    void registerWithRandomPassword(String mail, String user_id, String username, String birthdate,
                                    String gender, String profile_img, String hometown) {
        RandomGenerator randomGenerator = new RandomGenerator();
        String password = randomGenerator.getPassword(10);
        sendRegistration(mail, user_id, username, birthdate, gender, profile_img, hometown, password);
    }

    /**
     * Posts the registration form; on success it saves the session data and continues with
     * loadProfile, on any failure it dismisses the dialog and logs an unsuccessful sign-up event.
     */
    private void sendRegistration(final String mail, final String user_id, final String username,
                                  final String birthdate, final String gender,
                                  final String profile_img, final String hometown, final String password) {
        // With no connection the dialog is dismissed and nothing is sent, without any message to
        // the user.
        if (!NetworkStateChangeReceiver.isConnected) {
            progressDialog.dismiss();
            return;
        }
        String url = AppData.api + "register_user.php";

        // Runs only when a geocoder is available and a hometown was given; up to 5 matches are
        // requested and each match with coordinates overwrites the previous one, so with three
        // matches where the second and third have coordinates the third is used.
        if (Geocoder.isPresent() && !hometown.equals("")) {
            Geocoder gc = new Geocoder(this);
            try {
                List<Address> addresses = gc.getFromLocationName(hometown, 5);
                for (Address address : addresses) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        latitude = address.getLatitude();
                        longitude = address.getLongitude();

                    }
                }
            } catch (IOException e) {

            }
        }

        // Maps the text gender to the server's codes: "female" becomes "1", "male" becomes "2",
        // anything else (including "") leaves this.gender unchanged.
        if (gender.equals("female")){
            this.gender = "1";
        }else if (gender.equals("male")){
            this.gender = "2";
        }

        // orientation and interests are fixed at "1", device_id_android is empty and device_status
        // is "0"; mopub_rule falls back to "0" when the preference is absent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("birthdate", birthdate);
        params.put("gender", this.gender);
        params.put("orientation", "1");
        params.put("interests", "1");
        params.put("profile_image", profile_img);
        params.put("hometown", hometown);
        // String.valueOf turns the doubles into text, for example 0.0 becomes "0.0".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("device_id_android", "");
        params.put("password", password);
        params.put("email", mail);
        params.put("f_social_id", user_id);
        params.put("device_status", "0");
        params.put("mopub_rule", preferences.getString("MOPUB_RULE", "0"));
        // Sends the default locale's language code, for example "en".
        params.put("lang", Locale.getDefault().getLanguage());
        // Every request in this class carries AppData.WEB_KEY as "web_key".
        params.put("web_key", AppData.WEB_KEY);

        // The listener receives an Object and casts it to JSONObject, so CustomRequest has to
        // deliver a JSONObject for this handler to work.
        CustomRequest registerReq = new CustomRequest(Request.Method.POST,
                url, params,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleRegisterResponse(response);


                    }

                    // The "Error" field carries "None" on success and otherwise the message that
                    // is shown to the user; a missing "Error" throws JSONException and goes to the
                    // catch below.
                    public void handleRegisterResponse(JSONObject response) {
                        try {
                            // Check for error node in json
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                // user successfully registered, store the session data
                                JSONObject responseData = response.getJSONObject("Responsedata");
                                // commit writes synchronously, and loadProfile later reads
                                // AppData.sp_user_id back from this same store; if "user_id" or
                                // "secret_key" is missing the throw happens before commit and
                                // nothing is saved.
                                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).edit();
                                editor.putString(AppData.sp_user_id, responseData.getString("user_id"));
                                editor.putString("SECRET_USER_KEY", responseData.getString("secret_key"));
                                editor.commit();

                                // The hometown and coordinates stored here are the server's
                                // values, not the geocoded doubles sent above.
                                SharedPreferences.Editor location_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_location, MODE_PRIVATE).edit();
                                location_sp.putString("CURRENT_HOMETOWN", responseData.getString("hometown"));
                                location_sp.putString("CURRENT_LATITUDE", responseData.getString("latitude"));
                                location_sp.putString("CURRENT_LONGITUDE", responseData.getString("longitude"));
                                location_sp.apply();

                                // Records a successful Answers sign-up event before the profile
                                // load starts.
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("RegisterActivity")
                                        .putSuccess(true));

                                // The dialog stays visible; loadProfile dismisses it on its own
                                // paths.
                                loadProfile();

                            } else {
                                // Error in registration. Show the error message
                                Toasty.error(RegisterActivity.this, error, Toast.LENGTH_SHORT, true).show();
                                progressDialog.dismiss();
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putMethod("RegisterActivity")
                                        .putSuccess(false));
                            }
                        } catch (JSONException e) {
                            // Also reached when "Responsedata" or one of its keys is missing; the
                            // user sees no message, only the dialog closes.
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Answers.getInstance().logSignUp(new SignUpEvent()
                                    .putMethod("RegisterActivity")
                                    .putSuccess(false));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and a failed sign-up is logged,
                // with no toast.
                progressDialog.dismiss();
                Answers.getInstance().logSignUp(new SignUpEvent()
                        .putMethod("RegisterActivity")
                        .putSuccess(false));
            }
        });

        // 15000 ms timeout with one retry; with Volley's default backoff multiplier of 1 the
        // retry's timeout grows to 15000 + 15000 × 1 = 30000 ms, so the request can take about 45
        // s before the error listener runs.
        registerReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(registerReq);
    }




    /**
     * Fetches the full profile for the user id saved by the registration handler; it must run
     * after that id was stored, otherwise the default "0" is sent.
     */
    private void loadProfile() {
        // Same offline rule as registration: dismiss and stop silently.
        if (!NetworkStateChangeReceiver.isConnected) {
            progressDialog.dismiss();
            return;
        }
        String url = AppData.api + "show_profile.php";
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id = prefs.getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest loginReq = new CustomRequest(Request.Method.POST,
                url, params,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object result) {
                        JSONObject response = (JSONObject) result;
                        handleProfileResponse(response);


                    }

                    // Reads every profile field with a default, builds a UserData, stores it in
                    // AppData and moves to MainActivity; an "Error" other than "None" shows that
                    // text instead.
                    public void handleProfileResponse(JSONObject response) {
                        try {
                            // Check for error node in json
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                // profile loaded, store the user data

                                JSONObject responseData = response.getJSONObject("Responsedata");

                                // The three search values share one try, so a missing "search_lat"
                                // keeps search_home but leaves search_lat and search_long as "".
                                String search_home = "";
                                String search_lat = "";
                                String search_long = "";
                                try {
                                    search_home = responseData.getString("search_home");
                                    search_lat = responseData.getString("search_lat");
                                    search_long = responseData.getString("search_long");
                                } catch (Exception e) {

                                }

                                // Defaults to "0" when the server omits the field.
                                String rewarded_video_left = "0";
                                try {
                                    rewarded_video_left = responseData.getString("rewarded_video_left");
                                } catch (Exception e) {

                                }

                                // Empty-string defaults for every profile field; the
                                // numeric-looking ones below (free_vip "0", location_tracking "1",
                                // the feature flags "0", the two dates 0) keep those values when
                                // the key is absent.
                                String user_id = "";
                                String username = "";
                                String password = "";
                                String email = "";
                                String birthdate = "";
                                String age = "";
                                String gender = "";
                                String search_id = "";
                                String hometown = "";
                                String latitude = "";
                                String longitude = "";
                                String looking_gender = "";
                                String looking_age_start = "";
                                String looking_age_end = "";
                                String interests = "";
                                String relationship = "";
                                String orientation = "";
                                String appea_height = "";
                                String appea_body = "";
                                String children = "";
                                String smoker = "";
                                String living = "";
                                String education = "";
                                String profession = "";
                                String job_desc = "";
                                String religious = "";
                                String languages = "";
                                String about_me = "";
                                String verify = "";
                                String profile_image = "";
                                String device_id_android = "";
                                String facebook_id = "";
                                String online = "";
                                String _vip = "";
                                String verify_key = "";
                                String free_vip = "0";
                                long registerDate = 0;
                                long vipExpiration = 0;
                                String location_tracking = "1";
                                String featureVisit = "0";
                                String featureLikes = "0";
                                String mopubLocation = "0";

                                // One try per key, so each missing or non-string key leaves only
                                // its own default.
                                try {
                                    user_id = responseData.getString("user_id");
                                } catch (Exception e) {

                                }
                                try {
                                    username = responseData.getString("username");
                                } catch (Exception e) {

                                }
                                try {
                                    password = responseData.getString("password");
                                } catch (Exception e) {

                                }
                                try {
                                    email = responseData.getString("email");
                                } catch (Exception e) {

                                }
                                try {
                                    birthdate = responseData.getString("birthdate");
                                } catch (Exception e) {

                                }
                                try {
                                    age = responseData.getString("age");
                                } catch (Exception e) {

                                }
                                try {
                                    gender = responseData.getString("gender");
                                } catch (Exception e) {

                                }
                                // search_id is read from the same "user_id" key; if that key is
                                // missing both reads fail and the fallback copies user_id, which
                                // is also "".
                                try {
                                    search_id = responseData.getString("user_id");
                                } catch (Exception e) {
                                    search_id = user_id;
                                }
                                try {
                                    hometown = responseData.getString("hometown");
                                } catch (Exception e) {

                                }
                                try {
                                    latitude = responseData.getString("latitude");
                                } catch (Exception e) {

                                }
                                try {
                                    longitude = responseData.getString("longitude");
                                } catch (Exception e) {

                                }
                                try {
                                    looking_gender = responseData.getString("looking_gender");
                                } catch (Exception e) {

                                }
                                try {
                                    looking_age_start = responseData.getString("looking_age_start");
                                } catch (Exception e) {

                                }
                                try {
                                    looking_age_end = responseData.getString("looking_age_end");
                                } catch (Exception e) {

                                }
                                try {
                                    interests = responseData.getString("interests");
                                } catch (Exception e) {

                                }
                                try {
                                    relationship = responseData.getString("relationship");
                                } catch (Exception e) {

                                }
                                try {
                                    orientation = responseData.getString("orientation");
                                } catch (Exception e) {

                                }
                                try {
                                    appea_height = responseData.getString("appea_height");
                                } catch (Exception e) {

                                }
                                try {
                                    appea_body = responseData.getString("appea_body");
                                } catch (Exception e) {

                                }
                                try {
                                    children = responseData.getString("children");
                                } catch (Exception e) {

                                }
                                try {
                                    smoker = responseData.getString("smoker");
                                } catch (Exception e) {

                                }
                                try {
                                    living = responseData.getString("living");
                                } catch (Exception e) {

                                }
                                try {
                                    education = responseData.getString("education");
                                } catch (Exception e) {

                                }
                                try {
                                    profession = responseData.getString("profession");
                                } catch (Exception e) {

                                }
                                try {
                                    job_desc = responseData.getString("job_desc");
                                } catch (Exception e) {

                                }
                                try {
                                    religious = responseData.getString("religious");
                                } catch (Exception e) {

                                }
                                try {
                                    languages = responseData.getString("languages");
                                } catch (Exception e) {

                                }
                                try {
                                    about_me = responseData.getString("about_me");
                                } catch (Exception e) {

                                }
                                try {
                                    verify = responseData.getString("verify");
                                } catch (Exception e) {

                                }
                                try {
                                    profile_image = responseData.getString("profile_image");
                                } catch (Exception e) {

                                }
                                try {
                                    device_id_android = responseData.getString("device_id_android");
                                } catch (Exception e) {

                                }
                                try {
                                    facebook_id = responseData.getString("f_social_id");
                                } catch (Exception e) {

                                }
                                try {
                                    online = responseData.getString("online");
                                } catch (Exception e) {

                                }
                                try {
                                    _vip = responseData.getString("vip");
                                } catch (Exception e) {

                                }
                                try {
                                    verify_key = responseData.getString("verify_key");
                                } catch (Exception e) {

                                }

                                try {
                                    free_vip = responseData.getString("free_vip");
                                } catch (Exception e) {

                                }

                                try {
                                    // Android's org.json getLong also accepts a numeric string; a
                                    // missing or non-numeric value leaves 0.
                                    registerDate = responseData.getLong("register_date");
                                } catch (Exception e) {

                                }

                                try {
                                    vipExpiration = responseData.getLong("vip_expiration");
                                } catch (Exception e) {

                                }

                                try {
                                    location_tracking = responseData.getString("location_tracking");
                                } catch (Exception e) {

                                }

                                try {
                                    featureVisit = responseData.getString("feature_visit");
                                } catch (Exception e) {

                                }

                                try {
                                    featureLikes = responseData.getString("feature_likes");
                                } catch (Exception e) {

                                }

                                try {
                                    mopubLocation = responseData.getString("mopub_location");
                                } catch (Exception e) {

                                }

                                // Arguments are positional and must follow the UserData
                                // constructor order; search_id is passed in the first position and
                                // user_id itself is not passed.
                                UserData loadedUserData = new UserData(
                                        search_id,
                                        username,
                                        password,
                                        email,
                                        birthdate,
                                        age,
                                        gender,
                                        hometown,
                                        latitude,
                                        longitude,
                                        looking_gender,
                                        looking_age_start,
                                        looking_age_end,
                                        interests,
                                        relationship,
                                        orientation,
                                        appea_height,
                                        appea_body,
                                        children,
                                        smoker,
                                        living,
                                        education,
                                        profession,
                                        job_desc,
                                        religious,
                                        languages,
                                        about_me,
                                        verify,
                                        profile_image,
                                        device_id_android,
                                        facebook_id,
                                        online,
                                        _vip,
                                        verify_key,
                                        free_vip,
                                        registerDate,
                                        vipExpiration,
                                        location_tracking,
                                        featureVisit,
                                        featureLikes,
                                        mopubLocation,
                                        rewarded_video_left,
                                        search_home,
                                        search_lat,
                                        search_long);

                                // The loaded profile is published through AppData before
                                // MainActivity starts.
                                AppData.setUserData(loadedUserData);
                                progressDialog.dismiss();
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("RegisterActivity")
                                        .putSuccess(true));
                                // NEW_TASK with CLEAR_TASK removes this activity and everything
                                // below it from the task, so back from MainActivity does not
                                // return to registration; finish closes this instance as well.
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();


                            } else {
                                // Error in login. Get the error message
                                progressDialog.dismiss();
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("RegisterActivity")
                                        .putSuccess(false));
                                Toasty.error(RegisterActivity.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            progressDialog.dismiss();
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putMethod("RegisterActivity")
                                    .putSuccess(false));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure of the profile request: dismiss and log, no message
                // shown.
                progressDialog.dismiss();
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("RegisterActivity")
                        .putSuccess(false));
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(loginReq);
    }


    @Override
    public void onClick(View view) {
        // Only the Facebook button uses this listener; the other controls have their own anonymous
        // listeners set in onCreate.
        if (view.getId() == R.id.fb) {
            facebookHelper.performSignIn(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
