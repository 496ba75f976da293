/*
 * Holds optional pool bounds read from JSON. A bound is null when its key is missing or -1, and
 * build also nulls any bound below 1. For example, {"min":0,"max":5} gives min null and max 5.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public class Capacity {

  @Nullable
  public final Integer min;
  @Nullable
  public final Integer max;

  protected Capacity(@Nullable final Integer min, @Nullable final Integer max) {
    this.min = min;
    this.max = max;
  }

  public static class Builder {
    @Nullable
    Integer min;
    @Nullable
    Integer max;

    public Builder(@NonNull final JSONObject object) {
      if (object.optInt("min", -1) != -1) {
        min = object.optInt("min");
      }
      if (object.optInt("max", -1) != -1) {
        max = object.optInt("max");
      }
    }

    @NonNull
    public Capacity build() {
      if (min != null && min < 1) {
        min = null;
      }
      if (max != null && max < 1) {
        max = null;
      }
      return new Capacity(min, max);
    }
  }
}
