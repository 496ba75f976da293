/*
 * Lets the user pick a day on a horizontal calendar and a time on a 24-hour picker, then returns
 * both to the calling activity as a result. The calendar reports scrolls and picks through the
 * HorizontalCalendarListener callbacks, which update the month label and fill the selected*
 * fields. The picker is read only when the proposal button is tapped. setupCalendar runs from
 * onCreate and again from each onResume. A result is returned only when counterProposal is "0" and
 * a day has been picked, and the caller reads it by the extra keys set here.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selvidex.belgium.R;
import com.selvidex.belgium.librairies.horizontalcalendarview.DayDateMonthYearModel;
import com.selvidex.belgium.librairies.horizontalcalendarview.HorizontalCalendarListener;
import com.selvidex.belgium.librairies.horizontalcalendarview.HorizontalCalendarView;
import com.selvidex.belgium.librairies.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendDateInviteProposalDate extends DefaultActivity implements HorizontalCalendarListener {
    //Horizontal Calendar
    private HorizontalCalendarView calendarView;
    /**
     * Passed to calendarView.showControls on each setupCalendar run; nothing in this class changes
     * it.
     */
    private boolean showControls = false;

    private TimePicker timePicker;

    //Current Month Title Label
    private TextView monthLabel;

    //Selected DateTime Label
    private String selectedTime = null;
    /**
     * Null until newDateSelected first runs; the button handler treats null as no day picked and
     * shows an error instead of returning.
     */
    private String selectedDateLabel = null;
    private String selectedDate;
    private String selectedMonthNumeric;
    private String selectedYear;
    private String selectedFullDate = null;

    private String selectedHour;
    private String selectedMinute;
    /**
     * Overwritten in onCreate from the "counterProposal" extra; "0" returns a result, and "1" only
     * runs the two checks.
     */
    private String counterProposal = "0";

    //Button
    private Button proposalButton;
    /**
     * Null until setupCalendar first runs, which is how setupCalendar tells its first run from
     * later ones.
     */
    private Long timeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dating_set_date);
        // Listens for "BROADCAST_NOTIFICATION" broadcasts through myReceiver, which this class
        // gets from DefaultActivity.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        ((AppCompatTextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.dating_head_title));
        AppCompatImageView backButton = findViewById(R.id.backBtn);
        AppCompatImageView rightButton = findViewById(R.id.rightBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendDateInviteProposalDate.this.finish();
            }
        });

        // Callers must start this activity with a "counterProposal" extra, as SendDatingInvite
        // does with "0"; the value picks which branch the button runs.
        counterProposal = getIntent().getExtras().getString("counterProposal");

        calendarView = findViewById(R.id.horizontalcalendarview);
        timePicker = findViewById(R.id.datePicker);
        // 24-hour mode matches the HH hour that setupCalendar feeds in and the hour the button
        // handler reads back.
        timePicker.setIs24HourView(true);

        monthLabel = findViewById(R.id.month);
        proposalButton = findViewById(R.id.make_proposal);

        setupCalendar();

        proposalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeat taps cannot run the handler twice; each error branch
                // turns it back on, and the success branch finishes the activity instead.
                SendDateInviteProposalDate.this.proposalButton.setEnabled(false);

                String hour;
                String minute;
                int tpHour = 0;
                int tpMinute = 0;

                // getHour and getMinute exist from API 23; older devices use the deprecated
                // getCurrentHour and getCurrentMinute, whose Integer results unbox here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tpHour = timePicker.getHour();
                    tpMinute = timePicker.getMinute();
                } else {
                    tpHour = timePicker.getCurrentHour();
                    tpMinute = timePicker.getCurrentMinute();
                }

                // Unpadded form, so 9 h 5 min gives "9:5"; it is stored in selectedTime, but the
                // padded text built below is what goes into the result.
                String timeText = tpHour + ":" + tpMinute;
                selectedTime = timeText;

                // Sent unpadded as part_d and part_e, so 9:05 gives "9" and "5".
                selectedHour = String.valueOf(tpHour);
                selectedMinute = String.valueOf(tpMinute);

                if (counterProposal.equals("0")) {
                    if (selectedDateLabel == null) {
                        proposalButton.setEnabled(true);
                        Toasty.error(SendDateInviteProposalDate.this, getString(R.string.dating_please_select_datum), Toast.LENGTH_SHORT, true).show();
                    } else if (selectedTime == null) {
                        proposalButton.setEnabled(true);
                        Toasty.error(SendDateInviteProposalDate.this, getString(R.string.dating_please_select_time), Toast.LENGTH_SHORT, true).show();
                    } else {

                        // Minutes and hours under 10 get a leading zero: 9:05 gives "09:05",
                        // 14:05 gives "14:05" and 9:30 gives "09:30".
                        if (tpMinute < 10) {
                            if (tpHour < 10) {
                                hour = "0" + tpHour;
                                minute = "0" + tpMinute;
                                timeText = hour + ":" + minute;
                            }else{
                                hour = String.valueOf(tpHour);
                                minute = "0" + tpMinute;
                                timeText = hour + ":" + minute;
                            }
                        } else {
                            timeText = (tpHour < 10 ? "0" + tpHour : String.valueOf(tpHour)) + ":" + tpMinute;
                        }

                        // The caller reads these extras back by key: the display label, the padded
                        // time, the full day as one string, and each part on its own.
                        Intent proposalIntent = new Intent();
                        proposalIntent.putExtra("dateSelected", selectedDateLabel);
                        proposalIntent.putExtra("selectedTime", timeText);
                        // Built in newDateSelected as date-monthNumeric-year; SendDatingInvite
                        // parses it with the pattern dd-MM-yyyy.
                        proposalIntent.putExtra("final_date_time", selectedFullDate);
                        proposalIntent.putExtra("part_a", selectedDate);
                        proposalIntent.putExtra("part_b", selectedMonthNumeric);
                        proposalIntent.putExtra("part_c", selectedYear);
                        proposalIntent.putExtra("part_d", selectedHour);
                        proposalIntent.putExtra("part_e", selectedMinute);
                        setResult(Activity.RESULT_OK, proposalIntent);
                        finish();
                    }
                } else if (counterProposal.equals("1")) {
                    if (selectedDateLabel == null) {
                        proposalButton.setEnabled(true);
                        Toasty.error(SendDateInviteProposalDate.this, getString(R.string.dating_please_select_datum), Toast.LENGTH_SHORT, true).show();
                    } else if (selectedTime == null) {
                        proposalButton.setEnabled(true);
                        Toasty.error(SendDateInviteProposalDate.this, getString(R.string.dating_please_select_time), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the calendar and, on its first run from onCreate, sets the picker to the current
     * time; the run from onResume keeps the time the user picked.
     */
    private void setupCalendar() {
        boolean firstRun = timeMillis == null;
        timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        // HH gives the hour and mmmm gives the minute padded to four digits, so at 09:07 parts 3
        // and 4 are "09" and "0007", which Integer.valueOf reads as 9 and 7. Part 1 holds the
        // month name in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMMM-yyyy-HH-mmmm");
        String dateTime = simpleDateFormat.format(date);
        String[] dateParts = dateTime.split("-");

        calendarView.Initialize();
        calendarView.setContext(SendDateInviteProposalDate.this);
        calendarView.showControls(showControls);

        // Uses the same API split as the button handler: setHour and setMinute from API 23, and
        // the deprecated setters below it.
        if (firstRun && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(Integer.valueOf(dateParts[3]));
            timePicker.setMinute(Integer.valueOf(dateParts[4]));
        } else if (firstRun) {
            timePicker.setCurrentHour(Integer.valueOf(dateParts[3]));
            timePicker.setCurrentMinute(Integer.valueOf(dateParts[4]));
        }

        proposalButton.setVisibility(View.VISIBLE);
    }

    //Update Month Title Label onScroll
    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel dateItem) {
        // Joins month and year with a space, as the model gives them, to title the month in view.
        String monthLabelShownString = dateItem.month + " " + dateItem.year;

        monthLabel.setText(monthLabelShownString);
    }

    //Update new date selected
    @Override
    public void newDateSelected(DayDateMonthYearModel dateItem) {
        // Label in the form "day, month date"; once set it stays set, since nothing in this class
        // clears it.
        selectedDateLabel = dateItem.day + ", " + dateItem.month + " " + dateItem.date;
        // Full date as date-monthNumeric-year for the final_date_time extra; the three parts are
        // also kept for part_a to part_c.
        selectedFullDate = String.valueOf(dateItem.date + "-" + dateItem.monthNumeric + "-" + dateItem.year);
        selectedDate = dateItem.date;
        selectedMonthNumeric = dateItem.monthNumeric;
        selectedYear = dateItem.year;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the calendar on every resume; the picked day and time stay.
        setupCalendar();
    }
}
