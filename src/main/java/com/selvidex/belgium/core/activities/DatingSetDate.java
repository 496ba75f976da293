/*
 * Lets the user propose, change or accept a meeting time for a date with another user, using a
 * horizontal day strip and a 24-hour time picker. The intent extras fix the proposal state for the
 * whole life of the screen: proposerId "0" means no proposal exists yet, and timeProposal holds
 * the current proposal in epoch seconds. showProposalState runs from onCreate and again from
 * onResume; it moves the picker to the proposed time once and shows the buttons that fit the
 * state. Each button handler reads the picker and checks that a day was reported through
 * newDateSelected. It compares the choice with the existing proposal and, after a confirmation
 * dialog where one is shown, calls sendDateProposal, modifyProposal or acceptProposal. A server
 * reply whose Error field is "None" sets RESULT_OK and closes the screen; every other outcome
 * enables the buttons again.
 */
package com.selvidex.belgium.core.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.librairies.horizontalcalendarview.DayDateMonthYearModel;
import com.selvidex.belgium.librairies.horizontalcalendarview.HorizontalCalendarListener;
import com.selvidex.belgium.librairies.horizontalcalendarview.HorizontalCalendarView;
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives day taps and month scrolls from the calendar view through the
 * HorizontalCalendarListener callbacks, which fill the selected date fields that all three button
 * handlers depend on.
 */
public class DatingSetDate extends DefaultActivity implements HorizontalCalendarListener {

