/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here.
 */
package com.google.android.gms.location.places;

/**
 * Which kinds of place the autocomplete offers; the stand-in's autocomplete offers the one place
 * of its setting whatever the filter.
 */
public class AutocompleteFilter {
    public static final int TYPE_FILTER_CITIES = 5;

    /** Builds an AutocompleteFilter. */
    public static class Builder {

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
