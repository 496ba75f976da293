package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * Carries a native adapter's events up to the ad.
 */
public interface NativeAssetsMediationListener {

    void onAdLoaded();

    void onAdFailed(@NonNull ResponseStatus cause);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
