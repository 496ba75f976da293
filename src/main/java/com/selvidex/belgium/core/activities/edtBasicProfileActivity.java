/*
 * Lets the user edit height, weight and relationship status and pushes each one to the server.
 * onCreate reads the starting values from the intent extras, seeds two sliders and four radio
 * buttons, and wires listeners that keep the height, weight and relationship fields current as the
 * user edits. Only the OK button sends anything: it calls the three update methods, each of which
 * posts one field with the stored user id to its own endpoint, and then closes the screen. The
 * back arrow and the system back key close the screen without sending, so any edits are dropped.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class edtBasicProfileActivity extends DefaultActivity implements View.OnClickListener{


    TextView heightAnswer;
    TextView weightAnswer;

    private RadioButton single_radio, in_rel_radio, married_radio, comp_radio;

    /**
     * Current values held as strings. Height and weight hold slider numbers such as "175".
     * Relationship starts as the label text from the caller and becomes a code from "1" to "4"
     * once a radio button is clicked or updateRelationship maps it.
     */
    String height, weight, relationship;



    /**
     * Holds the four radio buttons in the order single, in a relationship, married, complicated,
     * so onCreate can check the one whose text equals the incoming relationship label.
     */
    ArrayList<RadioButton> radioButtons = new ArrayList<>();



    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_basic_profile);


        // Registers the myReceiver inherited from DefaultActivity for the "BROADCAST_NOTIFICATION"
        // action while this screen is alive.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        //------------- Tool Bar ---------------
        AppCompatTextView toolBarTitle = findViewById( R.id.tool_bar_title );
        toolBarTitle.setText( getString(R.string.basic_profile) );
        AppCompatImageView backBtn = findViewById( R.id.backBtn );
        AppCompatImageView rightBtn = findViewById( R.id.rightBtn );
        backBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        } );


        Button ok = findViewById(R.id.img_ok);
        MultiSlider simpleSeek_height = findViewById(R.id.range_slider_height);
        MultiSlider simpleSeek_weight = findViewById(R.id.range_slider_weight);
        single_radio = findViewById(R.id.radio_single);
        in_rel_radio = findViewById(R.id.radio_in_rel);
        married_radio = findViewById(R.id.radio_married);
        comp_radio = findViewById(R.id.radio_it_comp);

        heightAnswer = findViewById(R.id.anwer_height);
        weightAnswer = findViewById(R.id.anwer_weight);


        //---------------- Click on the done icon -----------
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each update queues its request on the app-wide queue and returns at once, so
                // finish() runs without waiting for any reply. When offline, all three return
                // early and nothing is sent.
                updateAppearanceWeight();
                updateAppearanceHeight();
                updateRelationship();
                finish();
            }
        });

        //get the params sent by the caller
        Bundle params = getIntent().getExtras();
        // The caller must supply extras with "height", "body" and "relation". Weight arrives under
        // "body". The relation value must be non-null because it is compared with each radio label
        // below.
        height = params.getString("height");
        weight = params.getString("body");
        relationship = params.getString("relation");

        try
        {
            // Height and weight arrive as numeric strings. A missing or non-numeric value makes
            // Integer.valueOf throw; the exception is swallowed and the slider keeps its layout
            // default.
            simpleSeek_height.getThumb(0).setValue(Integer.valueOf(height));
        }
        catch( Exception e )
        {
        }

        try
        {
            simpleSeek_weight.getThumb(0).setValue(Integer.valueOf(weight));
        }
        catch( Exception e )
        {
        }
        // The listeners are attached after the initial setValue calls, so seeding does not fire
        // them; that is why the labels are set by hand further down. Dragging to 175 sets height
        // to "175" and the label to "~ 175 cm".
        simpleSeek_height.setOnThumbValueChangeListener( new MultiSlider.OnThumbValueChangeListener()
        {
            @Override
            public void onValueChanged( MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int progress )
            {
                height = String.valueOf(progress);
                heightAnswer.setText("~ " + height + " cm");
            }
        } );

        simpleSeek_weight.setOnThumbValueChangeListener( new MultiSlider.OnThumbValueChangeListener()
        {
            @Override
            public void onValueChanged( MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int progress )
            {
                weight = String.valueOf(progress);
                weightAnswer.setText("~ " + weight + " kg");
            }
        } );


        // Shows the incoming values, since the slider listeners did not see them.
        heightAnswer.setText("~ " + height + " cm");
        weightAnswer.setText("~ " + weight + " kg");

        single_radio.setOnClickListener(this);
        in_rel_radio.setOnClickListener(this);
        married_radio.setOnClickListener(this);
        comp_radio.setOnClickListener(this);

        radioButtons.add(single_radio);
        radioButtons.add(in_rel_radio);
        radioButtons.add(married_radio);
        radioButtons.add(comp_radio);


        // Checks every button whose text exactly equals the relationship string. A value that
        // matches no label leaves all four buttons unchecked.
        for(int i = 0; i < radioButtons.size(); i++){
            if(relationship.equals(radioButtons.get(i).getText().toString()))
                radioButtons.get(i).setChecked(true);
        }

        //------------------------------------------------------



    }


    /** network call to update the relationship  **/
    private void updateRelationship(){

        // NetworkStateChangeReceiver.isConnected is a static flag; when it is false, the update is
        // skipped with no message to the user.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "update_relationship.php";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        String user_id = sp.getString(AppData.sp_user_id, "0");

        // Turns a label into its numeric code, e.g. the married label becomes "3". A value that
        // onClick has already set to a code matches none of the labels and is sent unchanged, as
        // is any other unmatched text.
        if(relationship.equals(getString(R.string.single)))
            relationship = "1";
        else if(relationship.equals(getString(R.string.in_a_relation)))
            relationship = "2";
        else if(relationship.equals(getString(R.string.married)))
            relationship = "3";
        else if(relationship.equals(getString(R.string.complicated)))
            relationship = "4";


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("relationship", relationship);
        // Sends the device language code, e.g. "fr" for a French locale.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    // The server reports success with "Error" equal to "None". A body without an
                    // "Error" key raises JSONException, which is only printed.
                    String error = response.getString("Error");
                    if (error.equals("None")) {
                        JSONObject jData = response.getJSONObject("Responsedata");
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
        AppController.getInstance().addToRequestQueue(jsonRequest);

    }



    /** network call to update the height**/
    private void updateAppearanceHeight(){

        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "update_appea_height.php";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        // Sends the slider value as text, e.g. "175", or the original extra if the slider was
        // never moved.
        params.put("appea_height", height);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    String error = response.getString("Error");
                    if (error.equals("None")) {
                        JSONObject jData = response.getJSONObject("Responsedata");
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
        AppController.getInstance().addToRequestQueue(jsonRequest);


    }

    /** network call to update the weight **/
    private void updateAppearanceWeight(){

            if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String url = AppData.api + "update_appea_body.php";
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        // Weight travels under appea_body, matching the "body" extra it was read from.
        params.put("appea_body", weight);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {

                try {
                    String error = response.getString("Error");
                    if (error.equals("None")) {
                        JSONObject jData = response.getJSONObject("Responsedata");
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
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Storing the code here, rather than the label, means updateRelationship sends it as is.
     */
    @Override
    public void onClick(View view) {

        // The codes match the mapping in updateRelationship: 1 single, 2 in a relationship, 3
        // married, 4 complicated.
        if(view == single_radio){
            relationship = "1";
        }else if(view == in_rel_radio){
            relationship = "2";
        }else if(view == married_radio){
            relationship = "3";
        }else if(view == comp_radio){
            relationship = "4";
        }

    }


    /**
     * Closes without calling the update methods, so unsaved changes are discarded.
     */
    @Override
    public void onBackPressed() {

        finish();
    }
}
