/*
 * Decides whether a cached native ad may be reused: it passes only if it is not destroyed, not
 * expired, and was created with a config equal to the one given here.
 */
package com.belbelix.sdk.nativeassets;

import android.support.annotation.NonNull;

import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;

/**
 * Used to validate cached ads.
 * Internal use only. Please do not call directly.
 */
public class NativeAssetsAdValidator implements AdSourceValidator<NativeAssetsCachedAd> {

    @NonNull
    private final NativeAssetsConfig config;

    public NativeAssetsAdValidator(@NonNull final NativeAssetsConfig config) {
        this.config = config;
    }

    @Override
    public boolean isValid(@NonNull final NativeAssetsCachedAd cachedAd) {
        // The checks run in this order and the first failure returns false; a destroyed ad is
        // rejected without any log line, while the other two failures log why.
        if (cachedAd.isDestroyed()) {
            return false;
        }
        if (cachedAd.isExpired()) {
            Logger.debug("Cached ad has expired TTL. New one will be loaded");
            return false;
        }
        // This uses equals rather than identity, so an ad built from a separate but equal config
        // object still passes.
        if (!cachedAd.getConfig().equals(config)) {
            Logger.warn("Ad is already initialized with different NativeAssetsConfig.");
            return false;
        }
        return true;
    }
}
