/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.mobileads;

/**
 * Why an ad failed.
 */
public enum MoPubErrorCode {
    NO_FILL
}
