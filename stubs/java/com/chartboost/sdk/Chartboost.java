/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that cannot be had here: no
 * ad is ever shown.
 */
package com.chartboost.sdk;

import android.app.Activity;

/**
 * The SDK's entry points. No interstitial is ever cached or shown, and no ad is open for Back to
 * close.
 */
public class Chartboost {

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void cacheInterstitial(String location) {
    }

    public static void showInterstitial(String location) {
    }

    /** Whether Back closed an open ad: never, so the activity handles Back itself. */
    public static boolean onBackPressed() {
        return false;
    }
}
