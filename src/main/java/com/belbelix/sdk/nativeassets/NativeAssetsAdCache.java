/*
 * Supplies the cache of native-asset ads, keyed by string, on top of StrongRefAdCache, with a
 * factory for an empty default instance.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.cache.StrongRefAdCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of native ads.
 * Internal use only. Please do not call directly.
 */
@Keep
class NativeAssetsAdCache extends StrongRefAdCache<NativeAssetsCachedAd> {

    NativeAssetsAdCache(@NonNull final Map<String, NativeAssetsCachedAd> cache) {
        super(cache);
    }

    @NonNull
    static NativeAssetsAdCache getDefault() {
        // Each call creates a new empty HashMap, so every default cache is independent and shares
        // no entries with any other.
        final Map<String, NativeAssetsCachedAd> adCache = new HashMap<>();
        return new NativeAssetsAdCache(adCache);
    }
}
