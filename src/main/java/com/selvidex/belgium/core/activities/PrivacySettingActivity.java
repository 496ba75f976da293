/*
 * Shows the user's privacy switches, fills them from the server and sends each change back.
 * onCreate finds the six switches and starts loadPrivacySettings. Listeners are attached only
 * after that response or failure, so setting the switches from server values sends no requests
 * back. Location, ads, ghost and highlight changes each post an action code to privacy_config.php,
 * while the radar switch goes through GeneralFunctions. Ghost and highlight need VIP status, or a
 * purchase dialog opens whose billing results return through the BillingProcessor callbacks, and
 * turning personalised ads on waits for the MoPub consent dialog's answer.
 */
package com.selvidex.belgium.core.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.core.misc.PaymentDialogActivity;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the checked-change listener for only the ghost and highlight switches, and as the
 * billing handler for bp; bp, personalInfoManager, consentListener and myReceiver are declared
 * outside this class.
 */
public class PrivacySettingActivity extends DefaultActivity implements CompoundButton.OnCheckedChangeListener, BillingProcessor.IBillingHandler {

    /**
     * Ghost and highlight route to onCheckedChanged below; each of the other four gets its own
     * anonymous listener in attachSwitchListeners.
     */
    SwitchCompat trackerSwitch, radarSwitch, ghostSwitch, highlightSwitch, adsOneSwitch, adsTwoSwitch;

    /**
     * Status fields hold "1" for on and "0" for off, matching the strings the server returns and
     * the status parameter sent back; each is overwritten from the switch before its request is
     * built.
     */
    String locationStatus = "1";

