/*
 * Shows ten three-option questions, numbered 2 to 11. It fills them with the answers the server
 * has stored for the current user, and it posts the chosen answers back when OK is tapped.
 * onCreate looks up the radio buttons, starts the load request, and then wires each option to
 * write its index ("1" to "3") into that question's answer field. When the load reply arrives,
 * loadAnswers copies the ten stored values into the same fields and ticks the matching buttons, so
 * the user's taps and the server reply both write the state that sendAnswers reads. Each request
 * carries the saved user id, the device language and AppData.WEB_KEY, and both are skipped while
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
 * Each question N has three radio buttons, questionNOption1Button to questionNOption3Button, and
 * one String field, answerQuestionN, holding "1", "2" or "3" for the chosen option, or whatever
 * other value the server last returned.
 */
public class QuizTwo extends DefaultActivity {

    //questions related variables
    private RadioButton question2Option1Button;
    private RadioButton question2Option2Button;
    private RadioButton question2Option3Button;

    private RadioButton question3Option1Button;
    private RadioButton question3Option2Button;
    private RadioButton question3Option3Button;

    private RadioButton question4Option1Button;
    private RadioButton question4Option2Button;
    private RadioButton question4Option3Button;

    private RadioButton question5Option1Button;
    private RadioButton question5Option2Button;
    private RadioButton question5Option3Button;

    private RadioButton question6Option1Button;
    private RadioButton question6Option2Button;
    private RadioButton question6Option3Button;

    private RadioButton question7Option1Button;
    private RadioButton question7Option2Button;
    private RadioButton question7Option3Button;

    private RadioButton question8Option1Button;
    private RadioButton question8Option2Button;
    private RadioButton question8Option3Button;

    private RadioButton question9Option1Button;
    private RadioButton question9Option2Button;
    private RadioButton question9Option3Button;

    private RadioButton question10Option1Button;
    private RadioButton question10Option2Button;
    private RadioButton question10Option3Button;

    private RadioButton question11Option1Button;
    private RadioButton question11Option2Button;
    private RadioButton question11Option3Button;

    /**
     * The OK button is the only path that sends answers. The toolbar back arrow and the back key
     * both close the screen without posting.
     */
    private Button okButton;

    //Main variables
    String answerQuestion2 = "0";
    /**
     * Together with answerQuestion2 above, these ten fields start at "0" and are what sendAnswers
     * posts. If the screen opens offline and the user taps nothing, OK sends "0" for every
     * question.
     */
    String answerQuestion3 = "0";
    String answerQuestion4 = "0";
    String answerQuestion5 = "0";
    String answerQuestion6 = "0";
    String answerQuestion7 = "0";
    String answerQuestion8 = "0";
    String answerQuestion9 = "0";
    String answerQuestion10 = "0";
    String answerQuestion11 = "0";

