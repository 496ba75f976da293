/*
 * Stand-in for the ironSource SDK (com.ironsource.mediationsdk), an ad service that cannot be had
 * here: the offerwall is never available.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.sdk.OfferwallListener;

/**
 * The SDK's entry points. The offerwall is never available, so showing it does nothing.
 */
public class IronSource {

    public enum AD_UNIT {
        OFFERWALL
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String userId) {
    }

    public static void setOfferwallListener(OfferwallListener listener) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
