/*
 * Collects a place and a day and time for a date invitation to another user and posts it to the
 * server. The time field opens SendDateInviteProposalDate and the place field opens the Play
 * services PlacePicker, each under its own request code. onActivityResult copies their results
 * into fields and labels. The send button checks both labels against placeholder strings and
 * checks the chosen day against today; a day within two days goes through a confirmation dialog
 * first. sendInvitation builds POST parameters from those fields and, on a response whose Error is
 * "None", returns RESULT_OK and finishes.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.librairies.toasty.Toasty;
import com.selvidex.belgium.utils.DateUtils;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDatingInvite extends DefaultActivity {
    /**
     * placeText and timeText double as form state: validation compares their text to placeholder
     * strings, and sendInvitation posts that text.
     */
    private TextView titleText, placeText, timeText, placeErrorText, timeErrorText;
    private FloatingActionButton sendButton;
    private ProgressDialog progressDialog;

    private String userName, userId, userPic;

    /**
     * Holds final_date_time from the date picker in date-monthNumeric-year form; null until a date
     * result arrives.
     */
    private String finalDate;
    /**
     * Hold part_a to part_e from the date picker, posted unpadded as date, month, year, hour and
     * min.
     */
    private String day, month, year, hour, minute;


    /**
     * Request codes that let onActivityResult tell the date picker's result from the place
     * picker's.
     */
    private int dateRequestCode = 1;
    private int placeRequestCode = 2;
    /**
     * Starts at the activity's creation time and changes only when finalDate parses; a failed
     * parse leaves the previous value.
     */
    Date proposedDate = new Date(System.currentTimeMillis());

    private CircleImageView userImage1, userImage2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_date);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        ((AppCompatTextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.send_an_invitation));
        ((AppCompatImageView) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendDatingInvite.this.finish();
            }
        });

        // Extras from the caller: the invitee's id (posted as u_id), the name used in the title
        // and toasts, and the picture loaded with Glide.
        userId = getIntent().getExtras().getString("u_id");
        userName = getIntent().getExtras().getString("name");
        userPic = getIntent().getExtras().getString("pic");

        titleText = findViewById(R.id.title);
        placeText = findViewById(R.id.input_place);
        timeText = findViewById(R.id.input_time);
        placeErrorText = findViewById(R.id.error_text_place);
        timeErrorText = findViewById(R.id.error_text_time);
        sendButton = findViewById(R.id.send_btn);
        userImage1 = findViewById(R.id.user1);
        userImage2 = findViewById(R.id.user2);

        // Not cancelable; shown while the place picker opens and dismissed in onActivityResult, or
        // here if building the picker throws.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.dialog_loading_page));
        progressDialog.setCancelable(false);

        Glide.with(this).load(AppData.getUserData().getProfile_image()).into(userImage1);
        Glide.with(this).load(userPic).into(userImage2);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String flag that becomes "1" once any check fails; the invitation is sent right
                // away only while it stays "0".
                String formError = "0";
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                // The dd-MM-yyyy pattern matches the date-monthNumeric-year text from the picker;
                // any parse failure is swallowed, leaving proposedDate unchanged.
                try {
                    proposedDate = format.parse(finalDate);
                } catch (Exception e) {
                }

                Date today = new Date(System.currentTimeMillis());

                // The place counts as unset while its label still shows the placeholder string.
                if (placeText.getText().toString().equals(getString(R.string.dating_new_version_place_i))) {
                    formError = "1";
                    placeErrorText.setText(getString(R.string.dating_please_select_place));
                    placeErrorText.setVisibility(View.VISIBLE);
                } else {
                    placeErrorText.setVisibility(View.GONE);
                }

                // Checks run in order: no date picked, then a day equal to today, then a day
                // within two days ahead; only the first match sets the message.
                if (timeText.getText().toString().equals(getString(R.string.dating_new_version_time_i))) {
                    formError = "1";
                    timeErrorText.setText(getString(R.string.dating_please_select_datum));
                    timeErrorText.setVisibility(View.VISIBLE);
                } else if (DateUtils.isSameDay(proposedDate, today)) {
                    formError = "1";
                    timeErrorText.setText(getString(R.string.dating_new_organise_same_day));
                    timeErrorText.setVisibility(View.VISIBLE);
                } else if (DateUtils.isWithinDaysFuture(proposedDate, 2)) {
                    // When the place is also missing, only the place error shows and no dialog
                    // opens; formError is already "1" from the place check.
                    if (placeText.getText().toString().equals(getString(R.string.dating_new_version_place_i))) {
                        timeErrorText.setVisibility(View.GONE);
                    } else {
                        // formError is set so the final check does not send. The dialog's yes
                        // button calls sendInvitation itself, and reschedule just closes the
                        // dialog.
                        formError = "1";
                        timeErrorText.setVisibility(View.GONE);
                        AlertDialog alertDialog = new AlertDialog.Builder(SendDatingInvite.this, R.style.AlertDialogTheme)
                                .setMessage(String.format(getString(R.string.dating_new_near_feature), timeText.getText().toString()))
                                .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendInvitation();
                                    }
                                })
                                .setNegativeButton(R.string.dating_new_reschedule, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                } else {
                    timeErrorText.setVisibility(View.GONE);
                }

                if (formError.equals("1")) {
                } else {
                    sendInvitation();
                }
            }
        });

        placeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the picker starts; the place branch of onActivityResult dismisses
                // it whatever the result.
                progressDialog.show();

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(SendDatingInvite.this), placeRequestCode);
                } catch (GooglePlayServicesRepairableException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendDatingInvite.this, SendDateInviteProposalDate.class);
                // "0" makes the picker activity return a result when its button is tapped.
                intent.putExtra("counterProposal", "0");
                SendDatingInvite.this.startActivityForResult(intent, dateRequestCode);
            }
        });

        titleText.setText(String.format(getString(R.string.goint_to_send), userName));
    }

    private void sendInvitation() {
        // While NetworkStateChangeReceiver reports offline, no request is made and no message is
        // shown.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }

        String api = AppData.api + "send_invitation.php";

        // The signed-in user's id from shared preferences, or "0" if none is stored.
        String user_id = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0");
        final Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("u_id", userId);
        // The label texts are posted as shown, such as the "label @ time" text set in
        // onActivityResult, alongside the numeric parts below.
        params.put("input_time", timeText.getText().toString());
        params.put("input_place", placeText.getText().toString());
        params.put("date", day);
        params.put("month", month);
        params.put("year", year);
        params.put("hour", hour);
        params.put("min", minute);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, api, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // The server's Error field holds "None" on success, or a message that is shown
                    // as an error toast; a missing field throws JSONException, which is only
                    // logged.
                    switch (response.getString("Error")) {
                        case "None":
                            Toasty.success(SendDatingInvite.this, String.format(getString(R.string.dating_new_request_send), userName), Toast.LENGTH_SHORT, true).show();

                            // The intent is empty, so the caller learns of success only through
                            // RESULT_OK.
                            Intent replyIntent = new Intent();
                            setResult(Activity.RESULT_OK, replyIntent);
                            finish();
                            break;
                        default:
                            Toasty.error(SendDatingInvite.this, response.getString("Error"), Toast.LENGTH_SHORT, true).show();
                            break;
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

        // Sets a 15-second initial timeout, Volley's default retry count and a backoff multiplier
        // of 1.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(15 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f);
        request.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String dateProposedLabel = data.getStringExtra("dateSelected");
                String timeProposed = data.getStringExtra("selectedTime");
                finalDate = data.getStringExtra("final_date_time");

                day = data.getStringExtra("part_a");
                month = data.getStringExtra("part_b");
                year = data.getStringExtra("part_c");
                hour = data.getStringExtra("part_d");
                minute = data.getStringExtra("part_e");

                // The form shows this label, such as "<day label> @ 09:05"; it is posted as
                // input_time and quoted in the near-date dialog.
                String finalDateTime = dateProposedLabel + " @ " + timeProposed;
                timeText.setText(finalDateTime);
            }
        } else if (requestCode == placeRequestCode) {
            // Dismissed before the result is checked, so a cancelled pick also clears the loading
            // dialog.
            progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the place name is kept; it becomes the input_place parameter.
                Place place = PlacePicker.getPlace(data, this);
                placeText.setText(place.getName().toString());
            }
        }
    }
}
