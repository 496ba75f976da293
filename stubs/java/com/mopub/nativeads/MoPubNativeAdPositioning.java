/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Where native ads go among a list's rows.
 */
public class MoPubNativeAdPositioning {

    /** Positions taken from the ad unit's server settings. */
    public static class MoPubServerPositioning {
    }

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }
}
