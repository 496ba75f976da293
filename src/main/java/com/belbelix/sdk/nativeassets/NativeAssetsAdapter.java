package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;

import java.util.Map;

/**
 * What a mediation command needs to build a native adapter for an ad: its context, ad unit,
 * settings, storage and the listener the adapter reports to.
 */
public class NativeAssetsAdapter {

    @NonNull
    public final Context context;
    @NonNull
    public final String adUnitId;
    @NonNull
    public final Map<String, String> settings;
    @NonNull
    public final AdUnitStorage adUnitStorage;
    @NonNull
    public final NativeAssetsMediationListener listener;

    public NativeAssetsAdapter(@NonNull final Context context, @NonNull final String adUnitId,
                               @NonNull final Map<String, String> settings, @NonNull final AdUnitStorage adUnitStorage,
                               @NonNull final NativeAssetsMediationListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.settings = settings;
        this.adUnitStorage = adUnitStorage;
        this.listener = listener;
    }
}
