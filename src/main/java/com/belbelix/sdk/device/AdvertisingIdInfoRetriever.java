package com.belbelix.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * Reads the user's limit-ad-tracking choice from Google Play services' advertising id client,
 * found by reflection; without it the choice reads as not limited.
 */
public class AdvertisingIdInfoRetriever {

    @NonNull
    private final Context context;

    public AdvertisingIdInfoRetriever(@NonNull final Context context) {
        this.context = context;
    }

    @WorkerThread
    public boolean isLimitAdTrackingEnabled() {
        try {
            final Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (final Exception e) {
            return false;
        }
    }
}
