/*
 * Shows a two-option questionnaire for questions 2 to 12, fills it in from the server, and posts
 * the answers back when OK is pressed. onCreate binds the radio buttons and then calls
 * loadAnswers, which POSTs the stored user id, device language and web key to quiz_one_get.php;
 * its reply sets the answer strings and checks the matching buttons. Click listeners then
 * overwrite single answers, and the OK button calls sendAnswers, which POSTs all eleven strings to
 * quiz_one.php before the screen closes. The answer fields are the only state shared between the
 * listeners, the load reply and the send. Both network methods do nothing while
 * NetworkStateChangeReceiver.isConnected is false.
 */
package com.selvidex.belgium.core.activities;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DefaultActivity, which supplies the myReceiver field registered in onCreate. The screen
 * keeps no local copy of answers beyond the string fields below.
 */
public class QuizOne extends DefaultActivity {

    /**
     * Each answer is "0" until an option is clicked, then "1" or "2" for the first or second
     * option. The radio click listeners below set them, and so do the stored answers loaded from
     * the server.
     */
    String
            answerQuestion2   = "0",
            answerQuestion3   = "0",
            answerQuestion4   = "0",
            answerQuestion5   = "0",
            answerQuestion6   = "0",
            answerQuestion7   = "0",
            answerQuestion8   = "0",
            answerQuestion9   = "0",
            answerQuestion10   = "0",
            answerQuestion11   = "0",
            answerQuestion12   = "0";

    /**
     * Two buttons per question, indexed like the answer fields. Option1 maps to "1" and Option2 to
     * "2", both in the click listeners and in loadAnswers. They are assigned in onCreate before
     * loadAnswers runs, because its reply calls setChecked on them.
     */
    private RadioButton radioQuestion2Option1, radioQuestion2Option2, radioQuestion3Option1, radioQuestion3Option2,
            radioQuestion4Option1, radioQuestion4Option2, radioQuestion5Option1, radioQuestion5Option2,
            radioQuestion6Option1, radioQuestion6Option2, radioQuestion7Option1, radioQuestion7Option2,
            radioQuestion8Option1, radioQuestion8Option2, radioQuestion9Option1, radioQuestion9Option2,
            radioQuestion10Option1, radioQuestion10Option2, radioQuestion11Option1, radioQuestion11Option2,
            radioQuestion12Option1, radioQuestion12Option2;

    /**
     * Kept as a field, but it is only used inside onCreate to attach the submit listener.
     */
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below; without an inflated layout those lookups
        // would return null and the later setOnClickListener calls would throw.
        setContentView(R.layout.activity_first_quiz);

