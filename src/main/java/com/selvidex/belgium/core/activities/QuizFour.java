/*
 * Shows a quiz screen of seven radio-button questions, numbered 2 to 8, fills it from the server,
 * and posts the answers back when OK is tapped. onCreate binds every option and then calls
 * loadAnswers, which POSTs the user id and language and, when the reply's "Error" is "None",
 * copies each response_quest_N string into the matching answer field and checks the matching
 * button. Each option's click listener then overwrites its question's field with that option's
 * position as a string. OK calls sendAnswers, which posts all seven fields, and then closes the
 * screen. Both requests are skipped when NetworkStateChangeReceiver.isConnected is false.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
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
 * Answer state lives in plain string fields, not in the radio buttons, so what is sent is whatever
 * the last tap or the last loaded reply wrote into each field.
 */
public class QuizFour extends DefaultActivity {

    private Button okButton;

    /**
     * Questions 2, 3, 5 and 7 have three options each, and questions 4, 6 and 8 have two. Question
     * 1 has no buttons on this screen.
     */
    private RadioButton question2Option1, question2Option2, question2Option3, question3Option1, question3Option2,
            question3Option3, question4Option1, question4Option2, question5Option1, question5Option2, question5Option3,
            question6Option1, question6Option2, question7Option1, question7Option2, question7Option3, question8Option1,
            question8Option2;

    /**
     * Each field holds the position of the option tapped for that question, or the answer loaded
     * from the server, or "0" if there is neither. sendAnswers posts these strings as they are.
     */
    String answerQuestion2 = "0", answerQuestion3 = "0", answerQuestion4 = "0", answerQuestion5 = "0", answerQuestion6 = "0",
            answerQuestion7 = "0", answerQuestion8 = "0";

