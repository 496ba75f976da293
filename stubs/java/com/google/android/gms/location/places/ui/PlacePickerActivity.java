/*
 * Stand-in for Google Play services' Places picker and autocomplete (com.google.android.gms), which
 * cannot be had here (the Places SDK they belong to is retired).
 * The person's pick is the setting "places.name", "places.lat", "places.lng" (system properties);
 * when "places.name" is unset the picker is cancelled.
 * The app's manifest declares it: <activity android:name="com.google.android.gms.location.places.ui.PlacePickerActivity"/>.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The screen that PlacePicker and PlaceAutocomplete open: it returns the place of the setting at
 * once, or cancels.
 */
public class PlacePickerActivity extends Activity {
    private static final String EXTRA_NAME = "place_name";
    private static final String EXTRA_LAT = "place_lat";
    private static final String EXTRA_LNG = "place_lng";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = System.getProperty("places.name");
        if (name == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_NAME, name)
                    .putExtra(EXTRA_LAT, Double.parseDouble(System.getProperty("places.lat", "0")))
                    .putExtra(EXTRA_LNG, Double.parseDouble(System.getProperty("places.lng", "0"))));
        }
        finish();
    }

    /** The place in a result of this screen. */
    static Place placeOf(Intent data) {
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }
}
