package com.belbelix.sdk.nativeassets.model;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * A native ad's assets by name (title, text, image URL, ...).
 */
public class NativeAssets {

    @NonNull
    public final Map<String, String> assets;

    public NativeAssets(@NonNull final Map<String, String> assets) {
        this.assets = assets;
    }
}
