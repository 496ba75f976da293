/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Renderer of video native ads.
 */
public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
    }
}
