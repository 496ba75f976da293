/*
 * Lets the user pick one of eleven religion options and sends the choice to the server. onCreate
 * receives the current value as display text under the "reli" extra and checks the radio button
 * whose label equals it. Tapping a button replaces that text with a numeric code from "0" to "10"
 * in onClick. On submit, saveReligion converts any remaining display text to its code and posts it
 * with the stored user id. On a reply whose "Error" is "None" it stores the code in AppData's user
 * data, while the activity itself finishes at once with RESULT_OK.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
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

public class ReligionActivity extends DefaultActivity implements View.OnClickListener{

    private RadioButton noResponseButton, atheistButton, spiritualButton, buddhistButton, taoistButton,
            protestantButton, hinduButton, jewishButton, catholicButton, muslimButton, otherButton;
    private RadioGroup religionGroup;
    private Button submitButton;
    /**
     * Holds either the display text passed in under "reli" or, after a button click, a code from
     * "0" to "10". saveReligion turns the display text into a code before sending.
     */
    String selectedReligion;
    /**
     * Filled in onCreate in the same order as the codes onClick assigns, so index i holds the
     * button for code i (index 0 is no response, index 10 is other). Here it serves only to check
     * the button matching the incoming text.
     */
    ArrayList<RadioButton> religionButtons=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_religion);

        // Registers the receiver inherited from DefaultActivity for "BROADCAST_NOTIFICATION"
        // intents while this screen exists.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        AppCompatTextView toolBarTitle =  findViewById(R.id.tool_bar_title);

        AppCompatImageView backButton = findViewById(R.id.backBtn);
        AppCompatImageView rightButton = findViewById(R.id.rightBtn);
        toolBarTitle.setText(getString(R.string.religion_pro2));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "reli" value is compared with button labels below and with string resources in
        // saveReligion, so it is expected to be the display text rather than a code.
        Bundle bundle=getIntent().getExtras();
        selectedReligion=bundle.getString("reli");

        submitButton=findViewById(R.id.img_ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveReligion only queues the request and returns, so RESULT_OK is set and the
                // activity closes before any server reply, and also when the device is offline.
                saveReligion();

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
        religionGroup = findViewById(R.id.radioHeight);
        noResponseButton = findViewById(R.id.radio_no_responce);
        atheistButton = findViewById(R.id.radio_atheist);
        spiritualButton = findViewById(R.id.radio_spiritual);
        buddhistButton = findViewById(R.id.radio_buddhist);
        taoistButton = findViewById(R.id.radio_taoist);
        protestantButton = findViewById(R.id.radio_protestant);
        hinduButton = findViewById(R.id.radio_hindu);
        jewishButton = findViewById(R.id.radio_jewish);
        catholicButton = findViewById(R.id.radio_catholic);
        muslimButton = findViewById(R.id.radio_muslim);
        otherButton = findViewById(R.id.radio_other);

        noResponseButton.setOnClickListener(this);
        atheistButton.setOnClickListener(this);
        spiritualButton.setOnClickListener(this);
        buddhistButton.setOnClickListener(this);
        taoistButton.setOnClickListener(this);
        protestantButton.setOnClickListener(this);
        hinduButton.setOnClickListener(this);
        jewishButton.setOnClickListener(this);
        catholicButton.setOnClickListener(this);
        muslimButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        religionButtons.add(noResponseButton);
        religionButtons.add(atheistButton);
        religionButtons.add(spiritualButton);
        religionButtons.add(buddhistButton);
        religionButtons.add(taoistButton);
        religionButtons.add(protestantButton);
        religionButtons.add(hinduButton);
        religionButtons.add(jewishButton);
        religionButtons.add(catholicButton);
        religionButtons.add(muslimButton);
        religionButtons.add(otherButton);

        // Compares label text, so if "reli" equals the atheist button's label, index 1 is checked;
        // if no label matches, no button starts checked.
        for (int i = 0; i < religionButtons.size(); i++){
            if (selectedReligion.equals(religionButtons.get(i).getText().toString())) {
                religionButtons.get(i).setChecked(true);
            }

        }


    }

    /**
     * Maps the tapped button to its code, e.g. tapping jewishButton sets "7"; the codes follow the
     * order of religionButtons.
     */
    @Override
    public void onClick(View v) {
        if (v==noResponseButton){
            selectedReligion="0";
        }else if (v==atheistButton){
            selectedReligion="1";
        }else if (v==spiritualButton){
            selectedReligion="2";
        }else if (v==buddhistButton){
            selectedReligion="3";
        }else if (v==taoistButton){
            selectedReligion="4";
        }else if (v==protestantButton){
            selectedReligion="5";
        }else if (v==hinduButton){
            selectedReligion="6";
        }else if (v==jewishButton){
            selectedReligion="7";
        }else if (v==catholicButton){
            selectedReligion="8";
        }else if (v==muslimButton){
            selectedReligion="9";
        }else if (v==otherButton){
            selectedReligion="10";
        }

    }

    /**
     * Sends selectedReligion to update_religious.php and, on success, mirrors it into AppData's
     * user data.
     */
    private void saveReligion() {
        // When offline it returns silently: nothing is sent, selectedReligion is left unconverted
        // and the local user data is unchanged.
        if(!NetworkStateChangeReceiver.isConnected)
            return;
        String url = AppData.api +"update_religious.php";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        String user_id = preferences.getString(AppData.sp_user_id, "0");

        // The initial value is the religion's display text; map it to its code
        if (selectedReligion.equals(getString(R.string.no_response))){
            // Compares with string resources, not button labels; a value already set by onClick,
            // such as "3", matches none of them and passes through unchanged.
            selectedReligion="0";
        }else if (selectedReligion.equals(getString(R.string.atheist_rel))){
            selectedReligion="1";
        }else if (selectedReligion.equals(getString(R.string.spiritual_rel))){
            selectedReligion="2";
        }else if (selectedReligion.equals(getString(R.string.buddhist_rel))){
            selectedReligion="3";
        }else if (selectedReligion.equals(getString(R.string.taoist_rel))){
            selectedReligion="4";
        }else if (selectedReligion.equals(getString(R.string.protestant_rel))){
            selectedReligion="5";
        }else if (selectedReligion.equals(getString(R.string.hindu_rel))){
            selectedReligion="6";
        }else if (selectedReligion.equals(getString(R.string.jewish_rel))){
            selectedReligion="7";
        }else if (selectedReligion.equals(getString(R.string.catholic_rel))){
            selectedReligion="8";
        }else if (selectedReligion.equals(getString(R.string.muslim_rel))){
            selectedReligion="9";
        }else if (selectedReligion.equals(getString(R.string.other_rel))){
            selectedReligion="10";
        }

        // By now selectedReligion is normally a code; text matching no resource is sent as it is.
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", user_id);
        param.put("religious", selectedReligion);
        // The device's language code, e.g. "en" or "fr", so the server can localize its reply.
        param.put("lang", Locale.getDefault().getLanguage());
        param.put("web_key", AppData.WEB_KEY);

        // The listeners run after the reply arrives, which may be after this activity has
        // finished.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "Error" is absent; that is
                            // caught below and only printed.
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                JSONObject responsedata = response.getJSONObject("Responsedata");
                                // Reads selectedReligion at reply time, which still holds the code
                                // converted before sending.
                                AppData.getUserData().setReligious(selectedReligion);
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

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }
    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED, unlike the
     * submit path.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
