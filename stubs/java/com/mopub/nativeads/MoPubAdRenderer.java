/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.nativeads;

/**
 * Draws one kind of native ad into a list row; with no ads there is nothing to draw.
 */
public interface MoPubAdRenderer {
}
