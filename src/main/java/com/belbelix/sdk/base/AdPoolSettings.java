/*
 * Holds optional pool settings read from JSON: a capacity and a per-ad-unit time-to-live in
 * milliseconds. Either one stays null when absent. The Builder reads a "capacity" object and a
 * "ttl" in seconds.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import org.json.JSONObject;

public class AdPoolSettings {

  @Nullable
  @VisibleForTesting
  final Capacity capacity;

  @Nullable
  @VisibleForTesting
  public final Long adUnitTtlMillis;

  protected AdPoolSettings(@Nullable final Capacity capacity, @Nullable final Long adUnitTtlMillis) {
    this.capacity = capacity;
    this.adUnitTtlMillis = adUnitTtlMillis;
  }

  public static class Builder {
    @Nullable
    protected Capacity.Builder capacity;
    @Nullable
    protected Long adUnitTtlMillis;

    public Builder() {
    }

    public Builder(@NonNull final JSONObject object) {
      if (object.optJSONObject("capacity") != null) {
        capacity = new Capacity.Builder(object.optJSONObject("capacity"));
      }
      // -1 marks a missing key, so a literal ttl of -1 also counts as absent. For example, ttl 30
      // becomes 30000 ms, and the 1000L multiplication keeps it in long arithmetic.
      if (object.optInt("ttl", -1) != -1) {
        adUnitTtlMillis = object.optInt("ttl") * 1000L;
      }
    }

    @Nullable
    public AdPoolSettings build() {
      // Any other negative value, such as ttl -5 giving -5000, is turned into null here.
      if (adUnitTtlMillis != null && adUnitTtlMillis < 0L) {
        adUnitTtlMillis = null;
      }
      return new AdPoolSettings(capacity != null ? capacity.build() : null, adUnitTtlMillis);
    }
  }
}
