package com.belbelix.sdk.base.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.validators.AdSourceValidator;

import java.util.Map;

/**
 * Ads by ad unit id, held by strong references in the given map; an ad is handed out again only
 * while its validator accepts it.
 */
public class StrongRefAdCache<T> {

  @NonNull
  private final Map<String, T> cache;

  protected StrongRefAdCache(@NonNull final Map<String, T> cache) {
    this.cache = cache;
  }

  public synchronized void put(@NonNull final String adUnitId, @NonNull final T ad) {
    cache.put(adUnitId, ad);
  }

  /**
   * @return the cached ad, or null when there is none or the validator refuses it (then it is dropped).
   */
  @Nullable
  public synchronized T get(@NonNull final String adUnitId, @NonNull final AdSourceValidator<T> validator) {
    final T ad = cache.get(adUnitId);
    if (ad != null && !validator.isValid(ad)) {
      cache.remove(adUnitId);
      return null;
    }
    return ad;
  }
}
