/*
 * Lets the user redeem a voucher typed into three fields: first check it with the server, then
 * apply it. Each field's watcher records its length, and the check button is enabled only while
 * the three lengths add up to 10. Any edit disables the use button. Check shows a progress dialog,
 * waits about two seconds, then posts the dash-joined code to voucher.php. A "valid" reply enables
 * use, which posts the same code to voucher_apply.php. A valid apply updates credit, chat limit
 * and VIP fields in AppData.
 */
package com.selvidex.belgium.core.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class VoucherCodeActivity extends DefaultActivity {

    /**
     * The three parts are always joined with "-" when sent, so the dashes are never typed by the
     * user.
     */
    EditText codePart1, codePart2, codePart3;
    Button useButton, checkButton;
    TextView resultTitle, infoText;
    ProgressDialog progressDialog;

    /**
     * Each watcher stores only its own field's length, so every watcher can compare the sum of all
     * three without reading the other fields. Example: 4 + 3 + 3 = 10 enables check, while 4 + 3 +
     * 2 = 9 disables it.
     */
    int length1 = 0;
    int length2 = 0;
    int length3 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_code);

        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView tool_title = findViewById(R.id.tool_bar_title);
        tool_title.setText(getString(R.string.redeem_voucher));

        AppCompatImageView backArrow = findViewById(R.id.backBtn);
        AppCompatImageView close = findViewById(R.id.rightBtn);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One non-cancelable dialog is shared by every check, so each finishing path of
        // updateNetworkFlashbar has to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.verif_online_cde));
        progressDialog.setCancelable(false);

        codePart1 = findViewById(R.id.editText1);
        codePart2 = findViewById(R.id.editText2);
        codePart3 = findViewById(R.id.editText3);
        checkButton = findViewById(R.id.btn_check);
        useButton = findViewById(R.id.txt_use);
        resultTitle = findViewById(R.id.textView2);
        infoText = findViewById(R.id.infotext);

        codePart1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                length1 = s.length();

                // Any edit disables the use button, and reaching 10 enables only check, so a
                // changed code has to pass a new check before it can be applied.
                useButton.setAlpha(0.4f);
                useButton.setEnabled(false);
                if (length1 + length2 + length3 == 10) {
                    checkButton.setAlpha(1f);
                    checkButton.setEnabled(true);
                } else {
                    checkButton.setAlpha(0.4f);
                    checkButton.setEnabled(false);
                }
            }
        });

        // Same rule as the first watcher, applied to the second field's length.
        codePart2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                length2 = s.length();

                useButton.setAlpha(0.4f);
                useButton.setEnabled(false);
                if (length1 + length2 + length3 == 10) {
                    checkButton.setAlpha(1f);
                    checkButton.setEnabled(true);
                } else {
                    checkButton.setAlpha(0.4f);
                    checkButton.setEnabled(false);
                }
            }
        });

        // Same rule again for the third field, so an edit in any part resets the buttons the same
        // way.
        codePart3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                length3 = s.length();

                useButton.setAlpha(0.4f);
                useButton.setEnabled(false);
                if (length1 + length2 + length3 == 10) {
                    checkButton.setAlpha(1f);
                    checkButton.setEnabled(true);
                } else {
                    checkButton.setAlpha(0.4f);
                    checkButton.setEnabled(false);
                }
            }
        });

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reached only while the use button is enabled, that is, after a check of the
                // current code returned "valid".
                buildFlashbar();
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog.show();

                // The timer runs 2000 ms with a 1000 ms tick. `onTick` does nothing, so the
                // request is sent once, from `onFinish`. Each press of check starts its own timer
                // and request.
                new CountDownTimer(2000, 1000) {

                    public void onTick(long millisUntilFinished) { }

                    public void onFinish() {

                        updateNetworkFlashbar();
                    }
                }.start();

            }
        });
    }

    private void updateNetworkFlashbar() {
        if (!NetworkStateChangeReceiver.isConnected) {
            // the progress dialog is not cancelable, so close it when no request is sent
            progressDialog.dismiss();
            return;
        }

        String url = AppData.api + "voucher.php";

        SharedPreferences _prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = _prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Example: parts "AB12", "CDE" and "FGH" are sent as "AB12-CDE-FGH".
        params.put("voucher_code", codePart1.getText().toString() + "-" + codePart2.getText().toString() + "-" + codePart3.getText().toString());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Success with a message other than "valid" leaves the use button
                            // disabled and the result text unchanged.
                            if (response.getString("Error").equals("None")) {
                                JSONObject responses = response.getJSONObject("Responsedata");

                                if (responses.getString("message").equals("valid")) {
                                    useButton.setEnabled(true);
                                    useButton.setAlpha(1f);
                                    resultTitle.setText(R.string.val_vouc_code);
                                    infoText.setText(responses.getString("explain"));
                                }

                            } else {

                                // Any other "Error" value is shown twice: in a modal whose OK
                                // button only closes it, and in the info text under the
                                // invalid-code title.
                                new AlertDialog.Builder(VoucherCodeActivity.this, R.style.AlertDialogTheme)
                                        .setMessage(response.getString("Error"))
                                        .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();

                                resultTitle.setText(R.string.inv_vouc_code);
                                infoText.setText(response.getString("Error"));
                            }

                            progressDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the dialog; the result labels keep
                        // whatever they showed before.
                        progressDialog.dismiss();
                    }
                });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void buildFlashbar() {
        // When offline the press does nothing, and there is no visible feedback.
        if (!NetworkStateChangeReceiver.isConnected) return;

        String url = AppData.api + "voucher_apply.php";

        SharedPreferences _prefs = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        String userId = _prefs.getString(AppData.sp_user_id, "0");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("voucher_code", codePart1.getText().toString() + "-" + codePart2.getText().toString() + "-" + codePart3.getText().toString());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.getString("Error").equals("None")) {
                                JSONObject responses = response.getJSONObject("Responsedata");

                                // Disabling use again means another apply needs a new successful
                                // check first.
                                if (responses.getString("message").equals("valid")) {
                                    useButton.setAlpha(0.4f);
                                    useButton.setEnabled(false);
                                    infoText.setText(getString(R.string.consumed_success_promo_code));
                                    // Credit and chat limit arrive as strings and are parsed to
                                    // int. `getLong` accepts either a JSON number or a numeric
                                    // string for the expiration.
                                    AppData.setTotalCreitd(Integer.valueOf(responses.getString("daily_login_credit")));
                                    AppData.setChat(Integer.valueOf(responses.getString("chat_limit")));
                                    Long expiration = responses.getLong("vip_expiration");
                                    String status = responses.getString("is_vip");
                                    AppData.getUserData().setVip(status);
                                    AppData.getUserData().setVip_expiration(expiration);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { }
                });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
