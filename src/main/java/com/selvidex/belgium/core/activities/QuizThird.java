/*
 * Edits a user's answers to quiz questions 2 to 9, shown as radio options, and saves them to the
 * server. onCreate finds the views, asks the server for the saved answers through loadAnswers, and
 * wires each option to set its question's answer field. Those answer fields are shared state: the
 * load reply and the option clicks both write them, and sendAnswers reads them when OK is tapped
 * before the screen closes. Both requests are skipped while NetworkStateChangeReceiver.isConnected
 * is false.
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

// Third editable quiz screen
public class QuizThird extends DefaultActivity {

	/**
	 * Tapping this sends the current answers and then closes the screen.
	 */
	private Button okButton;	
	// Question 2
	private RadioButton question2Option1, question2Option2, question2Option3;
	// Question 3
	private RadioButton question3Option1, question3Option2, question3Option3;
	// Question 4
	private RadioButton question4Option1, question4Option2, question4Option3;
	// Question 5
	private RadioButton question5Option1, question5Option2, question5Option3;
	// Question 6
	private RadioButton question6Option1, question6Option2, question6Option3;
	// Question 7
	private RadioButton question7Option1, question7Option2;
	// Question 8
	private RadioButton question8Option1, question8Option2, question8Option3;
	// Question 9
	private RadioButton question9Option1, question9Option2, question9Option3;
	
	// Answers of each question
	String answer2 = "0";
	String answer3 = "0";
	String answer4 = "0";
	String answer5 = "0";
	String answer6 = "0";
	/**
	 * Question 7 has only two options, so clicks can only set this to "1" or "2".
	 */
	String answer7 = "0";
	String answer8 = "0";
	String answer9 = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_third_quiz);
		// Registers the inherited myReceiver for "BROADCAST_NOTIFICATION" broadcasts while this
		// screen is open.
		registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
		// Set title
		AppCompatTextView toolBarTitle =
				findViewById(R.id.tool_bar_title);
		toolBarTitle.setText(getString(R.string.quiz_title));
		
		// Set back button
		AppCompatImageView backButton = findViewById(R.id.backBtn);
		AppCompatImageView rightButton = findViewById(R.id.rightBtn);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without calling sendAnswers, so choices made on this screen are not
				// saved.
				QuizThird.this.finish();
			}
		});

		// Set Ok Button
		okButton = findViewById(R.id.img_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// sendAnswers only queues the request, so finish runs at once and does not wait
				// for the server reply.
				sendAnswers();
				QuizThird.this.finish();
			}
		});
	
		// Get radioboxes
		question2Option1 = findViewById(R.id.radio_question_2_1);
		// Every radio button must be found before loadAnswers is called, because its reply
		// callback checks and clears them.
		question2Option2 = findViewById(R.id.radio_question_2_2);
		question2Option3 = findViewById(R.id.radio_question_2_3);
		
		question3Option1 = findViewById(R.id.radio_question_3_1);
		question3Option2 = findViewById(R.id.radio_question_3_2);
		question3Option3 = findViewById(R.id.radio_question_3_3);
		
		question4Option1 = findViewById(R.id.radio_question_4_1);
		question4Option2 = findViewById(R.id.radio_question_4_2);
		question4Option3 = findViewById(R.id.radio_question_4_3);
		
		question5Option1 = findViewById(R.id.radio_question_5_1);
		question5Option2 = findViewById(R.id.radio_question_5_2);
		question5Option3 = findViewById(R.id.radio_question_5_3);
		
		question6Option1 = findViewById(R.id.radio_question_6_1);
		question6Option2 = findViewById(R.id.radio_question_6_2);
		question6Option3 = findViewById(R.id.radio_question_6_3);
		
		question7Option1 = findViewById(R.id.radio_question_7_1);
		question7Option2 = findViewById(R.id.radio_question_7_2);
		
		question8Option1 = findViewById(R.id.radio_question_8_1);
		question8Option2 = findViewById(R.id.radio_question_8_2);
		question8Option3 = findViewById(R.id.radio_question_8_3);
		
		question9Option1 = findViewById(R.id.radio_question_9_1);
		question9Option2 = findViewById(R.id.radio_question_9_2);
		question9Option3 = findViewById(R.id.radio_question_9_3);
		
		// Set answers
		loadAnswers();		
		// Add listeners
		question2Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Codes "1" to "3" follow the option order and match the values read back in
				// parseResponse. A click or the loaded answers set it; a question never answered
				// is sent as "0".
				answer2 = "1";
			}
		});
		question2Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer2 = "2";
			}
		});
		question2Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer2 = "3";
			}
		});
		question3Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer3 = "1";
			}
		});
		question3Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer3 = "2";
			}
		});
		question3Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer3 = "3";
			}
		});
		question4Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer4 = "1";
			}
		});
		question4Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer4 = "2";
			}
		});
		question4Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer4 = "3";
			}
		});
		question5Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer5 = "1";
			}
		});
		question5Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer5 = "2";
			}
		});
		question5Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer5 = "3";
			}
		});
		question6Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer6 = "1";
			}
		});
		question6Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer6 = "2";
			}
		});
		question6Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer6 = "3";
			}
		});
		// With two options, question 7 uses only the codes "1" and "2".
		question7Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer7 = "1";
			}
		});
		question7Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer7 = "2";
			}
		});
		question8Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer8 = "1";
			}
		});
		question8Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer8 = "2";
			}
		});
		question8Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer8 = "3";
			}
		});
		question9Option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer9 = "1";
			}
		});
		question9Option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer9 = "2";
			}
		});
		question9Option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				answer9 = "3";
			}
		});
	}

	/*
	 * Loads the saved answers from the server and checks the matching options
	 */
	private void loadAnswers() {
		// When offline, no request is made, so all answers stay "0" and no option is checked.
		if (!NetworkStateChangeReceiver.isConnected) {
			return;
		}

		String url = AppData.api + "quiz_third_get.php";

		SharedPreferences info =
				getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
		// A user with no stored id is sent as "0".
		String user_id = info.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<String, String>();

		params.put("user_id", user_id);
		// Sends the device's language code, such as "en", with the request.
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);

		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				parseResponse(response);
			}

			public void parseResponse(JSONObject response) {
				try {
					// Only a reply whose "Error" is "None" changes anything. A missing key throws
					// JSONException, which the catch below logs.
					if (response.getString("Error").equals("None")) {
						JSONObject objMain = response.getJSONObject("Responsedata");
						// All eight keys are read before any field is assigned. If one key is
						// absent, getString throws, and none of the answers or options change.
						String question_2 = objMain.getString("response_quest_2");
						String question_3 = objMain.getString("response_quest_3");
						String question_4 = objMain.getString("response_quest_4");
						String question_5 = objMain.getString("response_quest_5");
						String question_6 = objMain.getString("response_quest_6");
						String question_7 = objMain.getString("response_quest_7");
						String question_8 = objMain.getString("response_quest_8");
						String question_9 = objMain.getString("response_quest_9");
						// The loaded answers are what OK sends for the questions left untouched.
						answer2 = question_2; answer3 = question_3; answer4 = question_4; answer5 = question_5;
						// The reply arrives asynchronously. A click made before it arrives is
						// overwritten here, both in the field and in the checked option.
						answer6 = question_6; answer7 = question_7; answer8 = question_8; answer9 = question_9;

						// Each value from "1" to "3" checks the matching option. Any other value,
						// such as "0", clears all three options, but the field still keeps that
						// value and OK sends it back unchanged.
						if (question_2.equals("1")) {
							question2Option1.setChecked(true);
						} else if (question_2.equals("2")) {
							question2Option2.setChecked(true);
						} else if (question_2.equals("3")) {
							question2Option3.setChecked(true);
						} else {
							question2Option1.setChecked(false);
							question2Option2.setChecked(false);
							question2Option3.setChecked(false);
						}
						if (question_3.equals("1")) {
							question3Option1.setChecked(true);
						} else if (question_3.equals("2")) {
							question3Option2.setChecked(true);
						} else if (question_3.equals("3")) {
							question3Option3.setChecked(true);
						} else {
							question3Option1.setChecked(false);
							question3Option2.setChecked(false);
							question3Option3.setChecked(false);
						}
						if (question_4.equals("1")) {
							question4Option1.setChecked(true);
						} else if (question_4.equals("2")) {
							question4Option2.setChecked(true);
						} else if (question_4.equals("3")) {
							question4Option3.setChecked(true);
						} else {
							question4Option1.setChecked(false);
							question4Option2.setChecked(false);
							question4Option3.setChecked(false);
						}
						if (question_5.equals("1")) {
							question5Option1.setChecked(true);
						} else if (question_5.equals("2")) {
							question5Option2.setChecked(true);
						} else if (question_5.equals("3")) {
							question5Option3.setChecked(true);
						} else {
							question5Option1.setChecked(false);
							question5Option2.setChecked(false);
							question5Option3.setChecked(false);
						}
						if (question_6.equals("1")) {
							question6Option1.setChecked(true);
						} else if (question_6.equals("2")) {
							question6Option2.setChecked(true);
						} else if (question_6.equals("3")) {
							question6Option3.setChecked(true);
						} else {
							question6Option1.setChecked(false);
							question6Option2.setChecked(false);
							question6Option3.setChecked(false);
						}
						// Question 7 has no third option, so a value of "3" clears both of its
						// options.
						if (question_7.equals("1")) {
							question7Option1.setChecked(true);
						} else if (question_7.equals("2")) {
							question7Option2.setChecked(true);
						} else {
							question7Option1.setChecked(false);
							question7Option2.setChecked(false);
						}
						if (question_8.equals("1")) {
							question8Option1.setChecked(true);
						} else if (question_8.equals("2")) {
							question8Option2.setChecked(true);
						} else if (question_8.equals("3")) {
							question8Option3.setChecked(true);
						} else {
							question8Option1.setChecked(false);
							question8Option2.setChecked(false);
							question8Option3.setChecked(false);
						}
						if (question_9.equals("1")) {
							question9Option1.setChecked(true);
						} else if (question_9.equals("2")) {
							question9Option2.setChecked(true);
						} else if (question_9.equals("3")) {
							question9Option3.setChecked(true);
						} else {
							question9Option1.setChecked(false);
							question9Option2.setChecked(false);
							question9Option3.setChecked(false);
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the screen keeps whatever state it
					// had.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network or server errors are ignored, so the screen stays unfilled and the answers
			// stay "0".
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Sets a 15000 ms timeout, one retry and a backoff multiplier of 1.0. The retry keeps the
		// same 15 s timeout, so there are at most two attempts, about 30 s in total.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/*
	 * Sends the selected answers to the server
	 */
	private void sendAnswers() {

		// When offline, nothing is sent, and the OK handler still closes the screen, so the
		// choices are lost.
		if (!NetworkStateChangeReceiver.isConnected) {
			return;
		}

		String url = AppData.api + "quiz_third.php";

		SharedPreferences info =
				getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
		// Uses the same stored user id as loadAnswers, so the answers are saved for the user they
		// were loaded for.
		String user_id = info.getString(AppData.sp_user_id, "0");

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		// Each value is the loaded answer or the option clicked on this screen; "0" is sent for a
		// question never answered.
		params.put("response_quest_2", this.answer2);
		params.put("response_quest_3", this.answer3);
		params.put("response_quest_4", this.answer4);
		params.put("response_quest_5", this.answer5);
		params.put("response_quest_6", this.answer6);
		params.put("response_quest_7", this.answer7);
		params.put("response_quest_8", this.answer8);
		params.put("response_quest_9", this.answer9);
		// Sends the language code and key as in loadAnswers.
		params.put("lang", Locale.getDefault().getLanguage());
		params.put("web_key", AppData.WEB_KEY);

		// Unlike loadAnswers, this sets no retry policy, so the request keeps whatever policy
		// CustomRequest and Volley give it.
		CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					parseResponse(response);
				}

				public void parseResponse(JSONObject response) {
					try {
						// The reply is only checked, and its "Responsedata" is fetched and
						// discarded. Nothing on screen reacts, since the activity has usually
						// already finished.
						if (response.getString("Error").equals("None")) {
							response.getJSONObject("Responsedata");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
			// A failed save is ignored, and the user is not told.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void onBackPressed() {
		// Like the toolbar back button, this closes without sending the answers.
		finish();
	}
}
