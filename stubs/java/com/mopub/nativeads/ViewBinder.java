/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Names the views of a native ad's row layout; with no ads nothing reads them.
 */
public class ViewBinder {

    /** Builds a ViewBinder. */
    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