    /**
     * The order of steps matters: the layout is set, the views are looked up, the load request is
     * queued, and only then are the click listeners attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, otherwise every lookup below
        // returns null and the first setText or setOnClickListener throws.
        setContentView(R.layout.activity_second_quiz);

        // From here on, intents whose action is "BROADCAST_NOTIFICATION" are handed to myReceiver.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView title = findViewById(R.id.tool_bar_title);
        title.setText(getString(R.string.quiz_title));

        AppCompatImageView leftButton = findViewById(R.id.backBtn);
        AppCompatImageView rightButton = findViewById(R.id.rightBtn);

        // The back arrow only closes the screen. Any options tapped since the screen opened are
        // dropped, because nothing is sent on this path.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuizTwo.this.finish();
            }
        });

        okButton = findViewById(R.id.img_ok);
        // The handler calls sendAnswers and then finishes at once without waiting for a reply.
        // Offline, sendAnswers returns immediately, so the screen closes and nothing is saved.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAnswers();
                QuizTwo.this.finish();
            }
        });

        // The resource ids follow radio_question_<question>_<option>, so question 7, option 3 maps
        // to radio_question_7_3.
        question2Option1Button = findViewById(R.id.radio_question_2_1);
        question2Option2Button = findViewById(R.id.radio_question_2_2);
        question2Option3Button = findViewById(R.id.radio_question_2_3);

        question3Option1Button = findViewById(R.id.radio_question_3_1);
        question3Option2Button = findViewById(R.id.radio_question_3_2);
        question3Option3Button = findViewById(R.id.radio_question_3_3);

        question4Option1Button = findViewById(R.id.radio_question_4_1);
        question4Option2Button = findViewById(R.id.radio_question_4_2);
        question4Option3Button = findViewById(R.id.radio_question_4_3);

        question5Option1Button = findViewById(R.id.radio_question_5_1);
        question5Option2Button = findViewById(R.id.radio_question_5_2);
        question5Option3Button = findViewById(R.id.radio_question_5_3);

        question6Option1Button = findViewById(R.id.radio_question_6_1);
        question6Option2Button = findViewById(R.id.radio_question_6_2);
        question6Option3Button = findViewById(R.id.radio_question_6_3);

        question7Option1Button = findViewById(R.id.radio_question_7_1);
        question7Option2Button = findViewById(R.id.radio_question_7_2);
        question7Option3Button = findViewById(R.id.radio_question_7_3);

        question8Option1Button = findViewById(R.id.radio_question_8_1);
        question8Option2Button = findViewById(R.id.radio_question_8_2);
        question8Option3Button = findViewById(R.id.radio_question_8_3);

        question9Option1Button = findViewById(R.id.radio_question_9_1);
        question9Option2Button = findViewById(R.id.radio_question_9_2);
        question9Option3Button = findViewById(R.id.radio_question_9_3);

        question10Option1Button = findViewById(R.id.radio_question_10_1);
        question10Option2Button = findViewById(R.id.radio_question_10_2);
        question10Option3Button = findViewById(R.id.radio_question_10_3);

        question11Option1Button = findViewById(R.id.radio_question_11_1);
        question11Option2Button = findViewById(R.id.radio_question_11_2);
        question11Option3Button = findViewById(R.id.radio_question_11_3);

        // This must come after all thirty radio buttons are looked up, because the response
        // callback checks them. It also copies the loaded answers into the answer fields.
        loadAnswers();

        // Each option writes its own index into the answer field. These are the same "1" to "3"
        // codes the server returns and that sendAnswers posts. setChecked() does not fire an
        // OnClickListener, so the loaded answers are copied into the fields in loadAnswers.
        question2Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion2 = "1"; }
        });
        question2Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion2 = "2"; }
        });
        question2Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion2 = "3"; }
        });

        // Question 3 follows the same pattern. A later tap on another option overwrites the field,
        // so answerQuestion3 always holds the last option tapped.
        question3Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion3 = "1"; }
        });
        question3Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion3 = "2"; }
        });
        question3Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion3 = "3"; }
        });

        question4Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion4 = "1"; }
        });
        question4Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion4 = "2"; }
        });
        question4Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion4 = "3"; }
        });

        question5Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion5 = "1"; }
        });
        question5Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion5 = "2"; }
        });
        question5Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion5 = "3"; }
        });

        // Question 6 follows the same pattern. The listener only writes the field and does not
        // touch the other two buttons, so any unchecking of siblings depends on how the layout
        // groups these buttons.
        question6Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion6 = "1"; }
        });
        question6Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion6 = "2"; }
        });
        question6Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion6 = "3"; }
        });

        question7Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion7 = "1"; }
        });
        question7Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion7 = "2"; }
        });
        question7Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion7 = "3"; }
        });

        question8Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion8 = "1"; }
        });
        question8Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion8 = "2"; }
        });
        question8Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion8 = "3"; }
        });

        question9Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion9 = "1"; }
        });
        question9Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion9 = "2"; }
        });
        question9Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion9 = "3"; }
        });

        question10Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion10 = "1"; }
        });
        question10Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion10 = "2"; }
        });
        question10Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion10 = "3"; }
        });

        // Question 11 is the last one wired. Nothing is posted from these listeners; the values
        // wait in the fields until OK calls sendAnswers.
        question11Option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion11 = "1"; }
        });
        question11Option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion11 = "2"; }
        });
        question11Option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { answerQuestion11 = "3"; }
        });
    }

    /**
     * Asks the server for the answers stored for this user, ticks the matching radio buttons and
     * keeps them in the answer fields. It sends nothing.
     */
    private void loadAnswers() {
        // Offline, the method returns before building a request. The buttons stay unchecked and
        // the fields keep "0", and a later reconnect does not retry the load.
        if (!NetworkStateChangeReceiver.isConnected) {
            //No Network
            return;
        }

        // The load endpoint, quiz_two_get.php, is different from the save endpoint used in
        // sendAnswers. Both are built on the same AppData.api base.
        String url = AppData.api + "quiz_two_get.php";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // If no user id has been saved, "0" is sent as the user id.
        String userID = sp.getString(AppData.sp_user_id, "0");
        Map<String, String> postParam = new HashMap<>();

        postParam.put("user_id", userID);
        // This is the device's language code from the default locale, for example "fr" on a
        // French-language device.
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        // The request posts the three parameters. A parsed JSON reply reaches onResponse, and a
        // network or server failure reaches the empty error listener, which leaves the screen as
        // it is.
        CustomRequest postReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the reply has no "Error" key, getString throws. The catch below
                            // then runs, and no field or button changes.
                            String error = response.getString("Error");
                            // Any value other than "None" leaves the fields at "0" (or at whatever
                            // the user has tapped) and the buttons unchanged.
                            if (error.equals("None")) {

                                // The reply arrives after onCreate has attached the listeners, so
                                // the user may already have tapped an option. The assignments
                                // below replace such a tap with the stored value, and the buttons
                                // are re-ticked to match.
                                JSONObject responseData = response.getJSONObject("Responsedata");
                                // All ten values are read before any field is assigned. If, say,
                                // "response_quest_7" is missing, getString throws here, so either
                                // all ten fields are updated or none are.
                                String response2 = responseData.getString("response_quest_2");
                                String response3 = responseData.getString("response_quest_3");
                                String response4 = responseData.getString("response_quest_4");
                                String response5 = responseData.getString("response_quest_5");
                                String response6 = responseData.getString("response_quest_6");
                                String response7 = responseData.getString("response_quest_7");
                                String response8 = responseData.getString("response_quest_8");
                                String response9 = responseData.getString("response_quest_9");
                                String response10 = responseData.getString("response_quest_10");
                                String response11 = responseData.getString("response_quest_11");
                                // The loaded answers are what OK sends for the questions left untouched.
                                answerQuestion2 = response2; answerQuestion3 = response3; answerQuestion4 = response4;
                                answerQuestion5 = response5; answerQuestion6 = response6; answerQuestion7 = response7;
                                answerQuestion8 = response8; answerQuestion9 = response9; answerQuestion10 = response10;
                                answerQuestion11 = response11;

                                // Each question maps its stored value to its buttons. For example,
                                // "2" ticks option 2. Any other value, such as "0" or "", unchecks
                                // all three, while the field keeps that value, so OK would post it
                                // back unchanged unless the user taps an option.
                                if (response2.equals("1")) {
                                    question2Option1Button.setChecked(true);
                                } else if (response2.equals("2")) {
                                    question2Option2Button.setChecked(true);
                                } else if (response2.equals("3")) {
                                    question2Option3Button.setChecked(true);
                                } else {
                                    question2Option1Button.setChecked(false);
                                    question2Option2Button.setChecked(false);
                                    question2Option3Button.setChecked(false);
                                }

                                // Question 3 uses the same mapping. setChecked does not fire the
                                // OnClickListeners set in onCreate, which is why the fields were
                                // assigned directly above.
                                if (response3.equals("1")) {
                                    question3Option1Button.setChecked(true);
                                } else if (response3.equals("2")) {
                                    question3Option2Button.setChecked(true);
                                } else if (response3.equals("3")) {
                                    question3Option3Button.setChecked(true);
                                } else {
                                    question3Option1Button.setChecked(false);
                                    question3Option2Button.setChecked(false);
                                    question3Option3Button.setChecked(false);
                                }

                                if (response4.equals("1")) {
                                    question4Option1Button.setChecked(true);
                                } else if (response4.equals("2")) {
                                    question4Option2Button.setChecked(true);
                                } else if (response4.equals("3")) {
                                    question4Option3Button.setChecked(true);
                                } else {
                                    question4Option1Button.setChecked(false);
                                    question4Option2Button.setChecked(false);
                                    question4Option3Button.setChecked(false);
                                }

                                if (response5.equals("1")) {
                                    question5Option1Button.setChecked(true);
                                } else if (response5.equals("2")) {
                                    question5Option2Button.setChecked(true);
                                } else if (response5.equals("3")) {
                                    question5Option3Button.setChecked(true);
                                } else {
                                    question5Option1Button.setChecked(false);
                                    question5Option2Button.setChecked(false);
                                    question5Option3Button.setChecked(false);
                                }

                                if (response6.equals("1")) {
                                    question6Option1Button.setChecked(true);
                                } else if (response6.equals("2")) {
                                    question6Option2Button.setChecked(true);
                                } else if (response6.equals("3")) {
                                    question6Option3Button.setChecked(true);
                                } else {
                                    question6Option1Button.setChecked(false);
                                    question6Option2Button.setChecked(false);
                                    question6Option3Button.setChecked(false);
                                }

                                if (response7.equals("1")) {
                                    question7Option1Button.setChecked(true);
                                } else if (response7.equals("2")) {
                                    question7Option2Button.setChecked(true);
                                } else if (response7.equals("3")) {
                                    question7Option3Button.setChecked(true);
                                } else {
                                    question7Option1Button.setChecked(false);
                                    question7Option2Button.setChecked(false);
                                    question7Option3Button.setChecked(false);
                                }

                                // Question 8 uses the same mapping. Only the button named by the
                                // value is ticked; the other two are not touched in the matching
                                // branches.
                                if (response8.equals("1")) {
                                    question8Option1Button.setChecked(true);
                                } else if (response8.equals("2")) {
                                    question8Option2Button.setChecked(true);
                                } else if (response8.equals("3")) {
                                    question8Option3Button.setChecked(true);
                                } else {
                                    question8Option1Button.setChecked(false);
                                    question8Option2Button.setChecked(false);
                                    question8Option3Button.setChecked(false);
                                }

                                if (response9.equals("1")) {
                                    question9Option1Button.setChecked(true);
                                } else if (response9.equals("2")) {
                                    question9Option2Button.setChecked(true);
                                } else if (response9.equals("3")) {
                                    question9Option3Button.setChecked(true);
                                } else {
                                    question9Option1Button.setChecked(false);
                                    question9Option2Button.setChecked(false);
                                    question9Option3Button.setChecked(false);
                                }

                                if (response10.equals("1")) {
                                    question10Option1Button.setChecked(true);
                                } else if (response10.equals("2")) {
                                    question10Option2Button.setChecked(true);
                                } else if (response10.equals("3")) {
                                    question10Option3Button.setChecked(true);
                                } else {
                                    question10Option1Button.setChecked(false);
                                    question10Option2Button.setChecked(false);
                                    question10Option3Button.setChecked(false);
                                }

                                // Question 11 is the last mapping. After it, the screen and the
                                // ten fields agree with the server's stored answers.
                                if (response11.equals("1")) {
                                    question11Option1Button.setChecked(true);
                                } else if (response11.equals("2")) {
                                    question11Option2Button.setChecked(true);
                                } else if (response11.equals("3")) {
                                    question11Option3Button.setChecked(true);
                                } else {
                                    question11Option1Button.setChecked(false);
                                    question11Option2Button.setChecked(false);
                                    question11Option3Button.setChecked(false);
                                }

                            }
                        } catch (JSONException e) {
                            // If a key is missing, the exception is printed and the reply is
                            // otherwise ignored. Because of the read order above, this never
                            // leaves the fields half updated.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Each attempt waits up to 15000 ms. The retry count and backoff are Volley's
        // DefaultRetryPolicy defaults.
        postReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is handed off and the method returns before any reply arrives, so onCreate
        // goes on to attach the click listeners straight away.
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * Posts the user id, the ten current answer fields, the language and AppData.WEB_KEY to
     * quiz_two.php. It is called only from the OK handler, right before the screen finishes.
     */
    private void sendAnswers() {
        // Offline, the method returns without posting anything, and the OK handler still closes
        // the screen.
        if (!NetworkStateChangeReceiver.isConnected) {
            //No Network
            return;
        }

        // This posts to quiz_two.php, a different endpoint from the quiz_two_get.php load in
        // loadAnswers.
        String url = AppData.api + "quiz_two.php";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // The user id is read fresh on every call, with "0" when none is saved, exactly as in
        // loadAnswers.
        String userID = sp.getString(AppData.sp_user_id, "0");
        Map<String, String> postParam = new HashMap<>();

        // The user id goes first. The answer keys below reuse the names loadAnswers reads from
        // "Responsedata".
        postParam.put("user_id", userID);
        // Each key must match the names read back in loadAnswers. If they differ, the
        // next visit cannot restore those answers.
        postParam.put("response_quest_2", answerQuestion2);
        postParam.put("response_quest_3", answerQuestion3);
        postParam.put("response_quest_4", answerQuestion4);
        postParam.put("response_quest_5", answerQuestion5);
        postParam.put("response_quest_6", answerQuestion6);
        postParam.put("response_quest_7", answerQuestion7);
        postParam.put("response_quest_8", answerQuestion8);
        postParam.put("response_quest_9", answerQuestion9);
        postParam.put("response_quest_10", answerQuestion10);
        postParam.put("response_quest_11", answerQuestion11);
        // The language and key are sent the same way as in loadAnswers, so the two requests differ
        // only in endpoint and in the ten answer values.
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        // Nothing in this reply updates the fields or the views. By the time it arrives, the OK
        // handler has already called finish.
        CustomRequest postReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                response.getJSONObject("Responsedata");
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
        // No retry policy is set here, so the request keeps the one it was built with, unlike the
        // 15000 ms timeout set in loadAnswers.
        AppController.getInstance().addToRequestQueue(postReq);
    }

    /**
     * The back key closes the screen like the toolbar back arrow, so leaving this way never calls
     * sendAnswers.
     */
    @Override
    public void onBackPressed() {
        // The screen simply finishes; the answer fields are not saved anywhere on this path.
        this.finish();
    }
}
