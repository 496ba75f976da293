/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Renderer of Flurry native ads.
 */
public class FlurryNativeAdRenderer implements MoPubAdRenderer {

    public FlurryNativeAdRenderer(FlurryViewBinder viewBinder) {
    }
}
