/*
 * Decides the first screen at launch. onCreate checks connectivity, then the stored user id; a
 * stored id starts an asynchronous profile request queued on AppController, and its listeners pick
 * the next screen. Each outcome ends by starting a screen and finishing this one, and on success
 * the parsed profile is stored in AppData first.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.UserData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Offline it opens isOffline; with no stored account it opens LoginIntro; with a
 * stored account it loads that profile from show_profile.php and opens MainActivity.
 */
public class PermiActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permi);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // getActiveNetworkInfo returns null when no network is active, so both null and a network
        // not yet connected count as offline.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            // isOffline's Refresh comes back here
            open(isOffline.class);
            return;
        }

        // "0" marks no account: it is the default for a missing id, so after the sign-out below
        // removes the id, the next launch reads "0" again.
        String userId = getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        if (userId.equals("0")) {
            open(LoginIntro.class);
        } else {
            loadProfile(userId);
        }
    }

    /**
     * Finishing after starting the next screen keeps the launcher out of the back stack, so
     * pressing back there does not return here.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    private void loadProfile(String userId) {
        // Same endpoint and parameters as DestinyActivity's profile load, here for the stored
        // account's own profile.
        String url = AppData.api + "show_profile.php";
        Map<String, String> postParam = new HashMap<>();
        postParam.put("user_id", userId);
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest customReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only the exact value "None" counts as success; any other value signs
                            // out, while a reply with no "Error" key throws and goes to isOffline.
                            if (response.getString("Error").equals("None")) {
                                JSONObject data = response.getJSONObject("Responsedata");

                                // Read as LoginIntro reads them: "" for a missing field, except the
                                // defaults given below, and the search fields in order, the first
                                // missing one and all after it staying empty.
                                String search_home = "", search_lat = "", search_long = "";
                                try {
                                    // For example, a profile with search_home but no search_lat
                                    // gives the home value followed by two empty strings.
                                    search_home = data.getString("search_home");
                                    search_lat = data.getString("search_lat");
                                    search_long = data.getString("search_long");
                                } catch (JSONException e) {
                                }

                                // Arguments are positional, so their order must match UserData's
                                // constructor; optLong yields 0 for a missing register_date or
                                // vip_expiration.
                                UserData userData = new UserData(data.optString("user_id"), data.optString("username"), data.optString("password"),
                                        data.optString("email"), data.optString("birthdate"), data.optString("age"), data.optString("gender"),
                                        data.optString("hometown"), data.optString("latitude"), data.optString("longitude"),
                                        data.optString("looking_gender"), data.optString("looking_age_start"), data.optString("looking_age_end"),
                                        data.optString("interests"), data.optString("relationship"), data.optString("orientation"),
                                        data.optString("appea_height"), data.optString("appea_body"), data.optString("children"),
                                        data.optString("smoker"), data.optString("living"), data.optString("education"), data.optString("profession"),
                                        data.optString("job_desc"), data.optString("religious"), data.optString("languages"), data.optString("about_me"),
                                        data.optString("verify"), data.optString("profile_image"), data.optString("device_id_android"),
                                        data.optString("f_social_id"), data.optString("online"), data.optString("vip"), data.optString("verify_key"),
                                        data.optString("free_vip", "0"), data.optLong("register_date"), data.optLong("vip_expiration"),
                                        data.optString("location_tracking", "1"), data.optString("feature_visit", "0"),
                                        data.optString("feature_likes", "0"), data.optString("mopub_location", "0"),
                                        data.optString("rewarded_video_left", "0"), search_home, search_lat, search_long);
                                // Stored globally so later screens, such as DestinyActivity, read
                                // this profile through AppData.getUserData().
                                AppData.setUserData(userData);

                                Intent intent = new Intent(PermiActivity.this, MainActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity of the
                                // task before MainActivity starts, so back from MainActivity
                                // leaves the app.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // The server does not know the stored account: sign out
                                SharedPreferences.Editor editor = getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).edit();
                                // Removing the id makes the next launch read the default "0" and
                                // go to LoginIntro; commit writes synchronously, so the change is
                                // saved before the next screen opens.
                                editor.remove(AppData.sp_user_id);
                                editor.remove("SECRET_USER_KEY");
                                editor.commit();
                                open(LoginIntro.class);
                            }
                        } catch (JSONException e) {
                            // A reply that lacks the expected fields is treated like an
                            // unreachable server.
                            e.printStackTrace();
                            open(isOffline.class);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The server cannot be reached
                open(isOffline.class);
            }
        });
        // The request runs asynchronously; until a listener fires, the screen shows activity_permi
        // and stays open.
        AppController.getInstance().addToRequestQueue(customReq);
    }
}
