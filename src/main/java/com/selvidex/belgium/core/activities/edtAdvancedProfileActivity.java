/*
 * Shows the user's hometown, children, religion and languages from the in-memory profile each time
 * the screen resumes, and opens an editor when a row is tapped. Children and religion are stored
 * as numeric codes and turned into text through the two label arrays. The children and religion
 * screens receive that shown text, not the code. A hometown takes another path: the place picker
 * returns a place, and updateHometown posts its name and coordinates. Only an accepted reply
 * writes the hometown to the stored profile and the row.
 */
package com.selvidex.belgium.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.selvidex.belgium.R;
import com.selvidex.belgium.core.broadcasters.NetworkStateChangeReceiver;
import com.selvidex.belgium.core.misc.AppController;
import com.selvidex.belgium.core.misc.AppData;
import com.selvidex.belgium.core.misc.CustomRequest;
import com.selvidex.belgium.core.objects.UserData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the advanced profile: the hometown through the place picker, and children, religion and
 * languages through their own screens, which are given the current label as ProfileDetailFragment
 * shows it.
 */
public class edtAdvancedProfileActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult so that only the place picker's result becomes a
     * hometown update.
     */
    private final int placePickerRequestCode = 1;
    /** Labels by server code, as ProfileDetailFragment shows them */
    private final int[] childrenLabels = {R.string.no_response, R.string.no_children, R.string.living_at_home, R.string.do_noy_life};
    /**
     * Indexed by the religious code: code 0 is no_response and code 10 is other_rel, so any code
     * from 11 up falls back to its raw text in label.
     */
    private final int[] religionLabels = {R.string.no_response, R.string.atheist_rel, R.string.spiritual_rel, R.string.buddhist_rel,
            R.string.taoist_rel, R.string.protestant_rel, R.string.hindu_rel, R.string.jewish_rel, R.string.catholic_rel,
            R.string.muslim_rel, R.string.other_rel};
    /**
     * Found in onCreate and filled in onResume; hometownText is also set directly after a
     * successful update.
     */
    TextView hometownText, childrenText, religionText, languagesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_advanced_profile);
        // myReceiver is an inherited member, registered here for the BROADCAST_NOTIFICATION
        // action.
        registerReceiver(myReceiver, new IntentFilter("BROADCAST_NOTIFICATION"));

        AppCompatTextView toolBarTitle = findViewById(R.id.tool_bar_title);
        toolBarTitle.setText(getString(R.string.core_advanced_title));
        AppCompatImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        hometownText = findViewById(R.id.core_advanced_hometown);
        childrenText = findViewById(R.id.core_advanced_children);
        religionText = findViewById(R.id.core_advanced_religion);
        languagesText = findViewById(R.id.core_advanced_languages);
        // Taps on the whole row, not just its value text, reach onClick.
        findViewById(R.id.core_advanced_hometown_row).setOnClickListener(this);
        findViewById(R.id.core_advanced_children_row).setOnClickListener(this);
        findViewById(R.id.core_advanced_religion_row).setOnClickListener(this);
        findViewById(R.id.core_advanced_languages_row).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The edit screens change the stored profile once the server accepts
        UserData user = AppData.getUserData();
        hometownText.setText(user.getHometown());
        // Children and religion arrive as code strings, e.g. children "2" shows living_at_home;
        // hometown and languages are shown as stored.
        childrenText.setText(label(childrenLabels, user.getChildren()));
        religionText.setText(label(religionLabels, user.getReligious()));
        languagesText.setText(user.getLanguages());
    }

    /** The label of a code, or the value itself when it is no known code */
    private String label(int[] labels, String code) {
        try {
            // Integer.parseInt rejects a non-number with NumberFormatException, and a code past
            // either end of the array throws ArrayIndexOutOfBoundsException. Both are
            // RuntimeExceptions, so e.g. children "7" or "abc" is shown as that text unchanged.
            return getString(labels[Integer.parseInt(code)]);
        } catch (RuntimeException e) {
            return code;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.core_advanced_hometown_row:
                try {
                    // The picker's choice comes back through onActivityResult under
                    // placePickerRequestCode.
                    startActivityForResult(new PlacePicker.IntentBuilder().build(this), placePickerRequestCode);
                } catch (GooglePlayServicesRepairableException e) {
                    // When Play services are missing or need repair, the picker does not open and
                    // the stack trace is the only sign.
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.core_advanced_children_row:
                // The extra holds the label shown in the row, not the children code; the same
                // holds for religion below.
                startActivity(new Intent(this, ChildrenActivity.class).putExtra("child", childrenText.getText().toString()));
                break;
            case R.id.core_advanced_religion_row:
                startActivity(new Intent(this, ReligionActivity.class).putExtra("reli", religionText.getText().toString()));
                break;
            case R.id.core_advanced_languages_row:
                // Languages are passed as the stored text itself.
                startActivity(new Intent(this, LanguageActivity.class).putExtra("lan", languagesText.getText().toString()));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or an empty result leaves the hometown as it
        // was.
        if (requestCode == placePickerRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            Place place = PlacePicker.getPlace(data, this);
            // Coordinates go as decimal strings, e.g. latitude 50.85 becomes "50.85".
            updateHometown(place.getName().toString(), String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude));
        }
    }

    /**
     * Sends the picked hometown to update_hometown.php and keeps it in the stored profile once
     * the server accepts it.
     */
    private void updateHometown(final String name, String lat, String lng) {
        // Offline, the picked place is dropped without a message and the row keeps its old value.
        if (!NetworkStateChangeReceiver.isConnected) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to "0" when no user id is stored in the user_info preferences.
        params.put("user_id", getSharedPreferences(AppData.sp_user_info, Context.MODE_PRIVATE).getString(AppData.sp_user_id, "0"));
        params.put("hometown", name);
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("web_key", AppData.WEB_KEY);

        CustomRequest request = new CustomRequest(Request.Method.POST, AppData.api + "update_hometown.php", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" for a missing Error key, so such a reply counts as a refusal
                // rather than throwing.
                if (response.optString("Error").equals("None")) {
                    // Writing the stored profile keeps the new hometown when onResume reads it
                    // again.
                    AppData.getUserData().setHometown(name);
                    hometownText.setText(name);
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error changes nothing, and the row keeps the previous hometown.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
