/*
 * Lets the user pick a day on a horizontal calendar and a time on a 24-hour picker, confirm in a
 * dialog, and then POST a MODIFY_PROPOSAL action to send_invitation_counter.php. The ids come from
 * the u_id and date_id intent extras. The calendar reports picks through newDateSelected, which
 * fills the fields the submit path needs. The submit button is disabled for the whole attempt and
 * re-enabled whenever the attempt stops short; a reply whose Error is "None" sets RESULT_OK and
 * finishes.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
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

public class SendCounterDateProposal extends DefaultActivity implements HorizontalCalendarListener{
    private HorizontalCalendarView calendarView;
    private TimePicker timePicker;
    /**
     * Passed to calendarView.showControls on each setup; nothing here changes it from false.
     */
    private boolean showControls=false;
    /**
     * selectedDateLabel stays null until the calendar reports a pick, and the submit click refuses
     * to continue while it is null.
     */
    private String selectedTime=null, selectedDateLabel=null, selectedDateText=null;
    /**
     * Null only before the first setupCalendar call, which uses that as its first-run flag.
     */
    private Long nowMillis;
    private TextView monthLabel;
    /**
     * Filled from the calendar pick (day, numeric month, year) and from the submit click (hour,
     * minute), then sent unpadded as separate POST parameters.
     */
    private String selectedHour, selectedMinute, selectedDay, selectedYear,selectedMonthNumeric;
    private String dateId="", userId="";
    private Button submitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_set_date);

        registerReceiver(myReceiver,new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.dating_head_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        AppCompatImageView rightBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getExtras() is dereferenced directly, so the starting intent has to carry extras.
        userId=getIntent().getExtras().getString("u_id");
        dateId=getIntent().getExtras().getString("date_id");

        calendarView=findViewById(R.id.horizontalcalendarview);
        timePicker=findViewById(R.id.datePicker);
        timePicker.setIs24HourView(true);
        monthLabel=findViewById(R.id.month);
        submitButton=findViewById(R.id.make_proposal);
        submitButton.setText(R.string.dating_modify_btnb);

        setupCalendar();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot open another confirmation; each early
                // return, and the dialog's no or cancel, re-enables it.
                submitButton.setEnabled(false);
                int hour, minute;
                // TimePicker.getHour and getMinute exist from API 23; older devices use
                // getCurrentHour and getCurrentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                }
                else
                {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // Built unpadded, so 7:05 becomes "7:5"; the padded form for the server label is
                // built below.
                selectedTime=hour+":"+minute;
                selectedHour=String.valueOf(hour);
                selectedMinute=String.valueOf(minute);

                // Stops the submit if no day has been picked on the calendar yet.
                if(selectedDateLabel==null){
                    submitButton.setEnabled(true);
                    Toasty.error(SendCounterDateProposal.this, getString(R.string.dating_please_select_datum), Toast.LENGTH_SHORT, true).show();
                    return;
                }

                if(selectedTime==null){
                    submitButton.setEnabled(true);
                    Toasty.error(SendCounterDateProposal.this, getString(R.string.dating_please_select_time), Toast.LENGTH_SHORT, true).show();
                    return;
                }
                String hours;
                // Padding: 7:05 gives "07:05", 14:05 gives "14:05" and 7:30 gives "07:30".
                if(minute < 10){
                    if(hour<10){
                        hours="0"+(hour)+":"+"0"+(minute);
                    }else {
                        hours=(hour)+":"+"0"+(minute);
                    }
                }else{
                    hours=(hour<10 ? "0"+hour : String.valueOf(hour))+":"+(minute);
                }

                // Joins the calendar label built in newDateSelected with the padded time; for 7:05
                // the label is followed by " @ 07:05".
                final String inputTime=selectedDateLabel+" @ "+hours;

                // Only the yes answer sends the request; no and cancel only re-enable the button.
                new AlertDialog.Builder(SendCounterDateProposal.this, R.style.AlertDialogTheme)
                        .setMessage(R.string.date_acept_by_change_date)
                        .setPositiveButton(R.string.ans_yes, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitProposal(inputTime);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitButton.setEnabled(true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                submitButton.setEnabled(true);
                            }
                        })
                        .show();

            }
        });
    }

    /**
     * Initializes the calendar and, on its first run from onCreate, sets the time picker to the
     * current time; the run from onResume keeps a chosen time.
     */
    private void setupCalendar() {
        boolean firstRun = nowMillis == null;
        nowMillis=System.currentTimeMillis();
        Date currentDate = new Date(nowMillis);
        // Splits into day, month name, year, hour and minute; "HH" is 24-hour, and "mmmm" pads
        // minutes to four digits, e.g. "0005", which Integer.valueOf reads back as 5.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy-HH-mmmm");
        String date = dateFormat.format(currentDate);
        String[] dateArray=date.split("-");

        // Runs again on every onResume, and onResume also follows onCreate, so the calendar is
        // built twice on a fresh start.
        calendarView.Initialize();
        calendarView.setContext(this);
        calendarView.showControls(showControls);

        // setHour and setMinute need API 23; older devices use setCurrentHour and
        // setCurrentMinute.
        if(firstRun && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            timePicker.setHour(Integer.valueOf(dateArray[3]));
            timePicker.setMinute(Integer.valueOf(dateArray[4]));
        }else if(firstRun){
            timePicker.setCurrentHour(Integer.valueOf(dateArray[3]));
            timePicker.setCurrentMinute(Integer.valueOf(dateArray[4]));
        }
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel data) {
        // Shows the month and year scrolled to in the header label.
        String date = String.valueOf(data.month+" "+data.year);
        monthLabel.setText(date);

    }

    @Override
    public void newDateSelected(DayDateMonthYearModel data) {
        // Keeps a readable label for the confirmation text, plus the separate day, numeric month
        // and year strings sent to the server; each pick replaces all of them.
        selectedDateLabel=String.valueOf(data.day+", "+data.month+" "+data.date);
        selectedDateText=String.valueOf(data.date+"-"+data.monthNumeric+"-"+data.year);
        selectedDay=data.date;
        selectedMonthNumeric=data.monthNumeric;
        selectedYear=data.year;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupCalendar();
    }

    private void submitProposal(final String inputTime) {
        // With no connection the request is skipped without a message and the button is
        // re-enabled, so the user can try again.
        if(!NetworkStateChangeReceiver.isConnected){
            submitButton.setEnabled(true);
            return;
        }
        String function="send_invitation_counter.php";
        String url=AppData.api + function;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, Activity.MODE_PRIVATE);
        // The sender id comes from stored user info and defaults to "0" when none is saved; u_id
        // carries the id from the intent extra.
        String user_id = sp.getString(AppData.sp_user_id, "0");

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("date_id", dateId);
        parameters.put("user_id", user_id);
        parameters.put("input_time", inputTime);
        parameters.put("u_id", userId);
        // These come from the last calendar pick; a pick has happened, because the click checks
        // selectedDateLabel, which is set in the same call.
        parameters.put("date", selectedDay);
        parameters.put("month", selectedMonthNumeric);
        parameters.put("year", selectedYear);
        // Hour and minute go unpadded, e.g. 7 and 5, alongside the padded input_time ending in " @
        // 07:05".
        parameters.put("hour", selectedHour);
        parameters.put("min", selectedMinute);
        parameters.put("actions", "MODIFY_PROPOSAL");
        // Language code of the device's default locale, such as "en".
        parameters.put("lang", Locale.getDefault().getLanguage());
        parameters.put("web_key", AppData.WEB_KEY);

        CustomRequest req = new CustomRequest(Request.Method.POST, url, parameters,
                new Response.Listener()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        // The listener is untyped, so the response is cast to JSONObject; a reply
                        // without an "Error" key throws JSONException, which re-enables the
                        // button.
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject output)
                    {
                        try
                        {
                            if(output.getString("Error").equals("None")){
                                Intent returnIntent = new Intent();
                                // The caller gets RESULT_OK with an empty intent only when Error
                                // is "None".
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }else{
                                submitButton.setEnabled(true);
                            }
                        } catch (JSONException e)
                        {
                            submitButton.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network or server errors re-enable the button without any message.
                        submitButton.setEnabled(true);
                    }
                });
        // Queued on the app-wide Volley queue; Volley delivers the callbacks later on the main
        // thread.
        AppController.getInstance().addToRequestQueue(req);
    }
}
