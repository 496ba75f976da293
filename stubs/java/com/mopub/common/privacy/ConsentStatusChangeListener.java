/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.common.privacy;

import android.support.annotation.NonNull;

/**
 * Told when the consent status changes.
 */
public interface ConsentStatusChangeListener {
    void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus,
            boolean canCollectPersonalInformation);
}
