/*
 * Represents a pause that is either indefinite (forever mode) or lasts a set number of
 * milliseconds counted from construction. The JSON builder treats a "minutes" value as a timed
 * pause and its absence as forever mode. newBuilder copies the duration and mode, so building from
 * it starts a new period at the current time.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class DoNotDisturb {

  private final long durationMillis;
  private final boolean foreverMode;
  private final long expiresAtMillis;

  private DoNotDisturb(final long durationMillis, final boolean foreverMode) {
    this.durationMillis = durationMillis;
    this.foreverMode = foreverMode;
    // Zero duration leaves the expiry at 0, so the object is inactive unless forever mode is set.
    // For example, 5 minutes gives 300000 ms past construction.
    this.expiresAtMillis =
        durationMillis != 0 ? System.currentTimeMillis() + durationMillis : 0L;
  }

  @NonNull
  public Builder newBuilder() {
    return new Builder(this);
  }

  boolean isActive() {
    // The strict comparison ends the pause exactly at the expiry millisecond.
    return foreverMode || expiresAtMillis > System.currentTimeMillis();
  }

  public static class Builder {

    @Nullable
    private Long milliseconds;
    @Nullable
    private Boolean foreverMode;

    public Builder() {
    }

    public Builder(@NonNull final JSONObject object) {
      // Forever mode is the default when "minutes" is missing or -1.
      foreverMode = true;
      if (object.optInt("minutes", -1) != -1) {
        milliseconds = object.optInt("minutes") * 60L * 1000L;
        foreverMode = false;
      }
    }

    public Builder(@NonNull final DoNotDisturb doNotDisturb) {
      milliseconds = doNotDisturb.durationMillis;
      foreverMode = doNotDisturb.foreverMode;
    }

    @NonNull
    public Builder setMilliseconds(@Nullable final Long milliseconds) {
      this.milliseconds = milliseconds;
      return this;
    }

    @NonNull
    public Builder setForeverMode(@Nullable final Boolean foreverMode) {
      this.foreverMode = foreverMode;
      return this;
    }

    @NonNull
    public DoNotDisturb build() {
      // A builder given nothing yields zero duration without forever mode, which is never active.
      if (milliseconds == null) {
        milliseconds = 0L;
      }
      if (foreverMode == null) {
        foreverMode = false;
      }
      return new DoNotDisturb(milliseconds, foreverMode);
    }
  }
}
