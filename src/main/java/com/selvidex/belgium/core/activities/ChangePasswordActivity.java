/*
 * Lets the signed-in user change their password. onCreate sets up the toolbar title and back
 * button, binds the three password fields and four error labels in setupViews, then requests the
 * profile from show_profile.php. That request shows something only when the server reports an
 * error. Pressing the change button runs updatePassword, which checks the new password locally. If
 * every check passes, it posts the old and new passwords to update_password.php, and on success it
 * shows a toast and closes the screen. Neither request is sent while NetworkStateChangeReceiver
 * reports no connection.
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
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * The fields use generic layout ids: editText4 is the current password, editText5 the new one
     * and editText6 its confirmation.
     */
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private Button changeButton;
    /**
     * These map to error_text, error_text2, error_text3 and error_text4 in that order.
     * errorOldPassword is only ever hidden here and is never given text.
     */
    private TextView errorOldPassword, errorPasswordEmpty, errorPasswordNotMatch, errorPasswordLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView titleTV = findViewById(R.id.tool_bar_title);

        String title = getString(R.string.opt_change_password);
        titleTV.setText(title);

        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupViews();
        // Runs after setupViews, so the views exist before any reply can arrive.
        loadProfile();

    }


    private void setupViews() {

        oldPasswordField = findViewById(R.id.editText4);
        newPasswordField = findViewById(R.id.editText5);
        confirmPasswordField = findViewById(R.id.editText6);

        changeButton = findViewById(R.id.btn_change_pass);

        errorOldPassword = findViewById(R.id.error_text);
        errorPasswordEmpty = findViewById(R.id.error_text2);
        errorPasswordNotMatch = findViewById(R.id.error_text3);
        errorPasswordLength = findViewById(R.id.error_text4);


        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == changeButton) {
            updatePassword();
        }
    }


    private void loadProfile() {
        // While offline, the profile request is not sent and nothing is shown.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "show_profile.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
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
                            // A value other than None is shown in an error toast. A missing Error
                            // key throws JSONException, which is only logged.
                            if (response.getString("Error").equals("None")) {


                                JSONObject profileObject = response.getJSONObject("Responsedata");

                            } else {

                                Toasty.error(ChangePasswordActivity.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();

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
        // the retry's timeout grows to 15000 + 15000 × 1 = 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));

        AppController.getInstance().addToRequestQueue(request);
    }


    private void updatePassword() {

        // The connection check runs before validation, so a press while offline shows no messages
        // and sends nothing.
        if (!NetworkStateChangeReceiver.isConnected)
            return;

        String url = AppData.api + "update_password.php";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        final String userId = sharedPreferences.getString(AppData.sp_user_id, "0");


        // err is a flag held as a string and becomes "1" once any check fails. Every check still
        // runs, so one press shows the label of every rule that failed.
        String err = "0";

        // An empty new password also fails the length rule below, so both the empty label and the
        // eight-character label appear.
        if (newPasswordField.getText().toString().equals("")) {


            errorPasswordEmpty.setText(R.string.pass_field_empty);
            errorPasswordEmpty.setVisibility(View.VISIBLE);
            err = "1";
        }

        // The length counts untrimmed characters. "abc 1234", with its space, has 8 and passes,
        // while any 7 characters fail.
        if (newPasswordField.getText().toString().length() < 8) {

            errorPasswordLength.setText(R.string.pass_min_eight_char);
            errorPasswordLength.setVisibility(View.VISIBLE);

            err = "1";
        }


        // The fields are compared without trimming, so a trailing space in only one of them counts
        // as a mismatch.
        if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {

            errorPasswordNotMatch.setText(R.string.new_pass_not_match);
            errorPasswordNotMatch.setVisibility(View.VISIBLE);
            err = "1";

        }

        // Returning here leaves every label as it was set, including labels from earlier presses.
        // Labels are hidden only once all checks pass.
        if (err.equals("1"))
            return;


        // All four labels are cleared together, and only after validation has succeeded.
        errorOldPassword.setVisibility(View.GONE);
        errorPasswordEmpty.setVisibility(View.GONE);
        errorPasswordNotMatch.setVisibility(View.GONE);
        errorPasswordLength.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // The server checks the current password: the profile does not carry it
        params.put("old_password", oldPasswordField.getText().toString());
        // The new password is taken from the confirmation field and trimmed, while the checks
        // above used untrimmed text. The match check has already made both fields equal.
        params.put("password", (confirmPasswordField.getText().toString().trim()));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);


        // This request keeps Volley's default retry policy, unlike loadProfile.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseUpdate((JSONObject) response);
                    }

                    public void parseUpdate(JSONObject response) {

                        try {
                            // On success, a toast confirms the change and finish closes the
                            // screen. On any other Error value, the server's text is shown and the
                            // fields stay filled for another try.
                            if (response.getString("Error").equals("None")) {

                                Toasty.success(ChangePasswordActivity.this, R.string.pass_changed, Toast.LENGTH_SHORT, true).show();
                                finish();

                            } else {

                                Toasty.error(ChangePasswordActivity.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();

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
