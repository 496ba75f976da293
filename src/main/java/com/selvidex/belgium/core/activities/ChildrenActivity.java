/*
 * Lets the user choose one of four answers about children and saves it to update_children.php. The
 * caller passes the current answer as its displayed label in the "child" extra, and onCreate
 * checks the radio button whose text equals it. Tapping a radio button replaces selectedChild with
 * a code from "0" to "3". Pressing OK queues the save, sets RESULT_OK and finishes without waiting
 * for the reply. Because selectedChild may hold either a label or a code, saveChildren maps a
 * label to its code before sending.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenActivity extends DefaultActivity implements View.OnClickListener{

    private RadioGroup radioGroup;
    private RadioButton radioNoResponse, radioNoChild, radioChildrenAtHome, radioChildrenAway;
    private Button okButton;
    /**
     * Holds the label from the intent until a radio button is tapped, then a code from "0" to "3".
     * saveChildren may turn a label into a code, and the success callback stores the result in the
     * user data.
     */
    String selectedChild;
    /**
     * Filled in the same order as the codes 0 to 3, though the loop in onCreate matches buttons by
     * their text only.
     */
    ArrayList<RadioButton> radioButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, and a missing "child" key gives
        // null. The equals call in the loop below therefore needs the caller to always supply this
        // extra.
        selectedChild = extras.getString("child");

        setupViews();
        // The buttons are added after setupViews assigns them. Adding them earlier would store
        // nulls.
        radioButtons.add(radioNoResponse);
        radioButtons.add(radioNoChild);
        radioButtons.add(radioChildrenAtHome);
        radioButtons.add(radioChildrenAway);

        // Checks the button whose text equals the label. If none matches, no button is checked and
        // selectedChild keeps the label until a tap.
        for (int i=0; i<radioButtons.size(); i++){
            if(selectedChild.equals(radioButtons.get(i).getText().toString())){
                radioButtons.get(i).setChecked(true);
            }
        }

    }


    private void setupViews() {

        AppCompatTextView titleTV = findViewById(R.id.tool_bar_title);

        String title = getString(R.string.children2);
        titleTV.setText(title);

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioGroup = findViewById(R.id.radiochidren);
        radioNoResponse = findViewById(R.id.radio_no_responce);
        radioNoChild = findViewById(R.id.radio_no_child);
        radioChildrenAtHome = findViewById(R.id.radio_average);
        radioChildrenAway = findViewById(R.id.radio_athletic);

        okButton = findViewById(R.id.img_ok);

        okButton.setOnClickListener(this);

        radioNoResponse.setOnClickListener(this);
        radioNoChild.setOnClickListener(this);
        radioChildrenAtHome.setOnClickListener(this);
        radioChildrenAway.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // saveChildren only queues the request, so RESULT_OK is set and the screen closes before
        // the server replies. The result does not tell the caller whether the save succeeded.
        if (v == okButton) {

            saveChildren();
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

        }else if(v == radioNoResponse){

            // Each tap stores the code directly. The label mapping in saveChildren matters only
            // when OK is pressed with the value that came from the intent.
            selectedChild = "0";
        }else if(v == radioNoChild){

            selectedChild = "1";
        }else if(v == radioChildrenAtHome){

            selectedChild = "2";
        }else if(v == radioChildrenAway){

            selectedChild = "3";
        }
    }


    private void saveChildren() {

        // While offline nothing is sent, yet onClick still sets RESULT_OK and closes the screen.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "update_children.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        final String userId = sharedPreferences.getString(AppData.sp_user_id, "0");


        // Turn a displayed label into the code the server expects
        if(selectedChild.equals(getString(R.string.no_response))){
            selectedChild = "0";
        } else if(selectedChild.equals(getString(R.string.no_children))){
            selectedChild = "1";
        } else if(selectedChild.equals(getString(R.string.living_at_home))){
            selectedChild = "2";
        } else if(selectedChild.equals(getString(R.string.do_noy_life))){
            selectedChild = "3";
        }


        // A value that matched none of the four labels is sent unchanged, which covers codes set
        // by a tap. For example, the living_at_home label becomes "2", and a tapped "3" stays "3".
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("children", selectedChild);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((JSONObject) response);
                    }

                    public void parseResponse(JSONObject response) {

                        try {
                            // Responsedata must be a JSON object, or getJSONObject throws and the
                            // local record is not updated. On success, the user data receives the
                            // same value that was sent.
                            if (response.getString("Error").equals("None")) {

                                JSONObject profileObject = response.getJSONObject("Responsedata");

                                AppData.getUserData().setChildren(selectedChild);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // No retry policy is set, so Volley's default applies.
        AppController.getInstance().addToRequestQueue(request);
    }



    /**
     * Back closes the screen without saving and without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
