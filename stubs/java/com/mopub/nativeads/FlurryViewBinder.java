/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Names the views of a Flurry native ad's row layout; with no ads nothing reads them.
 */
public class FlurryViewBinder {

    public FlurryViewBinder(Builder builder) {
    }

    /** Builds a FlurryViewBinder on a ViewBinder. */
    public static class Builder {

        public Builder(ViewBinder viewBinder) {
        }
    }
}
