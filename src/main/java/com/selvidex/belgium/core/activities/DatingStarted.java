/*
 * Shows the opening screen of a started date: both users' profile pictures, a line with the names,
 * and a button that moves on to DatingGoMissions. The other user's id, name, picture URL and the
 * date id come from intent extras, while the user's own picture comes from the cached user data in
 * AppData. Tapping the button queues a START_DATE post to the server, then opens the missions
 * screen with the same user and date ids and closes this one, so the server reply has no effect on
 * navigation.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DatingStarted extends DefaultActivity {

    /**
     * Filled from intent extras in onCreate; the two ids are forwarded to DatingGoMissions and to
     * the server request.
     */
    private String dateId, otherUserId, username, profilePic;
    TextView namesText, goButton;
    CircleImageView profilePicView, ownProfileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_started);

        // register receiver
        this.registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // set toolbar titule
        AppCompatTextView headTitle = findViewById(R.id.tool_bar_title);
        headTitle.setText(getString(R.string.dates_push));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatingStarted.this.finish();
            }
        });

        // get the passed data
        Bundle extras = getIntent().getExtras();
        dateId = extras.getString("date_id");
        otherUserId = extras.getString("u_id");
        username = extras.getString("username");
        // The key is spelled profilpic, so the sending screen must use the same spelling.
        profilePic = extras.getString("profilpic");

        // init widgets
        namesText = findViewById(R.id.textView30);
        goButton = findViewById(R.id.textView39);
        profilePicView = findViewById(R.id.user1);
        ownProfileView = findViewById(R.id.user2);

        // start
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called first so the request is queued before this screen finishes. The response
                // handlers touch no views, so finishing right after does not affect them.
                notifyDateStarted();
                Intent intent = new Intent(DatingStarted.this, DatingGoMissions.class);
                intent.putExtra("u_id", otherUserId);
                intent.putExtra("date_id", dateId);
                DatingStarted.this.startActivity(intent);
                DatingStarted.this.finish();
            }
        });


        // load both profile pictures
        Glide.with(this).load(profilePic).into(profilePicView);
        // The user's own picture comes from the cached user data, not from the extras.
        Glide.with(this).load(AppData.getUserData().getProfile_image()).into(ownProfileView);

        // dating_names is a format string that takes the other user's name.
        namesText.setText(String.format(getString(R.string.dating_names), username));
    }

    // notify the server that the date has started
    private void notifyDateStarted() {
        // When offline nothing is sent and no retry is scheduled, but the button still opens the
        // next screen.
        if (NetworkStateChangeReceiver.isConnected) {
            // set url
            String WEB_URL = AppData.api + "update_date_actions.php";

            // get user id
            SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
            String userId = sp.getString(AppData.sp_user_id, "0");

            // prepare post STRING
            Map<String, String> param = new HashMap<>();
            param.put("date_id", dateId);
            param.put("user_id", userId);
            param.put("u_id", otherUserId);
            param.put("actions", "START_DATE");
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("web_key", AppData.WEB_KEY);

            CustomRequest jsObjRequest = new CustomRequest
                    (Request.Method.POST, WEB_URL, param,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject serverReply) {
                                    handleResponse(serverReply);
                                } // NOTIFY SERVER
                                private void handleResponse(JSONObject serverReply) {
                                    try {
                                        String Error = serverReply.getString("Error");

                                        if (Error.equals("None")) {
                                            //pass
                                        } else {
                                            //failed
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //failed
                                }//FAILED NOTIFY SERVER
                            }
                    );
            // Allows 15000 ms per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

}
