/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Renderer of static native ads.
 */
public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
