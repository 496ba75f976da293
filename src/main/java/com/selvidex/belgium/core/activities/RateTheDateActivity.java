/*
 * Collects the user's verdict on a date with the person named in the launching intent. Choosing no
 * and then OK posts a cancellation. Choosing yes reveals three rating bars; OK then sums them,
 * asks for confirmation in a dialog and posts the ratings. Both posts go to send_date_rate.php
 * with different action values, and only a response whose "Error" is "None" sets RESULT_OK and
 * closes the screen.
 */
package com.selvidex.belgium.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.librairies.toasty.Toasty;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTheDateActivity extends DefaultActivity  {


    private Button okButton;
    private RadioButton yesButton, noButton;
    private LinearLayout optionsLayout;
    private ColorRatingBar rating2Bar, rating3Bar, rating4Bar;
    private String dateIdValue, opponentId, opponentName;
    private TextView question1Text, question2Text, question3Text, question4Text;
    /**
     * Stays null until yes or no is tapped, then becomes "1" or "0"; it decides which branch the
     * OK button takes.
     */
    private String answer = null;
    /**
     * Holds the sum of the three ratings as text, set just before the confirmation dialog opens.
     */
    private String finalScore = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_date);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // The launching intent must carry the extras date_id, u_id and u_name. If it has no extras
        // bundle at all, getExtras() returns null and this line throws.
        dateIdValue = getIntent().getExtras().getString("date_id");
        opponentId = getIntent().getExtras().getString("u_id");
        opponentName = getIntent().getExtras().getString("u_name");

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.dates_push));

        final AppCompatImageView backBtn = findViewById(R.id.backBtn);
        final AppCompatImageView headerRBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        yesButton = findViewById(R.id.radio_yes);
        noButton = findViewById(R.id.radio_no);
        optionsLayout = findViewById(R.id.opt_questions);

        question1Text = findViewById(R.id.question_1);
        question2Text = findViewById(R.id.question_2);
        question3Text = findViewById(R.id.question_3);
        question4Text = findViewById(R.id.question_4);

        // Each question string takes the opponent's name as its one format argument.
        question1Text.setText(String.format(getString(R.string.dating_new_quest_a), opponentName));
        question2Text.setText(String.format(getString(R.string.dating_new_quest_b), opponentName));
        question3Text.setText(String.format(getString(R.string.dating_new_quest_c), opponentName));
        question4Text.setText(String.format(getString(R.string.dating_new_quest_d), opponentName));

        rating2Bar = findViewById(R.id.rating_2);
        rating3Bar = findViewById(R.id.rating_3);
        rating4Bar = findViewById(R.id.rating_4);

        okButton = findViewById(R.id.img_ok);

        // Yes shows the block of optional questions and rating bars, and no hides it again. Hiding
        // the block does not reset the bars, so their values stay if yes is chosen later.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = "1";
                optionsLayout.setVisibility(View.VISIBLE);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = "0";
                optionsLayout.setVisibility(View.GONE);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither answer chosen, only an error toast is shown and nothing is sent.
                if(answer==null) {
                    Toasty.error(RateTheDateActivity.this, getString(R.string.dating_new_score_send),
                            Toast.LENGTH_LONG, true).show();
                } else if(answer.equals("0")) {
                    cancelDate();
                } else {
                    // Compute final score
                    finalScore = String.valueOf(rating2Bar.getRating() + rating3Bar.getRating() + rating4Bar.getRating());

                    AlertDialog.Builder builder = new AlertDialog.Builder(RateTheDateActivity.this, R.style.AlertDialogTheme);
                    builder.setMessage(String.format(getString(R.string.dating_new_rate_score),
                            finalScore, opponentName))
                            .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendDateRating(rating2Bar.getRating(), rating3Bar.getRating(), rating4Bar.getRating(), finalScore);
                                }
                            })
                            .setNegativeButton(R.string.dating_new_modify_score, new DialogInterface.OnClickListener() {
                                // The modify button only closes the dialog, leaving the bars as
                                // they were so they can be changed and OK tapped again.
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .show();
                }
            }
        });
    }


    /**
     * Posts action DATE_CANCELLED with no ratings; on success the screen closes with RESULT_OK.
     */
    private void cancelDate() {
        // 0- if no internet connection, exit quickly
        if(!NetworkStateChangeReceiver.isConnected) {
            // When offline, the tap has no visible effect and the screen stays open.
            return;
        }

        // 1- create Url
        String url = AppData.api + "send_date_rate.php";
        // 2- retrieve user id from shared preferences
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Falls back to "0" when no user id is stored.
        String user_id = sp.getString(AppData.sp_user_id, "0");
        // 3- assemble parameters
        Map<String, String> params = new HashMap<>();
        params.put("date_id", dateIdValue);
        params.put("user_id", user_id);
        params.put("u_id", opponentId);
        // DATE_CANCELLED if user clicks on 'no'
        params.put("action", "DATE_CANCELLED");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // 4- assemble and send the request
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    // Any other "Error" value leaves the screen open with no message. A missing
                    // "Error" key throws JSONException, which is only printed, and the empty error
                    // listener drops network failures.
                    public void handleResponse(JSONObject response) {
                        try {
                            if (response.getString("Error").equals("None")) {
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                1));
        // Uses the same policy as the rating post: a 15 s timeout and one retry with backoff
        // multiplier 1. The request runs asynchronously, so the screen closes only when a
        // successful response arrives.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }


    /**
     * Send user's date rating
     */
    private void sendDateRating(float em, float da, float co, String finalScore) {
        // 0- if no internet connection, exit quickly
        if(!NetworkStateChangeReceiver.isConnected) {
            // When offline, confirming the dialog sends nothing and the screen stays open without
            // a message.
            return;
        }

        // 1- create Url
        String url = AppData.api + "send_date_rate.php";
        // 2- retrieve user id from shared preferences
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id = sp.getString(AppData.sp_user_id, "0");
        // 3- assemble parameters
        Map<String, String> params = new HashMap<>();
        params.put("date_id", dateIdValue);
        params.put("user_id", user_id);
        params.put("u_id", opponentId);
        // em, da and co are the bar values for questions 2, 3 and 4. They are sent as rating_2 to
        // rating_4, next to the already summed final_rating.
        params.put("rating_2", String.valueOf(em));
        params.put("rating_3", String.valueOf(da));
        params.put("rating_4", String.valueOf(co));
        params.put("final_rating", finalScore);
        // DATE_ONGOING if user clicks on 'yes'
        params.put("action", "DATE_ONGOING");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // 4- assemble and send the request
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    // Handles the response the same way as cancelDate: only an "Error" of "None"
                    // sets RESULT_OK and finishes.
                    public void handleResponse(JSONObject response) {
                        try {
                            if (response.getString("Error").equals("None")) {
                                Intent returnIntent = new Intent();
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                1));
        // Queues the request with the same 15 s, single-retry policy; the user may tap OK again
        // while it is pending.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }


    /**
     * Leaves without sending anything, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
