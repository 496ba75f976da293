package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * What a native ad is set up with: settings for its adapters; equal when the settings are.
 */
public class NativeAssetsConfig {

    @NonNull
    public final Map<String, String> settings;

    public NativeAssetsConfig(@NonNull final Map<String, String> settings) {
        this.settings = settings;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof NativeAssetsConfig && settings.equals(((NativeAssetsConfig) o).settings);
    }

    @Override
    public int hashCode() {
        return settings.hashCode();
    }
}
