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
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

/**
 * Lets the person find a place by name; the caller starts the built intent for a result.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    /** The result code of a failed search; the stand-in's searches never fail. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    /** Reads the found place from the autocomplete's result. */
    public static Place getPlace(Context context, Intent data) {
        return PlacePickerActivity.placeOf(data);
    }

    /** Reads why the search failed. */
    public static Status getStatus(Context context, Intent data) {
        return new Status("place search failed");
    }

    /** Builds the autocomplete's intent. */
    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