    String radarStatus = "1";
    String ghostStatus = "1";
    String highlightStatus = "1";
    String adsOneStatus = "1";
    String adsTwoStatus = "1";
    int pendingCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);

        // Subscribes myReceiver to intents with action BROADCAST_NOTIFICATION.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // This activity is passed as the IBillingHandler, so onProductPurchased and onBillingError
        // below receive purchase results; onActivityResult also relies on bp existing.
        bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, this);

        AppCompatTextView textTitle = findViewById(R.id.tool_bar_title);
        textTitle.setText(getString(R.string.opt_privacy));

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        trackerSwitch = findViewById(R.id.swich_tacker);
        radarSwitch = findViewById(R.id.swich_radar);
        ghostSwitch = findViewById(R.id.swich_ghost);
        highlightSwitch = findViewById(R.id.swich_highlight_profile);
        adsOneSwitch = findViewById(R.id.swich_ads_one);
        adsTwoSwitch = findViewById(R.id.swich_ads_two);
        // Must follow the findViewById calls, because the response handler sets the switches'
        // checked state and then attaches listeners to them.
        loadPrivacySettings();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Only ghost and highlight reach here. For a user whose VIP flag is not "1", the switch is
        // forced back off and a VIP purchase dialog is shown instead of sending anything.
        switch (compoundButton.getId()) {

            case R.id.swich_ghost:
                // VIP status is read from AppData at each toggle rather than cached when the
                // screen opens.
                if (AppData.getUserData().getVip().equals("1")) {
                    if (b) {
                        ghostStatus = "1";
                    } else {
                        ghostStatus = "0";
                    }
                    // Sends the new value; nothing is reverted on the switch if the request fails
                    // or the device is offline.
                    updateGhostMode(ghostStatus);
                }else{
                    ghostSwitch.setChecked(false);
                    PaymentDialogActivity paymentActivity = new PaymentDialogActivity(PrivacySettingActivity.this, PrivacySettingActivity.this);
                    paymentActivity.showPurchaseVIPDialog();
                }
                break;

            case R.id.swich_highlight_profile:
                if (AppData.getUserData().getVip().equals("1")) {
                    if (b) {
                        highlightStatus = "1";
                    } else {
                        highlightStatus = "0";
                    }
                    updateHighProfile(highlightStatus);
                }else{
                    highlightSwitch.setChecked(false);
                    PaymentDialogActivity paymentActivity = new PaymentDialogActivity(PrivacySettingActivity.this, PrivacySettingActivity.this);
                    paymentActivity.showPurchaseVIPDialog();
                }
                break;

        }
    }

    /**
     * Called from every outcome of loadPrivacySettings, after the switches already hold the server
     * values, so those initial setChecked calls reach no listener. It also fetches the MoPub
     * personal information manager used by the consent callbacks and by onDestroy.
     */
    private void attachSwitchListeners()
    {
        personalInfoManager = MoPub.getPersonalInformationManager();
        adsOneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning ads on sends nothing by itself. The server is told "1" only when the
                // consent listener sees EXPLICIT_YES after the dialog loaded here, while turning
                // the switch off sends "0" at once.
                if (isChecked) {

                    // The listener of an earlier turn-on is replaced, not added to
                    if (personalInfoManager != null) personalInfoManager.unsubscribeConsentStatusChangeListener(consentListener);
                    consentListener = createConsentStatusListener();

                    if(personalInfoManager != null) {
                        personalInfoManager.subscribeConsentStatusChangeListener(consentListener);

                        // The dialog is shown from onConsentDialogLoaded once loading finishes; if
                        // loading fails, that callback does nothing and the switch keeps the
                        // position the user gave it.
                        personalInfoManager.loadConsentDialog(createConsentDialogListener());

                    }

                } else {
                    adsOneStatus = "0";
                    updateAdsOne(adsOneStatus);
                }
            }
        });

        adsTwoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adsTwoStatus = "1";
                } else {
                    adsTwoStatus = "0";
                }
                // Sent on every change; on success, updateAdsTwo copies the server's ads_location
                // back into the user data.
                updateAdsTwo(adsTwoStatus);
            }
        });


        trackerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    locationStatus = "1";
                } else {
                    locationStatus = "0";
                }
                // On success, updateLocationTracking stores this status in the user data.
                updateLocationTracking(locationStatus);
            }
        });

        radarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radarStatus = "1";
                } else {
                    radarStatus = "0";
                }


                // Radar changes are handed to GeneralFunctions.setradar as "1" or "0"; this class
                // builds no request for them.
                GeneralFunctions generalFunctions = new GeneralFunctions(PrivacySettingActivity.this);
                generalFunctions.setradar(radarStatus);

            }
        });

        // Both go to this activity's onCheckedChanged, which applies the VIP check.
        ghostSwitch.setOnCheckedChangeListener(this);

        highlightSwitch.setOnCheckedChangeListener(this);

    }

    /* Loads the privacy settings from the server, then attaches the switch listeners */
    private void loadPrivacySettings()
    {
        // When offline this returns before the request, so attachSwitchListeners never runs and
        // toggles on this screen are not sent.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        // The reply is expected to hold Error equal to "None" and a Responsedata object with six
        // "1"/"0" strings. Any other Error value skips the switch updates but still attaches the
        // listeners.
        String url = AppData.api + "privacy_get.php";
        // The user id comes from the shared preferences file named by AppData.sp_user_info and
        // falls back to "0" when none is stored; each update method repeats the same lookup.
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A missing key throws JSONException, which is caught below, and the
                            // listeners are still attached.
                            if (jsonObject.getString("Error").equals("None")) {
                                JSONObject result = jsonObject.getJSONObject("Responsedata");

                                String locationTracking = result.getString("location_tracking");
                                String radarActivate = result.getString("activate_radar");
                                String ghostMode = result.getString("ghost_mode");
                                String highPorFile = result.getString("high_profile");
                                String adsOne = result.getString("ads_personal");
                                String adsTwo = result.getString("ads_location");

                                // Radar state is also pushed to AppData, parsed as an integer,
                                // before the radar switch is set.
                                AppData.setRadar(Integer.parseInt(radarActivate));

                                if (adsOne.equals("1")) {
                                    adsOneSwitch.setChecked(true);
                                } else {
                                    adsOneSwitch.setChecked(false);
                                }

                                if (adsTwo.equals("1")) {
                                    adsTwoSwitch.setChecked(true);
                                } else {
                                    adsTwoSwitch.setChecked(false);
                                }

                                if (locationTracking.equals("1")) {
                                    trackerSwitch.setChecked(true);
                                } else {
                                    trackerSwitch.setChecked(false);
                                }

                                if (radarActivate.equals("1")) {
                                    radarSwitch.setChecked(true);
                                } else {
                                    radarSwitch.setChecked(false);
                                }

                                // Ghost mode stays on only if the server says "1" and the user is
                                // VIP. For example, server "1" with VIP "0" calls
                                // updateGhostMode("0"), telling the server to turn it off, and the
                                // switch shows off. Server "0" shows off with no request.
                                if (ghostMode.equals("1") && AppData.getUserData().getVip().equals("1")) {
                                    ghostSwitch.setChecked(true);
                                } else {
                                    if(ghostMode.equals("1")){
                                        updateGhostMode("0");
                                    }
                                    ghostSwitch.setChecked(false);
                                }


                                // Same rule for the highlighted profile, reset through
                                // updateHighProfile("0") when the user is not VIP.
                                if (highPorFile.equals("1") && AppData.getUserData().getVip().equals("1")) {
                                    highlightSwitch.setChecked(true);
                                } else {
                                    if(highPorFile.equals("1")){
                                        updateHighProfile("0");
                                    }
                                    highlightSwitch.setChecked(false);
                                }
                            }
                            // Runs for both Error outcomes, so the switches become live even when
                            // the server reports an error.
                            attachSwitchListeners();

                        } catch (JSONException e) {

                            attachSwitchListeners();
                             e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures also attach listeners, leaving each switch in whatever
                        // state the layout gave it.
                        attachSwitchListeners();
                    }
                });
        // 15 * 1000 gives a 15000 ms timeout per attempt, with Volley's default retry count and
        // backoff multiplier; every update method below uses the same policy.
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Posts action EDT_ADS_ONE with status "1" or "0". It is reached from the switch's off branch
     * and from the consent listener. The reply is parsed but not used, and network errors are
     * ignored.
     */
    private void updateAdsOne(final String enable) {

        // When offline, the change is dropped with no request or message, and the switch keeps its
        // new position.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "privacy_config.php";
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("status", enable);
        params.put("action", "EDT_ADS_ONE");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Error").equals("None")) {
                                JSONObject result = jsonObject.getJSONObject("Responsedata");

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
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Posts EDT_ADS_TWO. On success, the server's ads_location value is copied into the user data
     * with setMopub_location.
     */
    private void updateAdsTwo(final String enable) {

        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "privacy_config.php";
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("status", enable);
        params.put("action", "EDT_ADS_TWO");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Error").equals("None")) {
                                JSONObject result = jsonObject.getJSONObject("Responsedata");
                                AppData.getUserData().setMopub_location(result.getString("ads_location"));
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
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Posts EDT_LOCATION and, only when Error is "None", stores the sent status as the user's
     * location tracking value.
     */
    private void updateLocationTracking(final String status) {

        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "privacy_config.php";
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("status", status);
        params.put("action", "EDT_LOCATION");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Error").equals("None")) {
                                // status is final, so this callback reads the same value that was
                                // sent.
                                AppData.getUserData().setLocation_tracking(status);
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
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Posts EDT_GHOST_MODE. It is called on a VIP toggle and from loadPrivacySettings to reset a
     * non-VIP user's ghost mode to "0". The reply's Error is checked, but nothing follows from it.
     */
    private void updateGhostMode(final String status) {

        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "privacy_config.php";
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("status", status);
        params.put("action", "EDT_GHOST_MODE");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Error").equals("None")) {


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
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    /**
     * Posts EDT_HIGH_PROFIL for the highlighted profile, called on the same two paths as
     * updateGhostMode.
     */
    private void updateHighProfile(final String status) {

        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "privacy_config.php";
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("status", status);
        params.put("action", "EDT_HIGH_PROFIL");
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);
        CustomRequest jsObjectRequest = new CustomRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("Error").equals("None")) {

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
        jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjectRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing processor gets the result first; only results it does not handle go on to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onBillingInitialized() {

    }


    @Override
    public void onProductPurchased(final String product_id, TransactionDetails details) {

        final GeneralFunctions generalFunc = new GeneralFunctions(PrivacySettingActivity.this);

        String orderId = details.orderId;
        String purchaseToken = details.purchaseToken;
        Date purchaseTime = details.purchaseTime;

            if(product_id.equals(AppData.PREMIUM_MONTH_ONE)) {
                generalFunc.Become_Premium(String.valueOf(31), details, product_id);
            }else  if(product_id.equals(AppData.PREMIUM_MONTH_THREE)) {
                generalFunc.Become_Premium(String.valueOf(92), details, product_id);
            }else  if(product_id.equals(AppData.PREMIUM_MONTH_TWELFE)) {
                generalFunc.Become_Premium(String.valueOf(365), details, product_id);
        }

    }


    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Every billing error shows the same purchase error dialog, whatever the error code.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        final GeneralFunctions generalFunctions = new GeneralFunctions(this);

        generalFunctions.showErrorPurchaseDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes the consent listener from the MoPub manager, so MoPub stops calling back into
        // this activity's switches once it is destroyed.
        if (personalInfoManager != null) personalInfoManager.unsubscribeConsentStatusChangeListener(consentListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The billing processor is released when the user leaves with the back button.
        if (bp != null)
            bp.release();
        super.onBackPressed();
    }

    /**
     * A new listener is built on each turn-on. It acts only on EXPLICIT_YES and EXPLICIT_NO,
     * compared by enum name; other transitions are only logged.
     */
    private ConsentStatusChangeListener createConsentStatusListener() {
        return new ConsentStatusChangeListener() {
            @Override
            public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
                if (personalInfoManager != null) {

                    Log.e("MoPub Consentment", "MoPub Consentment - " + newConsentStatus.name());

                    // On yes, the switch is set on, the server gets "1" and MoPub is told consent
                    // is granted; no mirrors this with "0" and revokeConsent.
                    if(newConsentStatus.name().equals("EXPLICIT_YES")){

                        adsOneSwitch.setChecked(true);
                        updateAdsOne("1");

                        personalInfoManager.grantConsent();

                    }else if(newConsentStatus.name().equals("EXPLICIT_NO")){

                        adsOneSwitch.setChecked(false);
                        updateAdsOne("0");
                        personalInfoManager.revokeConsent();

                    }
                }
            }
        };
    }

    /**
     * Shows the consent dialog as soon as MoPub reports it loaded; the status change listener
     * subscribed beforehand then picks up the user's choice.
     */
    private ConsentDialogListener createConsentDialogListener() {
        return new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
                if (personalInfoManager != null) {
                    personalInfoManager.showConsentDialog();
                }
            }
            @Override
            public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
            }
        };
    }

}
