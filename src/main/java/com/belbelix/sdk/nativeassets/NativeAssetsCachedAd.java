package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

/**
 * A native ad as its cache sees it.
 */
public interface NativeAssetsCachedAd {

    boolean isDestroyed();

    boolean isExpired();

    @NonNull
    NativeAssetsConfig getConfig();
}
