/*
 * Lets the signed-in user replace the email address on their account. On creation it fetches the
 * profile from show_profile.php. It puts the current address in the edit field and in the
 * description text, and keeps it in originalEmail. Pressing save runs updateEmail, which checks
 * the typed address for format and against originalEmail, then posts it to update_email.php. Both
 * requests send the user id from shared preferences, the device language and the web key. Neither
 * request is sent while NetworkStateChangeReceiver reports no connection.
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
import android.widget.EditText;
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
import com.selvidex.belgium.core.misc.GeneralFunctions;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.AndroidUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailAddActivity extends DefaultActivity implements View.OnClickListener {


    private TextView txtMyAcc, errorText;
    private EditText edtEmail;
    private Button btnSave;

    /**
     * Both are set from the profile's email field when loadProfile succeeds. Only originalEmail is
     * read later, by the same-address check in updateEmail, and until the profile arrives its
     * empty default matches only an empty input.
     */
    String email, originalEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email_add);
        // Listens for the BROADCAST_NOTIFICATION action through myReceiver, which comes from
        // DefaultActivity.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        setupViews();
        // setupViews must run first, because the profile callback writes into edtEmail and
        // txtMyAcc, which stay null until they are looked up there.
        loadProfile();

    }


    private void setupViews() {

        AppCompatTextView titleTV = findViewById(R.id.tool_bar_title);

        String title = getString(R.string.credits);
        titleTV.setText(title);

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtMyAcc = findViewById(R.id.txt_my_acc);
        errorText = findViewById(R.id.error_text);


        edtEmail = findViewById(R.id.edt_email);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the save button is registered with this listener.
        if (v == btnSave) {

            updateEmail();

        }
    }


    private void loadProfile() {
        // With no connection the profile is never requested, so the field stays empty and
        // originalEmail keeps its empty default.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "show_profile.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // When no id is stored, the fallback "0" is sent as it is.
        String userId = sharedPreferences.getString(AppData.sp_user_id, "0");


        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);


        CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseProfile((JSONObject) response);
                    }

                    public void parseProfile(JSONObject response) {

                        try {
                            // Only an Error value of None counts as success. Any other value
                            // leaves the views untouched. A missing key throws JSONException,
                            // which is only logged.
                            if (response.getString("Error").equals("None")) {

                                JSONObject profileObject = response.getJSONObject("Responsedata");

                                edtEmail.setText(profileObject.getString("email"));

                                email = profileObject.getString("email");

                                // change_emal_desc is a format string, and its placeholder
                                // receives the current address from the profile.
                                String myText = String.format(getResources().getString(R.string.change_emal_desc), email);
                                txtMyAcc.setText(myText);

                                originalEmail = profileObject.getString("email");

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
        // The first attempt times out after 15000 ms, and there is one retry. With multiplier 1,
        // Volley grows the timeout by 15000 × 1, so the retry gets 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));

        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * The connection check comes before validation, so a press while offline shows no error and
     * sends nothing.
     */
    private void updateEmail() {
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "update_email.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        final String userId = sharedPreferences.getString(AppData.sp_user_id, "0");



        // The trimmed text is read for the format check, the same-address check and the request,
        // so surrounding spaces never reach the server.
        if (!AndroidUtils.isValidEmail((edtEmail.getText().toString().trim()))) {
            errorText.setText(R.string.mail_not_valid);
            errorText.setVisibility(View.VISIBLE);

            return;
        } else if(originalEmail.equals(edtEmail.getText().toString().trim())){
            errorText.setText("The new email is the same as your previous email.");
            errorText.setVisibility(View.VISIBLE);

            return;
        } else {
            // Once both checks pass, this clears any error left by an earlier attempt.
            errorText.setVisibility(View.GONE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("email", edtEmail.getText().toString().trim());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);


        // Unlike loadProfile, this request keeps Volley's default retry policy.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseUpdate((JSONObject) response);
                    }

                    public void parseUpdate(JSONObject response) {

                        try {
                            // On success, GeneralFunctions.showSuccessUpdateMail handles the
                            // confirmation. The activity stays open, and originalEmail still holds
                            // the old address afterwards.
                            if (response.getString("Error").equals("None")) {
                                GeneralFunctions gf = new GeneralFunctions(ChangeEmailAddActivity.this);
                                gf.showSuccessUpdateMail();

                            } else {

                                // Any other Error value is shown word for word in an error toast,
                                // so the user reads the server's own text.
                                Toasty.error(ChangeEmailAddActivity.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();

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

        AppController.getInstance().addToRequestQueue(request);
    }
}
