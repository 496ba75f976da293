/*
 * Stand-in for Google Play services' Places picker and autocomplete (com.google.android.gms), which
 * cannot be had here (the Places SDK they belong to is retired). The pick comes from the settings
 * read by PlacePickerActivity.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

/**
 * Lets the person pick a place; the caller starts the built intent for a result.
 */
public class PlacePicker {

    /** Reads the picked place from the picker's result. */
    public static Place getPlace(Intent data, Context context) {
        return PlacePickerActivity.placeOf(data);
    }

    /** Builds the picker's intent. */
    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
