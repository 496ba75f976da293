/*
 * Callbacks a native ad makes to the app; each passes the ad it concerns, so one callback object
 * can serve several ads, and a successful load also hands over the parsed assets.
 */
package com.belbelix.sdk.nativeassets.listeners;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

/**
 * The app's callback of a native ad.
 */
public interface NativeAssetsAdCallback {

    void onAdLoaded(@NonNull NativeAssetsAd ad, @NonNull NativeAssets assets);

    void onAdFailed(@NonNull NativeAssetsAd ad, @NonNull ResponseStatus cause);

    void onAdOpened(@NonNull NativeAssetsAd ad);

    void onAdClicked(@NonNull NativeAssetsAd ad);
}
