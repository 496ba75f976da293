/*
 * Collects a report about another member, made of one of six reasons, an optional message and
 * whether to block them, and posts it to the server. onCreate reads the member's id and name from
 * the "u_id" and "u_name" extras, shows the name in the block label, and wires the reason buttons
 * and the block switch to fields that sendReport later reads. The toolbar's right button acts as
 * send and refuses to proceed until a reason is chosen. The server's reply is shown as a toast and
 * then closes the activity.
 */
package com.selvidex.belgium.core.activities;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

public class ReportAndBlockActivity extends DefaultActivity implements View.OnClickListener {

    private RadioButton fakeProfileButton, reasonIhButton, pornContentButton, spamButton, wrongGroupButton, otherReasonButton;
    private EditText messageInput;
    private Switch blockSwitch;
    /**
     * Label text of the last tapped reason button; it stays empty until one is tapped, and while
     * empty the send button only shows an error.
     */
    String selectedReason = "";
    /**
     * Id of the reported member, taken from the "u_id" extra and sent as "blocker_id".
     */
    String blockedUserId = "";
    String blockedUserName = "";
    private TextView blockText;
    /**
     * "1" while the block switch is on and "0" otherwise; it starts at "0" and changes only when
     * the switch changes.
     */
    String blockState = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_and_block);

        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        AppCompatImageView backButton = findViewById(R.id.backBtn);
        AppCompatTextView rightButton = findViewById(R.id.rightBtn);
        toolBarTitle.setText(getString(R.string.report_and_block));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setText(getString(R.string.send_btn));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the only path to sendReport, so a report never goes out without a reason.
                if (selectedReason.equals("")) {
                    Toasty.error(ReportAndBlockActivity.this, R.string.please_select_reson, Toast.LENGTH_SHORT, true).show();
                } else {
                    sendReport();
                }
            }
        });
        // Made visible here, since this screen uses the right toolbar button as its send action.
        rightButton.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        blockedUserId = bundle.getString("u_id");
        blockedUserName = bundle.getString("u_name");

        fakeProfileButton = findViewById(R.id.fp);
        reasonIhButton = findViewById(R.id.ih);
        pornContentButton = findViewById(R.id.pc);
        spamButton = findViewById(R.id.sf);
        wrongGroupButton = findViewById(R.id.wg);
        otherReasonButton = findViewById(R.id.ot);
        messageInput = findViewById(R.id.edt_optional_msg);
        blockSwitch = findViewById(R.id.block_switch);
        blockText = findViewById(R.id.block_txt);

        // Inserts the member's name into the placeholder of the block_this_member resource.
        blockText.setText(String.format(getString(R.string.block_this_member), blockedUserName));

        fakeProfileButton.setOnClickListener(this);
        reasonIhButton.setOnClickListener(this);
        pornContentButton.setOnClickListener(this);
        spamButton.setOnClickListener(this);
        wrongGroupButton.setOnClickListener(this);
        otherReasonButton.setOnClickListener(this);

        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    blockState = "1";
                } else {
                    blockState = "0";
                }
            }
        });
    }

    /**
     * Stores the button's label rather than a code, so the reason sent is display text in the
     * device language, which the "lang" parameter also reports.
     */
    @Override
    public void onClick(View v) {
        if (v == fakeProfileButton) {
            selectedReason = fakeProfileButton.getText().toString();
        } else if (v == reasonIhButton) {
            selectedReason = reasonIhButton.getText().toString();
        } else if (v == pornContentButton) {
            selectedReason = pornContentButton.getText().toString();
        } else if (v == spamButton) {
            selectedReason = spamButton.getText().toString();
        } else if (v == wrongGroupButton) {
            selectedReason = wrongGroupButton.getText().toString();
        } else if (v == otherReasonButton) {
            selectedReason = otherReasonButton.getText().toString();
        }

    }

    /**
     * Posts the report to block.php; the current user id, the reported member, the reason, the
     * message and the block state all travel in one request.
     */
    private void sendReport() {
        // When offline it returns without a toast, so the activity stays open and the tap has no
        // visible effect.
        if (!NetworkStateChangeReceiver.isConnected)
            return;
        String url = AppData.api + "block.php";
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
        // Falls back to "0" when no user id has been stored.
        String user_id = preferences.getString(AppData.sp_user_id, "0");


        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", user_id);
        param.put("blocker_id", blockedUserId);
        param.put("reason", selectedReason);
        // Sent even when the optional message field is empty.
        param.put("message", messageInput.getText().toString());
        param.put("block_state", blockState);
        param.put("lang", Locale.getDefault().getLanguage());
        param.put("web_key", AppData.WEB_KEY);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        try {
                            String error = response.getString("Error");
                            // Either way the server's text is shown and the activity closes: "Msg"
                            // on success, the "Error" value otherwise.
                            if (error.equals("None")) {
                                Toasty.success(ReportAndBlockActivity.this, response.getString("Msg"), Toast.LENGTH_SHORT, true).show();
                                finish();

                            } else {
                                Toasty.error(ReportAndBlockActivity.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();
                                finish();
                            }

                        } catch (JSONException e) {
                            // If the reply lacks "Error" or "Msg", no toast appears and the
                            // activity stays open.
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

}