    private HorizontalCalendarView calendarView;
    private TimePicker timePicker;
    private TextView monthLabel;
    private LinearLayout activeProposalLayout;
    private Button makeProposalButton, acceptButton, modifyButton;
    /**
     * Passed to showControls on the calendar view at the end of onCreate; nothing in this class
     * changes it from false.
     */
    private boolean controlsVisible = false;
    /**
     * Stays null until the calendar reports a day through newDateSelected, and every handler shows
     * the select-date error and stops while it is null.
     */
    private String selectedDateText = null;
    /**
     * Rebuilt from the picker on each click as unpadded hour and minute joined by a colon, so hour
     * 9 and minute 5 give "9:5".
     */
    private String selectedTime = null;
    /**
     * Day, month and year come from the calendar callback as strings, while hour and minute are
     * read from the picker at click time. The same fields are compared with the current proposal
     * and sent by sendDateProposal and modifyProposal, so they must hold the latest choice before
     * a request starts. currentUserId is refreshed on each accept tap.
     */
    private String dateAccepted, dateId, otherUserId, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute,
            currentUserId, proposerId;
    /**
     * Current proposal in seconds since the epoch, 0 when the extra is absent; every conversion
     * multiplies by 1000 to build a Date.
     */
    private Long timeProposal;
    /** Whether the picker has been set to the proposed time; a resume keeps the time picked since. */
    private boolean pickerSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_set_date);

        // register receiver for notification broadcasts
        this.registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        // set toolbar titule
        AppCompatTextView headTitle = findViewById(R.id.tool_bar_title);
        headTitle.setText(getString(R.string.dating_head_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatingSetDate.this.finish();
            }
        });

        // get the passed data
        Bundle extras = getIntent().getExtras();
        // Bundle.getString gives null for a missing key, and proposerId and dateAccepted are later
        // used as the receiver of equals, so the launching intent has to supply them.
        otherUserId = extras.getString("u_id");
        dateId = extras.getString("date_id");
        dateAccepted = extras.getString("date_accepted");
        // getLong returns 0 when the key is missing, which the rest of the class reads as no
        // proposal.
        timeProposal = extras.getLong("time_proposal");
        proposerId = extras.getString("proposer_id");

        // init widgets
        calendarView = findViewById(R.id.horizontalcalendarview);
        timePicker = findViewById(R.id.datePicker);
        // 24-hour mode keeps picker hours in 0 to 23, the same range as the H and HH patterns the
        // picker values are compared with.
        timePicker.setIs24HourView(true);
        monthLabel = findViewById(R.id.month);
        activeProposalLayout = findViewById(R.id.is_active_proposal);
        makeProposalButton = findViewById(R.id.make_proposal);
        acceptButton = findViewById(R.id.btn_accept_proosal);
        modifyButton = findViewById(R.id.btn_modify_proposal);

        // restore the proposed time and the button visibility
        showProposalState();

        // modify a proposal
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modifying needs an existing proposal; with proposerId "0" the tap does nothing.
                if (!proposerId.equals("0")) {
                    // Both buttons stay disabled while a dialog or request is pending, which
                    // blocks double sends. Each exit path below turns them back on, except a
                    // successful reply, which closes the screen.
                    acceptButton.setEnabled(false);
                    modifyButton.setEnabled(false);
                    int intHour, intMinutes;
                    // TimePicker.getHour and getMinute exist from API 23; older devices use
                    // getCurrentHour and getCurrentMinute for the same values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intHour = timePicker.getHour();
                        intMinutes = timePicker.getMinute();
                    } else {
                        intHour = timePicker.getCurrentHour();
                        intMinutes = timePicker.getCurrentMinute();
                    }
                    selectedTime = String.valueOf(intHour) + ":" + String.valueOf(intMinutes);
                    selectedHour = String.valueOf(intHour);
                    selectedMinute = String.valueOf(intMinutes);

                    // Rebuilds the existing proposal so the handler can tell whether the user left
                    // it unchanged.
                    final Date currentDate = new Date(timeProposal * 1000L);
                    // Single "H" and "m" leave hour and minutes unpadded, so 9:05 formats as "9-5"
                    // and can match selectedHour and selectedMinute.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-H-m");
                    final String currentDateTextFormat = sdf.format(currentDate);
                    // The split gives day, month, year, hour and minute at indexes 0 to 4. dd and
                    // MM zero-pad day and month, so the match also needs selectedDay and
                    // selectedMonth from the calendar model in that two-digit form.
                    final String[] currentDateTextSplit = currentDateTextFormat.split("-");

                    // The buttons are enabled again before the error toast so the user can pick a
                    // day and retry.
                    if (selectedDateText == null) {
                        acceptButton.setEnabled(true);
                        modifyButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_datum),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                        return;
                    } else if (selectedTime == null) {
                        acceptButton.setEnabled(true);
                        modifyButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_time),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                        return;
                    } else if (currentDateTextSplit[0].equals(selectedDay) && currentDateTextSplit[1].equals(selectedMonth) &&
                            currentDateTextSplit[2].equals(selectedYear) && currentDateTextSplit[3].equals(selectedHour) &&
                            currentDateTextSplit[4].equals(selectedMinute)) {

                        // The choice equals the current proposal. If the other user made it, an
                        // unchanged choice means agreement, so the dialog offers acceptance; if
                        // this user made it, there is nothing to change and an error toast is
                        // shown instead.
                        if (proposerId.equals(otherUserId)) {
                            final Date acceptedDate = new Date(timeProposal * 1000L);
                            // Full month name and padded 24-hour time for the dialog text; the
                            // month name follows the default locale.
                            @SuppressLint("SimpleDateFormat") final SimpleDateFormat acceptedSdf = new SimpleDateFormat("dd MMMM yyyy - HH:mm");
                            final String acceptedDateTextFormat = acceptedSdf.format(acceptedDate);

                            new AlertDialog.Builder(DatingSetDate.this, R.style.AlertDialogTheme)
                                    .setMessage(String.format(DatingSetDate.this.getString(R.string.dating_accept_proposal_date), acceptedDateTextFormat))
                                    .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // acceptProposal keeps the buttons disabled until its
                                            // request fails or the screen finishes.
                                            acceptProposal();
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining the dialog restores both buttons so
                                            // another choice can be made.
                                            acceptButton.setEnabled(true);
                                            modifyButton.setEnabled(true);
                                        }
                                    })
                                    .show();
                        } else {
                            Toasty.error(
                                    DatingSetDate.this,
                                    "The selected date is the same as before",
                                    Toast.LENGTH_SHORT,
                                    true
                            ).show();
                            acceptButton.setEnabled(true);
                            modifyButton.setEnabled(true);
                        }
                        // Returns so the modify dialog below is reached only when the choice
                        // differs from the proposal.
                        return;
                    }

                    // Day, month and year appear as the calendar supplied them, while hour and
                    // minute stay unpadded, so 14 and 5 show as "14:5".
                    String modifyMsgAlert = selectedDay + "/" + selectedMonth + "/" + selectedYear + " " + selectedHour + ":" + selectedMinute;
                    new AlertDialog.Builder(DatingSetDate.this, R.style.AlertDialogTheme)
                            .setMessage(String.format(DatingSetDate.this.getString(R.string.dating_modify_proposal_date), modifyMsgAlert))
                            .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // modifyProposal posts the fields just read from the picker
                                    // and the calendar.
                                    modifyProposal();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    acceptButton.setEnabled(true);
                                    modifyButton.setEnabled(true);
                                }
                            })
                            .show();
                }
            }
        });

        // accept a proposal
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the signed-in user data on each tap and compared with the proposer
                // below.
                currentUserId = AppData.getUserData().getUser_id();

                // Proceeds only when a proposal exists and the current user did not make it;
                // otherwise the tap does nothing.
                if (!proposerId.equals("0") && (proposerId.equals("0") || !proposerId.equals(currentUserId))) {
                    acceptButton.setEnabled(false);
                    modifyButton.setEnabled(false);
                    int intHour, intMinutes;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intHour = timePicker.getHour();
                        intMinutes = timePicker.getMinute();
                    } else {
                        intHour = timePicker.getCurrentHour();
                        intMinutes = timePicker.getCurrentMinute();
                    }
                    selectedTime = String.valueOf(intHour) + ":" + String.valueOf(intMinutes);
                    selectedHour = String.valueOf(intHour);
                    selectedMinute = String.valueOf(intMinutes);

                    // Same five-part comparison as in the modify handler, with the same two-digit
                    // rule for day and month.
                    final Date currentDate = new Date(timeProposal * 1000L);
                    // Single "H" and "m" keep hour and minute unpadded, as String.valueOf does.
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy-H-m");
                    final String currentDateTextFormat = sdf.format(currentDate);
                    final String[] currentDateTextSplit = currentDateTextFormat.split("-");

                    // There are no early returns in this handler; the else-if chain alone keeps a
                    // failed check from reaching a dialog.
                    if (selectedDateText == null) {
                        acceptButton.setEnabled(true);
                        modifyButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_datum),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                    } else if (selectedTime == null) {
                        acceptButton.setEnabled(true);
                        modifyButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_time),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                    } else if (currentDateTextSplit[0].equals(selectedDay) && currentDateTextSplit[1].equals(selectedMonth) &&
                            currentDateTextSplit[2].equals(selectedYear) && currentDateTextSplit[3].equals(selectedHour) &&
                            currentDateTextSplit[4].equals(selectedMinute)) {

                        // An unchanged choice is confirmed as acceptance and sends ACCEPT_PROPOSAL
                        // for the existing time.
                        final Date acceptedDate = new Date(timeProposal * 1000L);
                        @SuppressLint("SimpleDateFormat") final SimpleDateFormat acceptedSdf = new SimpleDateFormat("dd MMMM yyyy - HH:mm");
                        final String acceptedDateTextFormat = acceptedSdf.format(acceptedDate);

                        new AlertDialog.Builder(DatingSetDate.this, R.style.AlertDialogTheme)
                                .setMessage(String.format(DatingSetDate.this.getString(R.string.dating_accept_proposal_date), acceptedDateTextFormat))
                                .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        acceptProposal();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        acceptButton.setEnabled(true);
                                        modifyButton.setEnabled(true);
                                    }
                                })
                                .show();
                    } else {
                        // A changed choice turns the accept tap into a modification, so the user
                        // can counter-propose from this button too.
                        String acceptMsgAlert = selectedDay + "/" + selectedMonth + "/" + selectedYear + " " + selectedHour + ":" + selectedMinute;
                        new AlertDialog.Builder(DatingSetDate.this, R.style.AlertDialogTheme)
                                .setMessage(String.format(DatingSetDate.this.getString(R.string.dating_modify_proposal_date), acceptMsgAlert))
                                .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        modifyProposal();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        acceptButton.setEnabled(true);
                                        modifyButton.setEnabled(true);
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // make a proposal
        makeProposalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only allowed before any proposal exists; once proposerId is set the tap does
                // nothing, and modify or accept handle changes.
                if (!proposerId.equals("0")) {
                } else {

                    // Disabled to block repeated sends. It is enabled again on validation errors
                    // and on every request failure in sendDateProposal.
                    makeProposalButton.setEnabled(false);
                    int intHour, intMinutes;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intHour = timePicker.getHour();
                        intMinutes = timePicker.getMinute();
                    } else {
                        intHour = timePicker.getCurrentHour();
                        intMinutes = timePicker.getCurrentMinute();
                    }
                    selectedTime = String.valueOf(intHour) + ":" + String.valueOf(intMinutes);
                    selectedHour = String.valueOf(intHour);
                    selectedMinute = String.valueOf(intMinutes);

                    // On a validation error the button is enabled again before the toast so the
                    // user can correct the choice and retry.
                    if (selectedDateText == null) {
                        makeProposalButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_datum),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                    } else if (selectedTime == null) {
                        makeProposalButton.setEnabled(true);
                        Toasty.error(
                                DatingSetDate.this,
                                DatingSetDate.this.getString(R.string.dating_please_select_time),
                                Toast.LENGTH_SHORT,
                                true
                        ).show();
                    } else {
                        // A first proposal needs no confirmation dialog; the request is sent right
                        // away.
                        sendDateProposal();
                    }
                }
            }
        });

        Date currentDate;
        String currentDateText;

        // Compares the text form of the boxed value with "0" to detect a missing or zero proposal
        // time.
        if (!String.valueOf(timeProposal).equals("0")) {
            currentDate = new Date(timeProposal * 1000L);
            // MMMM gives the full month name in the default locale and mmmm pads minutes to four
            // digits. Only day, month name and year (indexes 0 to 2) go to the calendar here,
            // together with the raw seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy-HH-mmmm");
            currentDateText = sdf.format(currentDate);

            String[] currentDateSplit = currentDateText.split("-");

            calendarView.setDateSelected(currentDateSplit[0], currentDateSplit[1], currentDateSplit[2], timeProposal);
        } else {
            // Without a proposal the calendar starts from its own initial state.
            calendarView.Initialize();
        }

        calendarView.setContext(this);
        // Receives controlsVisible, which this class keeps false.
        calendarView.showControls(controlsVisible);
    }

    // sets the time picker to the proposed time and shows the buttons matching the proposal state
    private void showProposalState() {

        Date currentDate;
        String currentDateText;

        // Only a real proposal moves the picker, once. Otherwise it keeps its default time.
        if (!pickerSet && !String.valueOf(timeProposal).equals("0")) {
            pickerSet = true;
            currentDate = new Date(timeProposal * 1000L);
            // Only hour and minute are used from this format; Integer.valueOf turns padded fields
            // such as "09" and "0005" into 9 and 5.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy-HH-mmmm");
            currentDateText = sdf.format(currentDate);

            String[] currentDateSplit = currentDateText.split("-");

            // Same API 23 split as in the handlers, here for the setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.valueOf(currentDateSplit[3]));
                timePicker.setMinute(Integer.valueOf(currentDateSplit[4]));
            } else {
                timePicker.setCurrentHour(Integer.valueOf(currentDateSplit[3]));
                timePicker.setCurrentMinute(Integer.valueOf(currentDateSplit[4]));
            }
        }


        // dateAccepted "1" hides the whole proposal area, so no button can act on an accepted
        // date.
        if (dateAccepted.equals("1")) {
            activeProposalLayout.setVisibility(View.GONE);
        } else {
            // No proposal yet, so only the make button is shown.
            if (proposerId.equals("0")) {
                makeProposalButton.setVisibility(View.VISIBLE);
            } else {
                // The other user proposed, so this user may accept or counter with modify;
                // otherwise this user made the proposal and may only modify it.
                if (proposerId.equals(otherUserId)) {
                    modifyButton.setVisibility(View.VISIBLE);
                    acceptButton.setVisibility(View.VISIBLE);
                } else {
                    modifyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // send a date proposal
    private void sendDateProposal() {
        // When offline nothing is sent and the button is enabled again at once, with no message
        // shown.
        if (NetworkStateChangeReceiver.isConnected) {
            // set url
            String WEB_URL = AppData.api + "update_date_actions.php";

            // get user id
            SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
            // The user id falls back to "0" when the preference is missing.
            String userId = sp.getString(AppData.sp_user_id, "0");

            // prepare post STRING
            Map<String, String> param = new HashMap<>();
            // Date and time parts go as the strings held in the fields, so hour and minute arrive
            // unpadded.
            param.put("date_id", dateId);
            param.put("user_id", userId);
            param.put("u_id", otherUserId);
            param.put("date", selectedDay);
            param.put("month", selectedMonth);
            param.put("year", selectedYear);
            param.put("hour", selectedHour);
            param.put("min", selectedMinute);
            // actions selects the server operation; the three request methods share one endpoint
            // and differ in this value and in which fields they send.
            param.put("actions", "DATE_PROPOSAL");
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("web_key", AppData.WEB_KEY);

            // make request
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, WEB_URL, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject serverReply) {
                            handleResponse(serverReply);
                        }

                        private void handleResponse(JSONObject serverReply) {
                            try {
                                // Success is an Error field equal to "None". Any other value
                                // enables the button again, and a missing Error key throws
                                // JSONException, which is handled the same way.
                                if (serverReply.getString("Error").equals("None")) {
                                    Intent resultIntent = new Intent();
                                    // Reports RESULT_OK to the screen that started this one for a
                                    // result, then closes.
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    // set back out and finish
                                    DatingSetDate.this.finish();
                                } else {
                                    makeProposalButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                makeProposalButton.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley errors such as timeouts also enable the button so the user can retry.
                    makeProposalButton.setEnabled(true);
                }
            });

            // Queued on the app-wide queue; the callbacks run later, after onClick has returned.
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {
            makeProposalButton.setEnabled(true);
        }
    }

    // accept request
    private void acceptProposal() {
        // Same flow as sendDateProposal but with no date fields, only the ACCEPT_PROPOSAL action
        // for dateId.
        if (NetworkStateChangeReceiver.isConnected) {
            // set url
            String WEB_URL = AppData.api + "update_date_actions.php";

            // get user id
            SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
            String userId = sp.getString(AppData.sp_user_id, "0");

            // prepare post STRING
            Map<String, String> param = new HashMap<>();
            param.put("date_id", dateId);
            param.put("user_id", userId);
            param.put("u_id", otherUserId);
            param.put("actions", "ACCEPT_PROPOSAL");
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("web_key", AppData.WEB_KEY);

            // make request
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, WEB_URL, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject serverReply) {
                            handleResponse(serverReply);
                        }

                        private void handleResponse(JSONObject serverReply) {
                            try {
                                if (serverReply.getString("Error").equals("None")) {
                                    Intent resultIntent = new Intent();
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    // set back out and finish
                                    DatingSetDate.this.finish();
                                } else {
                                    // Any failure restores both buttons, which the click handler
                                    // disabled before the dialog.
                                    acceptButton.setEnabled(true);
                                    modifyButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                acceptButton.setEnabled(true);
                                modifyButton.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    acceptButton.setEnabled(true);
                    modifyButton.setEnabled(true);
                }
            });

            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {
            acceptButton.setEnabled(true);
            modifyButton.setEnabled(true);
        }
    }

    // modify request
    private void modifyProposal() {
        // Mirrors sendDateProposal with MODIFY_PROPOSAL, and on every failure path it restores the
        // accept and modify buttons instead of the make button.
        if (NetworkStateChangeReceiver.isConnected) {
            // set url
            String WEB_URL = AppData.api + "update_date_actions.php";

            // get user id
            SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE);
            String userId = sp.getString(AppData.sp_user_id, "0");

            // prepare post STRING
            Map<String, String> param = new HashMap<>();
            param.put("date_id", dateId);
            param.put("user_id", userId);
            param.put("u_id", otherUserId);
            param.put("date", selectedDay);
            param.put("month", selectedMonth);
            param.put("year", selectedYear);
            param.put("hour", selectedHour);
            param.put("min", selectedMinute);
            param.put("actions", "MODIFY_PROPOSAL");
            param.put("lang", Locale.getDefault().getLanguage());
            param.put("web_key", AppData.WEB_KEY);

            // make request
            CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, WEB_URL, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject serverReply) {
                            handleResponse(serverReply);
                        }

                        private void handleResponse(JSONObject serverReply) {
                            try {
                                if (serverReply.getString("Error").equals("None")) {
                                    Intent resultIntent = new Intent();
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    // set back out and finish
                                    DatingSetDate.this.finish();
                                } else {
                                    acceptButton.setEnabled(true);
                                    modifyButton.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                acceptButton.setEnabled(true);
                                modifyButton.setEnabled(true);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    acceptButton.setEnabled(true);
                    modifyButton.setEnabled(true);
                }
            });

            AppController.getInstance().addToRequestQueue(jsObjRequest);
        } else {
            acceptButton.setEnabled(true);
            modifyButton.setEnabled(true);
        }
    }

    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthModel) {
        // Month then year from the scrolled model, joined by a space.
        String monthTxt = dayDateMonthModel.month + " " + dayDateMonthModel.year;
        monthLabel.setText(monthTxt);
    }

    @Override
    public void newDateSelected(DayDateMonthYearModel dayDateMonthModel) {
        // The display text only serves as the day-picked flag. The numeric month, not the display
        // month, goes into selectedMonth for the comparison and the request.
        selectedDateText = dayDateMonthModel.date + " " + dayDateMonthModel.month + " " + dayDateMonthModel.year;
        selectedDay = dayDateMonthModel.date;
        selectedMonth = dayDateMonthModel.monthNumeric;
        selectedYear = dayDateMonthModel.year;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the buttons reflect the values this screen was opened
        // with; the picker keeps the time picked.
        showProposalState();
    }
}
