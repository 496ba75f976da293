/*
 * Shows six notification switches (conversations, matches, likes, glances, promotions, dates) and
 * keeps them in step with the server. onCreate opens a blocking progress dialog, starts
 * loadNotificationSettings and attaches a change listener to each switch. The load's response sets
 * the switches. Each listener turns the new state into "1" or "0", stores it in the matching
 * status field and passes it to one of six update methods. Those methods differ only in the action
 * they send to noti_config.php, and each posts the user id from shared preferences, the flag, the
 * device language and AppData.WEB_KEY. No request is made while
 * NetworkStateChangeReceiver.isConnected is false.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingActivity extends DefaultActivity{

    /**
     * Bound in onCreate to the six swich_* views; the load response sets their checked state and
     * the user toggles them.
     */
    SwitchCompat switchConversations,switchMatches,switchLikes,switchGlances,switchPromotions,switchDates;

    /**
     * Each field holds the last flag produced for its switch, always "1" (on) or "0" (off); they
     * start at "1" and change only through the listeners in onCreate.
     */
    String conversationStatus = "1";
    String matchStatus        = "1";
    String likeStatus         = "1";
    String glanceStatus       = "1";
    String promotionStatus    = "1";
    String datingStatus       = "1";

    /**
     * Shared between onCreate, which shows it, and loadNotificationSettings, whose offline check
     * and listeners dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        // myReceiver is not declared in this class; it is registered here for the
        // "BROADCAST_NOTIFICATION" action.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        /*Toolbar*/
        AppCompatTextView toolbarTitle = findViewById(R.id.tool_bar_title);
        toolbarTitle.setText(getString(R.string.opt_notifications));
        AppCompatImageView backBtn    = findViewById(R.id.backBtn);
        AppCompatImageView right_btn    = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*Toolbar*/

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);
        // The user cannot cancel this dialog. It is dismissed by the response and error listeners
        // in loadNotificationSettings, or there at once while offline.
        progressDialog.show();

        // These ids must exist in activity_notification_setting, since findViewById returns null
        // for a missing id and the setOnCheckedChangeListener calls below would then throw a
        // NullPointerException.
        switchConversations = findViewById(R.id.swich_conversations);
        switchMatches       = findViewById(R.id.swich_matchs);
        switchLikes         = findViewById(R.id.swich_like);
        switchGlances       = findViewById(R.id.swich_glances);
        switchPromotions    = findViewById(R.id.swich_promotions);
        switchDates         = findViewById(R.id.swich_dates);

        // The request is only queued here; the switches are set later, when its response arrives.
        loadNotificationSettings();

        // Conversations switch: sent as action EDT_MESSAGES and loaded from the "conversation"
        // key. For example, turning it off stores "0" in conversationStatus and posts status "0".
        // Like the other five, this listener fires on every state change, whether from a tap or
        // from setChecked in the load response.
        switchConversations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    conversationStatus = "1";
                }else {
                    conversationStatus = "0";
                }
                updateConversationStatus(conversationStatus);
            }
        });
        // Matches switch: sent as action EDT_MATCHED and loaded from the "matches" key.
        switchMatches.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    matchStatus = "1";
                }else {
                    matchStatus = "0";
                }
                updateMatchStatus(matchStatus);
            }
        });
        // Likes switch: sent as action EDT_LIKES and loaded from the "likes" key.
        switchLikes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    likeStatus = "1";
                }else {
                    likeStatus = "0";
                }
                updateLikeStatus(likeStatus);
            }
        });
        // Glances switch: sent as action EDT_GLANCES and loaded from the "glances" key.
        switchGlances.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    glanceStatus = "1";
                }else {
                    glanceStatus = "0";
                }
                updateGlanceStatus(glanceStatus);
            }
        });
        // Promotions switch: sent as action EDT_OFFER and loaded from the "offer" key.
        switchPromotions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    promotionStatus = "1";
                }else {
                    promotionStatus = "0";
                }
                updatePromotionStatus(promotionStatus);
            }
        });
        // Dates switch: sent as action EDT_DATING and loaded from the "dating" key.
        switchDates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    datingStatus = "1";
                }else {
                    datingStatus = "0";
                }
                updateDatingStatus(datingStatus);
            }
        });


        /*Huawei*/
        new GeneralFunctions(this).ifHuaweiAlert();
        /*Huawei*/

    }

    /**
     * Fetches the stored notification flags from notification_get.php and sets the six switches
     * from them.
     */
    private void loadNotificationSettings(){

        // While offline, the dialog is dismissed at once and no request is made, so the switches
        // keep the checked states from the layout.
        if (!NetworkStateChangeReceiver.isConnected){
            progressDialog.dismiss();
            return;
        }

        // AppData.api is the base address that the script name is appended to.
        String api      = AppData.api + "notification_get.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // With no stored user id, the request carries "0".
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        // Sends the language code of the device's default locale, for example "fr" for a French
        // locale.
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        // CustomRequest posts jsonParams to api; the listener receives the result as an Object,
        // which onResponse casts to JSONObject.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            // Expects an object whose "Error" is "None" and whose "Responsedata" holds the six
            // flags; the dialog is dismissed on success, on a server error and on a JSON failure
            // alike.
            public void parseResponse(JSONObject response){

                try {
                    // Any other Error value leaves every switch untouched and only dismisses the
                    // dialog.
                    if (response.getString("Error").equals("None")) {

                        JSONObject obj = response.getJSONObject("Responsedata");

                        // getString throws JSONException when a key is missing. Because all six
                        // values are read before any switch is set, one absent key leaves every
                        // switch unchanged, and the catch below logs the error and dismisses the
                        // dialog.
                        String conversation   = obj.getString("conversation");
                        String match          = obj.getString("matches");
                        String like           = obj.getString("likes");
                        String glances        = obj.getString("glances");
                        String promotions     = obj.getString("offer");
                        String dates          = obj.getString("dating");

                        // Only the exact string "1" checks a switch; "0", "true" or an empty value
                        // unchecks it. setChecked notifies any listener already attached when it
                        // changes the state, and that listener posts the flag through its update
                        // method.
                        if (conversation.equals("1")){
                            switchConversations.setChecked(true);
                        }else {
                            switchConversations.setChecked(false);
                        }
                        if (match.equals("1")){
                            switchMatches.setChecked(true);
                        }else {
                            switchMatches.setChecked(false);
                        }
                        if (like.equals("1")){
                            switchLikes.setChecked(true);
                        }else {
                            switchLikes.setChecked(false);
                        }
                        if (glances.equals("1")){
                            switchGlances.setChecked(true);
                        }else {
                            switchGlances.setChecked(false);
                        }
                        if (promotions.equals("1")){
                            switchPromotions.setChecked(true);
                        }else {
                            switchPromotions.setChecked(false);
                        }
                        if (dates.equals("1")){
                            switchDates.setChecked(true);
                        }else {
                            switchDates.setChecked(false);
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout dismisses the dialog and leaves the switches as
                // they are.
                progressDialog.dismiss();
            }

        });

        // Each attempt gets a 15000 ms initial timeout, with Volley's default retry count and
        // backoff multiplier; all six update requests use the same policy.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Posts the conversations flag with action EDT_MESSAGES; messages is "1" or "0" as the
     * listener set it. Neither the response nor the error path changes any state, so the switch
     * keeps the user's choice whatever the server returns.
     */
    private void updateConversationStatus(String messages){

        // While offline, the change is neither sent nor queued for later, while the switch and
        // conversationStatus keep the new value.
        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        // All six update methods post to this one script and tell the settings apart by the action
        // parameter.
        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        // status carries the new flag, "1" or "0".
        jsonParams.put("status", messages);
        jsonParams.put("action", "EDT_MESSAGES");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    // Only a missing Error key has any effect here: the resulting JSONException is
                    // logged.
                    response.getString("Error").equals("None");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            // Request failures are not shown to the user.
            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the same request as updateConversationStatus, but with action EDT_MATCHED; matched is
     * the flag from the matches listener.
     */
    private void updateMatchStatus(String matched){

        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        jsonParams.put("status", matched);
        jsonParams.put("action", "EDT_MATCHED");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    // Responsedata is read but not used; if Error is "None" and Responsedata is
                    // absent, the exception is only logged.
                    if (response.getString("Error").equals("None")) {
                        response.getJSONObject("Responsedata");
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

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the same request with action EDT_LIKES for the likes switch.
     */
    private void updateLikeStatus(String liked){

        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        jsonParams.put("status", liked);
        jsonParams.put("action", "EDT_LIKES");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    if (response.getString("Error").equals("None")) {
                        response.getJSONObject("Responsedata");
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

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the same request with action EDT_GLANCES for the glances switch.
     */
    private void updateGlanceStatus(String glance){

        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        jsonParams.put("status", glance);
        jsonParams.put("action", "EDT_GLANCES");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    if (response.getString("Error").equals("None")) {
                        response.getJSONObject("Responsedata");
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

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the same request with action EDT_OFFER for the promotions switch.
     */
    private void updatePromotionStatus(String offer){

        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        jsonParams.put("status", offer);
        jsonParams.put("action", "EDT_OFFER");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    if (response.getString("Error").equals("None")) {
                        response.getJSONObject("Responsedata");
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

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Builds the same request with action EDT_DATING for the dates switch.
     */
    private void updateDatingStatus(String dating){

        if (!NetworkStateChangeReceiver.isConnected){
            return;
        }

        String api      = AppData.api + "noti_config.php";
        SharedPreferences user_sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String user_id  = user_sp.getString(AppData.sp_user_id, "0");

        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("user_id",user_id);
        jsonParams.put("status", dating);
        jsonParams.put("action", "EDT_DATING");
        jsonParams.put("lang",  Locale.getDefault().getLanguage());
        jsonParams.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, api, jsonParams, new Response.Listener() {

            @Override
            public void onResponse(Object response) {

                parseResponse((JSONObject) response);

            }

            public void parseResponse(JSONObject response){

                try {
                    if (response.getString("Error").equals("None")) {
                        response.getJSONObject("Responsedata");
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

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Keeps the default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