        // Registers the receiver inherited from DefaultActivity for the "BROADCAST_NOTIFICATION"
        // action while this screen is open.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // The toolbar title is the one piece of header text this screen sets; the toolbar views
        // come from the same activity_first_quiz layout.
        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.quiz_title));

        AppCompatImageView backButton = findViewById(R.id.backBtn);

        AppCompatImageView rightButton = findViewById(R.id.rightBtn);

        // Leaves without posting anything; answers picked since the screen opened stay only in
        // memory and are lost.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        // The OK control is looked up as a Button under the id img_ok, so the layout element with
        // that id must be a Button or a subclass.
        confirmButton = findViewById(R.id.img_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The submit request is queued before finish(). It goes to the queue from
                // AppController.getInstance(), which is not owned by this activity, and its
                // response handler touches no views. When offline, sendAnswers returns without
                // sending, and the screen still closes, so the answers are not posted.
                sendAnswers();
                finish();
            }
        });
        //Question 2
        radioQuestion2Option1 = findViewById(R.id.radio_question_2_1);
        radioQuestion2Option2 = findViewById(R.id.radio_question_2_2);
        //Question 3
        radioQuestion3Option1 = findViewById(R.id.radio_question_3_1);
        radioQuestion3Option2 = findViewById(R.id.radio_question_3_2);
        //Question 4
        radioQuestion4Option1 = findViewById(R.id.radio_question_4_1);
        radioQuestion4Option2 = findViewById(R.id.radio_question_4_2);
        //Question 5
        radioQuestion5Option1 = findViewById(R.id.radio_question_5_1);
        radioQuestion5Option2 = findViewById(R.id.radio_question_5_2);
        //Question 6
        radioQuestion6Option1 = findViewById(R.id.radio_question_6_1);
        radioQuestion6Option2 = findViewById(R.id.radio_question_6_2);
        //Question 7
        radioQuestion7Option1 = findViewById(R.id.radio_question_7_1);
        radioQuestion7Option2 = findViewById(R.id.radio_question_7_2);
        //Question 8
        radioQuestion8Option1 = findViewById(R.id.radio_question_8_1);
        radioQuestion8Option2 = findViewById(R.id.radio_question_8_2);
        //Question 9
        radioQuestion9Option1 = findViewById(R.id.radio_question_9_1);
        radioQuestion9Option2 = findViewById(R.id.radio_question_9_2);
        //Question 10
        radioQuestion10Option1 = findViewById(R.id.radio_question_10_1);
        radioQuestion10Option2 = findViewById(R.id.radio_question_10_2);
        //Question 11
        radioQuestion11Option1 = findViewById(R.id.radio_question_11_1);
        radioQuestion11Option2 = findViewById(R.id.radio_question_11_2);
        //Question 12
        radioQuestion12Option1 = findViewById(R.id.radio_question_12_1);
        radioQuestion12Option2 = findViewById(R.id.radio_question_12_2);

        // The views are all bound above, which the reply handler needs. The request only gets
        // queued here and its reply is handled asynchronously, so attaching the click listeners
        // after this call does not lose any clicks. Calling setChecked from the reply does not
        // fire these OnClickListeners, so loaded values reach the fields only through the direct
        // assignments in loadAnswers.
        loadAnswers();

        // Each listener records the option as "1" or "2" for its question. This mapping must stay
        // the same as the one used when loading answers in loadAnswers.
        radioQuestion2Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion2 = "1";
            }
        });

        radioQuestion2Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion2 = "2";
            }
        });

        radioQuestion3Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion3 = "1";
            }
        });

        radioQuestion3Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion3 = "2";
            }
        });

        radioQuestion4Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion4 = "1";
            }
        });

        radioQuestion4Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion4 = "2";
            }
        });

        radioQuestion5Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion5 = "1";
            }
        });

        radioQuestion5Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion5 = "2";
            }
        });

        radioQuestion6Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion6 = "1";
            }
        });

        radioQuestion6Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion6 = "2";
            }
        });

        radioQuestion7Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion7 = "1";
            }
        });

        radioQuestion7Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion7 = "2";
            }
        });

        radioQuestion8Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion8 = "1";
            }
        });

        radioQuestion8Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion8 = "2";
            }
        });

        radioQuestion9Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion9 = "1";
            }
        });

        radioQuestion9Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion9 = "2";
            }
        });

        radioQuestion10Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion10 = "1";
            }
        });

        radioQuestion10Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion10 = "2";
            }
        });

        radioQuestion11Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion11 = "1";
            }
        });

        radioQuestion11Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion11 = "2";
            }
        });

        radioQuestion12Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion12 = "1";
            }
        });

        radioQuestion12Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerQuestion12 = "2";
            }
        });
    }

    /**
     * Fetches this user's saved answers and shows them. The reply first copies all eleven values
     * into the answer fields, then checks one button per question. For example, a reply with
     * response_quest_5 equal to "2" sets answerQuestion5 to "2" and checks radioQuestion5Option2.
     * A value other than "1" or "2", such as "0", leaves both buttons unchecked, while the field
     * still keeps that value, and sendAnswers posts it back as is.
     */
    private void loadAnswers() {

        // With no network nothing is requested, so the fields keep their "0" defaults and every
        // button stays as the layout set it.
        if (!NetworkStateChangeReceiver.isConnected) return;

        final String url = AppData.api + "quiz_one_get.php";

        // Reads the id from the app-wide user preferences; when no id is stored the default "0" is
        // sent as user_id.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        final String userID = sharedPref.getString(AppData.sp_user_id, "0");

        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", userID);
        // getLanguage gives the two-letter ISO code of the device locale, for example "fr" on a
        // phone set to French, so the server gets the UI language with each call.
        jsonParams.put("lang", Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        // CustomRequest gets the parameter map and hands the reply to the listener below as a
        // JSONObject; how it encodes the map is defined in that class.
        final CustomRequest request = new CustomRequest(Request.Method.POST, url, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {

                            // getString throws JSONException if the "Error" key is absent, which
                            // jumps to the catch below. Any value other than "None" makes the
                            // reply leave both the fields and the buttons as they were.
                            if (jsonObject.getString("Error").equals("None")) {

                                // Every getString below throws when its key is missing. Because
                                // all eleven are read before any field is assigned, a reply
                                // missing even one key changes nothing.
                                JSONObject data = jsonObject.getJSONObject("Responsedata");

                                String
                                        answer2 = data.getString("response_quest_2"),
                                        answer3 = data.getString("response_quest_3"),
                                        answer4 = data.getString("response_quest_4"),
                                        answer5 = data.getString("response_quest_5"),
                                        answer6 = data.getString("response_quest_6"),
                                        answer7 = data.getString("response_quest_7"),
                                        answer8 = data.getString("response_quest_8"),
                                        answer9 = data.getString("response_quest_9"),
                                        answer10 = data.getString("response_quest_10"),
                                        answer11 = data.getString("response_quest_11"),
                                        answer12 = data.getString("response_quest_12");
                                // The loaded answers are what OK sends for the questions left untouched.
                                answerQuestion2 = answer2; answerQuestion3 = answer3; answerQuestion4 = answer4;
                                answerQuestion5 = answer5; answerQuestion6 = answer6; answerQuestion7 = answer7;
                                answerQuestion8 = answer8; answerQuestion9 = answer9; answerQuestion10 = answer10;
                                answerQuestion11 = answer11; answerQuestion12 = answer12;

                                //question 2
                                if(answer2.equals("1")) {
                                    // Checking one option of a question only sets that button;
                                    // clearing the other option relies on how the two buttons are
                                    // grouped in the layout.
                                    radioQuestion2Option1.setChecked(true);
                                } else if (answer2.equals("2")) {
                                    radioQuestion2Option2.setChecked(true);

                                } else {
                                    // Reached for any stored value other than "1" or "2",
                                    // including "0" for a question never answered, and both
                                    // buttons of the question are cleared.
                                    radioQuestion2Option1.setChecked(false);
                                    radioQuestion2Option2.setChecked(false);

                                }
                                //question 3

                                if(answer3.equals("1")) {
                                    // Question 3 follows the same three-way rule as question 2,
                                    // and so does each block down to question 12; only the field
                                    // and button names change.
                                    radioQuestion3Option1.setChecked(true);
                                } else if (answer3.equals("2")) {
                                    radioQuestion3Option2.setChecked(true);

                                } else {
                                    radioQuestion3Option1.setChecked(false);
                                    radioQuestion3Option2.setChecked(false);

                                }

                                //question 4
                                if(answer4.equals("1")) {
                                    radioQuestion4Option1.setChecked(true);
                                } else if (answer4.equals("2")) {
                                    radioQuestion4Option2.setChecked(true);

                                } else {
                                    radioQuestion4Option1.setChecked(false);
                                    radioQuestion4Option2.setChecked(false);

                                }

                                //question 5
                                if(answer5.equals("1")) {
                                    radioQuestion5Option1.setChecked(true);
                                } else if (answer5.equals("2")) {
                                    radioQuestion5Option2.setChecked(true);

                                } else {
                                    radioQuestion5Option1.setChecked(false);
                                    radioQuestion5Option2.setChecked(false);

                                }

                                //question 6
                                if(answer6.equals("1")) {
                                    radioQuestion6Option1.setChecked(true);
                                } else if (answer6.equals("2")) {
                                    radioQuestion6Option2.setChecked(true);

                                } else {
                                    radioQuestion6Option1.setChecked(false);
                                    radioQuestion6Option2.setChecked(false);

                                }

                                //question 7
                                if(answer7.equals("1")) {
                                    radioQuestion7Option1.setChecked(true);
                                } else if (answer7.equals("2")) {
                                    radioQuestion7Option2.setChecked(true);

                                } else {
                                    radioQuestion7Option1.setChecked(false);
                                    radioQuestion7Option2.setChecked(false);

                                }

                                //question 8
                                if(answer8.equals("1")) {
                                    radioQuestion8Option1.setChecked(true);
                                } else if (answer8.equals("2")) {
                                    radioQuestion8Option2.setChecked(true);

                                } else {
                                    radioQuestion8Option1.setChecked(false);
                                    radioQuestion8Option2.setChecked(false);

                                }

                                //question 9
                                if(answer9.equals("1")) {
                                    radioQuestion9Option1.setChecked(true);
                                } else if (answer9.equals("2")) {
                                    radioQuestion9Option2.setChecked(true);

                                } else {
                                    radioQuestion9Option1.setChecked(false);
                                    radioQuestion9Option2.setChecked(false);

                                }

                                //question 10
                                if(answer10.equals("1")) {
                                    radioQuestion10Option1.setChecked(true);
                                } else if (answer10.equals("2")) {
                                    radioQuestion10Option2.setChecked(true);

                                } else {
                                    radioQuestion10Option1.setChecked(false);
                                    radioQuestion10Option2.setChecked(false);

                                }

                                //question 11
                                if(answer11.equals("1")) {
                                    radioQuestion11Option1.setChecked(true);
                                } else if (answer11.equals("2")) {
                                    radioQuestion11Option2.setChecked(true);

                                } else {
                                    radioQuestion11Option1.setChecked(false);
                                    radioQuestion11Option2.setChecked(false);

                                }

                                //question 12
                                if(answer12.equals("1")) {
                                    // Last question handled; after this block every field from
                                    // answerQuestion2 to answerQuestion12 matches what the server
                                    // returned.
                                    radioQuestion12Option1.setChecked(true);
                                } else if (answer12.equals("2")) {
                                    radioQuestion12Option2.setChecked(true);

                                } else {
                                    radioQuestion12Option1.setChecked(false);
                                    radioQuestion12Option2.setChecked(false);

                                }


                            }

                        } catch (JSONException e) {
                            // A malformed reply only prints a stack trace; the screen keeps
                            // whatever state it had, with no message for the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Timeouts and HTTP errors land here and nothing is done, so the form stays as it was
            // before loading.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        // Volley's DefaultRetryPolicy with a 15000 ms timeout and one retry. With
        // DEFAULT_BACKOFF_MULT of 1, the retry waits 15000 + 15000 × 1 = 30000 ms, so a dead
        // server can take about 45 seconds in all before onErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the app-wide queue from AppController, not one owned by this activity.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the current value of every answer field, whether it came from a click, from
     * loadAnswers, or is still the "0" default. For example, if loadAnswers set answerQuestion4 to
     * "1" and the user then clicked question 4 option 2, "2" is sent for response_quest_4.
     */
    private void sendAnswers() {

        // Returns silently when offline; the OK listener still calls finish, so nothing is queued
        // for later.
        if (!NetworkStateChangeReceiver.isConnected)  return;

        // A different endpoint than loadAnswers uses (quiz_one_get.php), but with the same
        // response_quest_N key names, so the values read in loadAnswers and the values posted here
        // line up one to one.
        final String url = AppData.api + "quiz_one.php";

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Same stored id and same "0" fallback as in loadAnswers, so both calls address the same
        // user record.
        final String userID = sharedPref.getString(AppData.sp_user_id, "0");

        // All eleven answers always go in one request; there is no per-question update and no
        // check that a question was answered.
        Map<String,String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", userID);
        jsonParams.put("response_quest_2", answerQuestion2);
        jsonParams.put("response_quest_3", answerQuestion3);
        jsonParams.put("response_quest_4", answerQuestion4);
        jsonParams.put("response_quest_5", answerQuestion5);
        jsonParams.put("response_quest_6", answerQuestion6);
        jsonParams.put("response_quest_7", answerQuestion7);
        jsonParams.put("response_quest_8", answerQuestion8);
        jsonParams.put("response_quest_9", answerQuestion9);
        jsonParams.put("response_quest_10", answerQuestion10);
        jsonParams.put("response_quest_11", answerQuestion11);
        jsonParams.put("response_quest_12", answerQuestion12);
        // The language and web key are sent after the answers, as in loadAnswers; a HashMap keeps
        // no order, so their place in the map makes no difference.
        jsonParams.put("lang", Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);


        // No retry policy is set here, unlike in loadAnswers, so this request keeps whatever
        // policy it gets when built.
        final CustomRequest request = new CustomRequest(Request.Method.POST, url, jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {

                            // The reply is only checked for "Error" equal to "None"; the
                            // Responsedata object is read but nothing from it changes the screen,
                            // which has normally closed by the time the reply arrives.
                            if (jsonObject.getString("Error").equals("None")) {

                                JSONObject data = jsonObject.getJSONObject("Responsedata");



                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed; the user is not told whether the
                            // answers were stored.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // Network and server failures are ignored here, so a failed submit leaves no sign on
            // screen.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        // Added to the shared app queue, which is not tied to this activity, so the request can go
        // on after finish() runs.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The system back key does the same as the toolbar back button: it closes the screen without
     * sending the answers.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
