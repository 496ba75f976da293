/*
 * Finishes an e-mail sign-up in three stages chained by callbacks. The Go button checks the e-mail
 * and password. register() then posts the account with the static answers kept in FirstRegister
 * and SecondRegister, and on success stores the returned user id, secret key and location before
 * handing over to uploadPicture(). start() runs only once the upload has answered or failed, so
 * one progress dialog covers both requests. uploadPicture() calls compress on
 * SecondRegister.profilePicture, so that bitmap has to be set before the account is created.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the e-mail sign-up: takes the e-mail and password, registers the account with what
 * FirstRegister and SecondRegister collected, uploads the picture, then starts the app from
 * PermiActivity, which loads the new profile and opens MainActivity.
 */
public class RegisterDoneActivity extends AppCompatActivity {

    /**
     * Both fields are read again inside register() when the request is built, so the values sent
     * are whatever the fields hold when the checks pass.
     */
    EditText emailField, passwordField;
    TextView errorText;
    /**
     * Not cancelable, so the user stays on the wait from register() until start() or one of the
     * error branches dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_done);

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.core_register_done_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only closes this screen; the static answers of the earlier steps stay
                // as they were.
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.core_register_done_wait));
        progressDialog.setCancelable(false);

        ((ImageView) findViewById(R.id.core_register_done_picture)).setImageBitmap(SecondRegister.profilePicture);
        ((TextView) findViewById(R.id.core_register_done_username)).setText(SecondRegister.username);
        emailField = findViewById(R.id.core_register_done_email);
        passwordField = findViewById(R.id.core_register_done_password);
        errorText = findViewById(R.id.core_register_done_error);
        // The e-mail of a Facebook prefill is offered
        if (SecondRegister.email != null) {
            emailField.setText(SecondRegister.email);
        }

        findViewById(R.id.core_register_done_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing message shows. The e-mail is
                // trimmed here and when sent, so spaces around it pass. The password is trimmed in
                // neither place, so "abcdefg " (seven letters and a space) counts as eight
                // characters and passes.
                if (!AndroidUtils.isValidEmail(emailField.getText().toString().trim())) {
                    errorText.setText(R.string.core_register_done_mail_invalid);
                    errorText.setVisibility(View.VISIBLE);
                } else if (passwordField.getText().toString().length() < 8) {
                    errorText.setText(R.string.core_register_done_pass_short);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the message here clears an earlier error once both checks pass.
                    errorText.setVisibility(View.GONE);
                    register();
                }
            }
        });
    }

    private void register() {
        // With no connection reported, the method returns before the dialog appears, so the tap
        // has no visible effect.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        progressDialog.show();
        String url = AppData.api + "register_user.php";

        // The same fields as the Facebook sign-up, with the answers of the two previous steps
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", SecondRegister.username);
        // A null birthday or hometown is sent as an empty string; the other values are put as they
        // stand.
        params.put("birthdate", SecondRegister.birthday == null ? "" : SecondRegister.birthday);
        params.put("gender", FirstRegister.gender);
        params.put("orientation", FirstRegister.orientation);
        params.put("interests", FirstRegister.lookingFor);
        params.put("profile_image", "");
        params.put("hometown", SecondRegister.hometown == null ? "" : SecondRegister.hometown);
        // Coordinates go out as 0.0; the location saved on success is taken from the reply, not
        // from these values.
        params.put("latitude", "0.0");
        params.put("longitude", "0.0");
        params.put("device_id_android", "");
        params.put("password", passwordField.getText().toString());
        params.put("email", emailField.getText().toString().trim());
        params.put("f_social_id", "");
        params.put("device_status", "0");
        // Taken from the same "MyPref" preferences that SettingActivity clears on logout, with "0"
        // when the key is absent.
        params.put("mopub_rule", getSharedPreferences("MyPref", MODE_PRIVATE).getString("MOPUB_RULE", "0"));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest registerReq = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "Error" or any later key is
                            // missing, and the catch then only dismisses the dialog, with no
                            // message shown.
                            String error = response.getString("Error");
                            if (error.equals("None")) {
                                JSONObject responseData = response.getJSONObject("Responsedata");
                                SharedPreferences.Editor editor = getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).edit();
                                editor.putString(AppData.sp_user_id, responseData.getString("user_id"));
                                editor.putString("SECRET_USER_KEY", responseData.getString("secret_key"));
                                // commit() writes synchronously, while the location editor below
                                // uses apply(), which writes in the background; both sets of
                                // values can be read in this process at once.
                                editor.commit();

                                SharedPreferences.Editor location = getSharedPreferences(AppData.sp_user_location, MODE_PRIVATE).edit();
                                location.putString("CURRENT_HOMETOWN", responseData.getString("hometown"));
                                location.putString("CURRENT_LATITUDE", responseData.getString("latitude"));
                                location.putString("CURRENT_LONGITUDE", responseData.getString("longitude"));
                                location.apply();

                                // Logged before the upload, so a sign-up counts as successful even
                                // if the photo never arrives.
                                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("RegisterDoneActivity").putSuccess(true));
                                uploadPicture(responseData.getString("user_id"));
                            } else {
                                progressDialog.dismiss();
                                // The server's Error text is shown to the user as it is.
                                Toasty.error(RegisterDoneActivity.this, error, Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        // Initial timeout of 15000 ms, with Volley's default retry count and backoff multiplier.
        registerReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(registerReq);
    }

    /**
     * Sends the picture chosen in SecondRegister as the profile photo, as a Base64 JPEG like the
     * profile screen does; whatever the reply, the app then starts with the new account.
     */
    private void uploadPicture(String userId) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 50 of 100 gives a smaller body. Base64.DEFAULT wraps the encoded text with
        // line breaks.
        SecondRegister.profilePicture.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("profile_image", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest uploadReq = new CustomRequest(Request.Method.POST, AppData.api + "update_profile_photo.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply of any content leads on, since register() has already created
                        // the account.
                        start();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed upload leads on the same way, so only the photo is lost.
                start();
            }
        });
        uploadReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(uploadReq);
    }

    private void start() {
        progressDialog.dismiss();
        // NEW_TASK with CLEAR_TASK drops this screen and the earlier sign-up steps from the task,
        // so Back from PermiActivity cannot return to them.
        Intent intent = new Intent(this, PermiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
