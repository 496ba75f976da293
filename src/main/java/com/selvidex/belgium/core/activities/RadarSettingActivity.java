/*
 * Lets the user edit what they search for: a gender code, an age range from a two-thumb slider,
 * and a search city. Gender and age changes are written into the shared AppData user object as
 * soon as they happen. The OK button then pushes the age range and gender through GeneralFunctions
 * and returns RESULT_OK. The city comes either from the Places autocomplete screen, handled in
 * onActivityResult, or from the device position, through trackLocation and then whereIAM. Both
 * city routes post the city with saveSearchLocation and copy its name and coordinates into
 * AppData.
 */
package com.selvidex.belgium.core.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.selvidex.belgium.librairies.location.ADLocation;
import com.selvidex.belgium.librairies.location.MyTrackerPerso;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarSettingActivity extends DefaultActivity implements MyTrackerPerso.ADLocationListener {


    RadioGroup genderGroup;
    RadioButton maleButton, femaleButton, allGendersButton;
    TextView ageText, locationText;
    MultiSlider ageSlider;
    Button okButton;
    /**
     * lookingGender holds either a code "1", "2" or "3", or, right after onCreate, the matching
     * localized label; see the conversion further down.
     */
    String ageStart, ageEnd, lookingGender;
    LinearLayout locationLayout;
    ImageView locationButton;
    /**
     * Last device position reported to whereIAM, kept as decimal strings; the Places route does
     * not set these fields.
     */
    private String latitude, longitude;
    /**
     * Holds the male, female and all buttons in that order; onCreate fills it and uses it only to
     * check the button whose text matches the stored gender.
     */
    ArrayList<RadioButton> genderButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_setting);
        // Registers the inherited myReceiver for "BROADCAST_NOTIFICATION" broadcasts while this
        // screen exists.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.i_am_interested_in_pro));

        final AppCompatImageView backBtn = findViewById(R.id.backBtn);
        final AppCompatImageView headerRBtn = findViewById(R.id.rightBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        genderGroup = findViewById(R.id.radioGender);
        maleButton = findViewById(R.id.genderMale);
        femaleButton = findViewById(R.id.genderFemale);
        allGendersButton = findViewById(R.id.genderall);
        ageText = findViewById(R.id.txt_age);
        ageSlider = findViewById(R.id.range_slider5);
        okButton = findViewById(R.id.img_ok);

        locationLayout = findViewById(R.id.linear_location);
        locationText = findViewById(R.id.location);
        locationButton = findViewById(R.id.imageView13);

        // An empty stored city shows the unknown-city string; any other city is shown in
        // parentheses, e.g. "(Paris)".
        if (AppData.getUserData().getSearch_home().equals("")) {
            locationText.setText(R.string.unknown_city);
        } else {
            locationText.setText("(" + AppData.getUserData().getSearch_home() + ")");
        }

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackLocation();
            }
        });

        // Opens the full-screen Places autocomplete limited to cities; the choice comes back to
        // onActivityResult under request code 1000. If Play services are missing or need repair,
        // the stack trace is printed and nothing opens.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .setFilter(autocompleteFilter)
                                    .build(RadarSettingActivity.this);
                    startActivityForResult(intent, 1000);
                } catch (GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the age range and gender are sent here; the city was already posted when it was
        // picked. The values sent are whatever the fields hold at the moment of the tap.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralFunctions gf = new GeneralFunctions(RadarSettingActivity.this);
                // Update user age
                gf.Update_Looking_Age(ageStart, ageEnd);
                // Update user gender
                gf.Update_Looking_Gender(lookingGender);

                // An empty intent carries only RESULT_OK; the back paths just finish, which leaves
                // the default RESULT_CANCELED for the caller.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Initialize age range
        ageStart = AppData.getUserData().getLooking_age_start();
        ageEnd = AppData.getUserData().getLooking_age_end();

        // Initialize gender user info
        lookingGender = AppData.getUserData().getLooking_gender();
        // The stored code is turned into its localized label so it can be matched against the
        // radio buttons' text below. A code outside 1 to 3 is kept as is, matches no button, and
        // leaves none checked.
        if(lookingGender.equals("1")) {
            lookingGender = getString(R.string.inter_male);
        } else if(lookingGender.equals("2")) {
            lookingGender = getString(R.string.inter_female);
        } else if(lookingGender.equals("3")) {
            lookingGender = getString(R.string.both_interested);
        }

        // Integer.valueOf throws NumberFormatException if a stored age is not a whole number, such
        // as an empty string. The thumbs are set before the change listener is attached, so these
        // calls do not write back to AppData.
        ageSlider.getThumb(0).setValue(Integer.valueOf(ageStart));
        ageSlider.getThumb(1).setValue(Integer.valueOf(ageEnd));
        ageText.setText("Age " + ageStart + " - " + ageEnd + " years");

        genderButtons.add(maleButton);
        genderButtons.add(femaleButton);
        genderButtons.add(allGendersButton);
        // Matching is by visible text, so the label strings must equal the button texts exactly.
        for(int i=0; i<genderButtons.size(); i++) {
            if(lookingGender.equals(genderButtons.get(i).getText().toString())) {
                genderButtons.get(i).setChecked(true);
            }
        }

        // Each gender button switches lookingGender to its numeric code and writes it to AppData
        // at once, before OK is pressed. Leaving with back keeps that change in AppData but skips
        // Update_Looking_Gender.
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingGender = "1";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingGender = "2";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });
        allGendersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookingGender = "3";
                AppData.getUserData().setLooking_gender(lookingGender);
            }
        });

        // Thumb 0 is the lower age and any other index the upper one. Each move updates the field,
        // AppData and the label; e.g. dragging thumb 1 to 45 while the start is 18 shows "Age 18 -
        // 45 years".
        ageSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                if(thumbIndex==0) {
                    ageStart = String.valueOf(value);
                    AppData.getUserData().setLooking_age_start(ageStart);
                } else {
                    ageEnd = String.valueOf(value);
                    AppData.getUserData().setLooking_age_end(ageEnd);
                }
                ageText.setText("Age " + ageStart + " - " + ageEnd + " years");
            }
        });
    }

    /**
     * With fine location already granted, this starts MyTrackerPerso, which reports back through
     * whereIAM. Otherwise it asks for fine and coarse location under request code 101, and the
     * flow resumes in onRequestPermissionsResult.
     */
    private void trackLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            MyTrackerPerso myTrackerPerso = new MyTrackerPerso(this, this);
            myTrackerPerso.track();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        }
    }


    /**
     * Only grantResults[0] decides whether tracking starts; it is the fine-location answer, since
     * that permission is listed first in the request. A denial or an empty result does nothing, so
     * the button must be tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MyTrackerPerso myTrackerPerso = new MyTrackerPerso(this, this);
            myTrackerPerso.track();
        }
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED; gender and age edits already
     * written to AppData stay there.
     */
    @Override
    public void onBackPressed() {
        finish();
    }



    /**
     * Save User's search location.
     */
    private void saveSearchLocation(String hometown, String latitude, String longitude) {
        // 0- if no internet connection, exit quickly
        if(!NetworkStateChangeReceiver.isConnected) {
            // When offline, nothing is sent and no message is shown. Both callers still update
            // AppData afterwards, so the new city is then stored only locally.
            return;
        }

        // 1- create Url
        String url = AppData.api + "update_cities_search.php";
        // 2- retrieve user id from shared preferences
        SharedPreferences sp = getApplicationContext().getSharedPreferences(AppData.sp_user_info, MODE_PRIVATE);
        // Falls back to "0" when no user id is stored.
        String user_id = sp.getString(AppData.sp_user_id, "0");
        // 3- assemble parameters
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("hometown", hometown);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // Sends the device language code, e.g. "fr" or "nl".
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        // 4- assemble and send the request
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                    // Only checks that "Error" is "None" and reads "Responsedata". A missing key
                    // throws JSONException, which is just printed, and network failures reach the
                    // empty error listener and are dropped.
                    public void handleResponse(JSONObject response) {
                        try {
                            if (response.getString("Error").equals("None")) {
                                JSONObject responseData = response.getJSONObject("Responsedata");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                1));
        // The retry policy above gives a 15 s timeout and one retry, with backoff multiplier 1, so
        // the retry also waits 15 s. The queue runs the request asynchronously, so the caller goes
        // on before the server answers.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }



    /**
     * Get user choice of address search from Google Places API Picker
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 matches the autocomplete launch; a cancelled pick, which is neither OK
        // nor RESULT_ERROR, is ignored.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                locationText.setText("(" + place.getName().toString() + ")");
                Log.i(TAG, "Place Selected: " + place.getName());
                // The server is posted before AppData is updated, but both use the same name and
                // the same coordinates from place.getLatLng().
                saveSearchLocation(place.getName().toString(),
                        String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
                AppData.getUserData().setSearch_home(place.getName().toString());
                AppData.getUserData().setSearch_lat(String.valueOf(place.getLatLng().latitude));
                AppData.getUserData().setSearch_long(String.valueOf(place.getLatLng().longitude));
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Autocomplete failures are only logged; the shown city and AppData stay
                // unchanged.
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Retrieve user's current position
     */
    @Override
    public void whereIAM(ADLocation ADLoc) {
        // Retrieve user's location
        latitude = String.valueOf(ADLoc.getLat());
        longitude = String.valueOf(ADLoc.getLongi());
        final String hometown;
        // An empty city name from the tracker is replaced by the localized unknown-city string.
        // That string is then what gets shown, posted and stored as the hometown.
        if(ADLoc.getCity().length() > 0) {
            hometown = ADLoc.getCity();
        } else {
            hometown = getString(R.string.unknown_city);
        }
        // Update textview 'home town'
        locationText.setText("(" + hometown + ")");
        Log.i(TAG, "Place Selected: " + hometown);
        // Save user's location
        saveSearchLocation(hometown, latitude, longitude);
        // Update global app data
        AppData.getUserData().setSearch_home(hometown);
        AppData.getUserData().setSearch_lat(latitude);
        AppData.getUserData().setSearch_long(longitude);
    }
}