    /**
     * Order matters here: every view is bound, the load request is queued, and only then are the
     * click listeners attached. Because the load reply is delivered later, all listeners exist
     * before any loaded state reaches the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_four);
        // Listens for broadcasts with the "BROADCAST_NOTIFICATION" action through the myReceiver
        // instance inherited from DefaultActivity.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView headerTitle = findViewById(R.id.tool_bar_title);
        headerTitle.setText(getString(R.string.quiz_title));

        AppCompatImageView backButton = findViewById(R.id.backBtn);
        AppCompatImageView rightButton = findViewById(R.id.rightBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow closes the screen without calling sendAnswers, so taps
                // made here are not submitted.
                finish();
            }
        });

        okButton = findViewById(R.id.img_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendAnswers only queues the request, so finish runs at once without waiting for
                // the server's reply. When offline, nothing is sent and the screen still closes.
                sendAnswers();
                finish();
            }
        });

        question2Option1 = findViewById(R.id.radio_question_2_1);
        question2Option2 = findViewById(R.id.radio_question_2_2);
        question2Option3 = findViewById(R.id.radio_question_2_3);

        question3Option1 = findViewById(R.id.radio_question_3_1);
        question3Option2 = findViewById(R.id.radio_question_3_2);
        question3Option3 = findViewById(R.id.radio_question_3_3);

        question4Option1 = findViewById(R.id.radio_question_4_1);
        question4Option2 = findViewById(R.id.radio_question_4_2);

        question5Option1 = findViewById(R.id.radio_question_5_1);
        question5Option2 = findViewById(R.id.radio_question_5_2);
        question5Option3 = findViewById(R.id.radio_question_5_3);

        question6Option1 = findViewById(R.id.radio_question_6_1);
        question6Option2 = findViewById(R.id.radio_question_6_2);

        question7Option1 = findViewById(R.id.radio_question_7_1);
        question7Option2 = findViewById(R.id.radio_question_7_2);
        question7Option3 = findViewById(R.id.radio_question_7_3);

        question8Option1 = findViewById(R.id.radio_question_8_1);
        question8Option2 = findViewById(R.id.radio_question_8_2);

        // Called after every button is bound, because the response handler calls setChecked
        // through these fields. The request is asynchronous, so the listeners below are attached
        // before its reply is handled.
        loadAnswers();

        // Each listener stores the 1-based position of its option. For example, tapping the third
        // option of question 2 sets answerQuestion2 to "3", which sendAnswers posts as
        // response_quest_2. These fire on user clicks, so the setChecked calls in loadAnswers do
        // not reach them.
        question2Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion2 = "1";
            }
        });
        question2Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion2 = "2";
            }
        });
        question2Option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion2 = "3";
            }
        });
        question3Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion3 = "1";
            }
        });
        question3Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion3 = "2";
            }
        });
        question3Option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion3 = "3";
            }
        });
        // Question 4 has two options, so taps can only set its field to "1" or "2"; the same holds
        // for questions 6 and 8 below.
        question4Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion4 = "1";
            }
        });
        question4Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion4 = "2";
            }
        });
        question5Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion5 = "1";
            }
        });
        question5Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion5 = "2";
            }
        });
        question5Option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion5 = "3";
            }
        });
        question6Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion6 = "1";
            }
        });
        question6Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion6 = "2";
            }
        });
        question7Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion7 = "1";
            }
        });
        question7Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion7 = "2";
            }
        });
        question7Option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion7 = "3";
            }
        });
        question8Option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion8 = "1";
            }
        });
        question8Option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerQuestion8 = "2";
            }
        });
    }

    // Loads the user's saved answers and checks the matching radio buttons
    private void loadAnswers() {
        // Without a connection, every field stays "0" and this method checks no button.
        if (!NetworkStateChangeReceiver.isConnected) return;

        String url = AppData.api + "quiz_four_get.php";

        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // If no user id is stored, the request is still sent, with user_id "0".
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // Sends the device's default language code, for example "en" for an English locale.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // The reply is read as a JSON object with an "Error" string and, when that is "None", a
        // "Responsedata" object carrying response_quest_2 through response_quest_8.
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleQuizResponse(response);
                    }

                    public void handleQuizResponse(JSONObject response) {
                        try {
                            // If "Error" is absent, getString throws JSONException, which is
                            // caught below, and nothing is loaded.
                            String error = response.getString("Error");
                            // Any other "Error" value is ignored without notice, leaving the
                            // fields and buttons as they were.
                            if (error.equals("None")) {
                                JSONObject responseObject = response.getJSONObject("Responsedata");
                                // All seven values are read before any field is assigned. A
                                // missing key therefore throws before any assignment, leaving
                                // every field and button unchanged.
                                String response_quest_2 = responseObject.getString("response_quest_2");
                                String response_quest_3 = responseObject.getString("response_quest_3");
                                String response_quest_4 = responseObject.getString("response_quest_4");
                                String response_quest_5 = responseObject.getString("response_quest_5");
                                String response_quest_6 = responseObject.getString("response_quest_6");
                                String response_quest_7 = responseObject.getString("response_quest_7");
                                String response_quest_8 = responseObject.getString("response_quest_8");
                                // The loaded answers are what OK sends for the questions left untouched.
                                answerQuestion2 = response_quest_2; answerQuestion3 = response_quest_3;
                                answerQuestion4 = response_quest_4; answerQuestion5 = response_quest_5;
                                answerQuestion6 = response_quest_6; answerQuestion7 = response_quest_7;
                                answerQuestion8 = response_quest_8;

                                // A value outside the option range, such as "0" for an unanswered
                                // question, clears all three buttons. The field still holds that
                                // value, so OK sends it back unchanged unless the user taps an
                                // option.
                                if (response_quest_2.equals("1")) {
                                    question2Option1.setChecked(true);
                                } else if (response_quest_2.equals("2")) {
                                    question2Option2.setChecked(true);
                                } else if (response_quest_2.equals("3")) {
                                    question2Option3.setChecked(true);
                                } else {
                                    question2Option1.setChecked(false);
                                    question2Option2.setChecked(false);
                                    question2Option3.setChecked(false);
                                }

                                if (response_quest_3.equals("1")) {
                                    question3Option1.setChecked(true);
                                } else if (response_quest_3.equals("2")) {
                                    question3Option2.setChecked(true);
                                } else if (response_quest_3.equals("3")) {
                                    question3Option3.setChecked(true);
                                } else {
                                    question3Option1.setChecked(false);
                                    question3Option2.setChecked(false);
                                    question3Option3.setChecked(false);
                                }

                                // Questions 4, 6 and 8 match only "1" or "2"; any other value, "3"
                                // included, takes the clearing branch.
                                if (response_quest_4.equals("1")) {
                                    question4Option1.setChecked(true);
                                } else if (response_quest_4.equals("2")) {
                                    question4Option2.setChecked(true);
                                } else {
                                    question4Option1.setChecked(false);
                                    question4Option2.setChecked(false);
                                }

                                if (response_quest_5.equals("1")) {
                                    question5Option1.setChecked(true);
                                } else if (response_quest_5.equals("2")) {
                                    question5Option2.setChecked(true);
                                } else if (response_quest_5.equals("3")) {
                                    question5Option3.setChecked(true);
                                } else {
                                    question5Option1.setChecked(false);
                                    question5Option2.setChecked(false);
                                    question5Option3.setChecked(false);
                                }

                                if (response_quest_6.equals("1")) {
                                    question6Option1.setChecked(true);
                                } else if (response_quest_6.equals("2")) {
                                    question6Option2.setChecked(true);
                                } else {
                                    question6Option1.setChecked(false);
                                    question6Option2.setChecked(false);
                                }

                                if (response_quest_7.equals("1")) {
                                    question7Option1.setChecked(true);
                                } else if (response_quest_7.equals("2")) {
                                    question7Option2.setChecked(true);
                                } else if (response_quest_7.equals("3")) {
                                    question7Option3.setChecked(true);
                                } else {
                                    question7Option1.setChecked(false);
                                    question7Option2.setChecked(false);
                                    question7Option3.setChecked(false);
                                }

                                if (response_quest_8.equals("1")) {
                                    question8Option1.setChecked(true);
                                } else if (response_quest_8.equals("2")) {
                                    question8Option2.setChecked(true);
                                } else {
                                    question8Option1.setChecked(false);
                                    question8Option2.setChecked(false);
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, and the screen keeps whatever state
                            // it had.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are ignored. The quiz then shows nothing checked,
                    // and the fields stay "0" until tapped.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // Waits 15000 ms per attempt, longer than Volley's default timeout, and keeps the default
        // retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // Sends the selected answers to the server
    private void sendAnswers() {
        // When offline, the answers are not sent; the caller still closes the screen.
        if (!NetworkStateChangeReceiver.isConnected) return;

        String url = AppData.api + "quiz_four.php";

        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // Reads the same stored user id as loadAnswers, so the answers are saved under the id they
        // were loaded for, or under "0" if none is stored.
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // Every field is posted. A question that was never tapped and never loaded therefore goes
        // out as "0".
        params.put("response_quest_2", answerQuestion2);
        params.put("response_quest_3", answerQuestion3);
        params.put("response_quest_4", answerQuestion4);
        params.put("response_quest_5", answerQuestion5);
        params.put("response_quest_6", answerQuestion6);
        params.put("response_quest_7", answerQuestion7);
        params.put("response_quest_8", answerQuestion8);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // Unlike loadAnswers, this request sets no retry policy, so it keeps whatever policy
        // CustomRequest starts with.
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleSubmitResponse(response);
                    }

                    public void handleSubmitResponse(JSONObject response) {
                        try {
                            // A missing "Error" key is logged and otherwise ignored; nothing on
                            // screen reacts to this reply.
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
                    // Send errors are not shown to the user.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // The system back action closes the screen without calling sendAnswers, so only the OK
        // button submits taps.
        finish();
    }
}
