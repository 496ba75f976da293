package com.selvidex.belgium.core.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingInfoActivity extends DefaultActivity {

    private EditText birthdateInput;
    private Calendar calendar;
    private int currentYear, currentMonth, currentDay;
    String gender = "0";
    RadioButton maleButton,femaleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_info);
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));
        //Set ToolBar
        AppCompatTextView toolbar_title = findViewById(R.id.tool_bar_title);
        toolbar_title.setText(getString(R.string.missing_info_tool_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
       maleButton = findViewById(R.id.genderMale);
       femaleButton = findViewById(R.id.genderFemale);


        //get the current date
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);


        birthdateInput = findViewById(R.id.edt_dob);
        birthdateInput.setFocusable(false);
        birthdateInput.setFocusableInTouchMode(false);


        //Click Button
        Button mOkButton = findViewById(R.id.img_ok);
        mOkButton.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                saveMissingInfo();
            }
        });


        //Register Male
        maleButton.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                gender = "2";
            }
        });

        //Register Female
        femaleButton.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                gender = "1";
            }
        });


        //Register Birthdate
        birthdateInput.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view){
                setDate(view);
            }
        });



    }

    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == 999) {
            return new DatePickerDialog(this, dateSetListener, currentYear, currentMonth, currentDay);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            applyBirthdate(year, month + 1, day);
        }
    };

    private void applyBirthdate(int year, int month, int day){
        try {
            // Get today's date string
            Date date = new Date() ;
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy") ;
            String today = dateFormat.format(date) ;

            String selected = String.valueOf(day + "-" + month + "-" + year);
            SimpleDateFormat currDate = new SimpleDateFormat("dd-MM-yyyy");
            Date selectedDate = currDate.parse(selected);
            Date todayDate = currDate.parse(today);

            long diff = todayDate.getTime() - selectedDate.getTime();
            long days = diff / (24 * 60 * 60 * 1000);
            String days_remain = Long.toString(days);
            // More than 6569 days (about 18 years) from the chosen date to today; a future date is negative
            if (days > 6569) {
                birthdateInput.setText(    "" + month + "/" + day + "/" + year);
            } else {
                new AlertDialog.Builder(this,R.style.AlertDialogTheme)
                        .setMessage(R.string.age_not_met)
                        .setPositiveButton(R.string.answer_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })

                        .show();
            }
        } catch (Exception e) {
        }

    }

    private void saveMissingInfo() {

        if(!NetworkStateChangeReceiver.isConnected) return ;

        String url       = AppData.api + "update_missing_info.php";
        String user_id   = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE).getString(AppData.sp_user_id,  "0");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", user_id);
        postParam.put("gender", gender);
        postParam.put("birthdate", birthdateInput.getText().toString().trim());
        postParam.put("lang", Locale.getDefault().getLanguage());
        postParam.put("web_key", AppData.WEB_KEY);

        CustomRequest jsonObjectRequest = new CustomRequest( Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response){
                try {
                    String error = response.getString("Error");
                    if(error.equals("None"))
                    {
                        JSONObject data = response.getJSONObject("Responsedata");
                        AppData.getUserData().setGender(data.getString("gender"));
                        AppData.getUserData().setAge(data.getString("age"));
                        AppData.getUserData().setBirthdate(data.getString("birthdate"));
                         finish();
                    }else
                    {
                         Toasty.error(MissingInfoActivity.this, R.string.err_occured,Toast.LENGTH_SHORT, true).show();
                    }

                }  catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
