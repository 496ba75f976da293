/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * What a native ad request asks for.
 */
public class RequestParameters {

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, CALL_TO_ACTION_TEXT
    }

    /** Builds RequestParameters. */
    public static class Builder {

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
