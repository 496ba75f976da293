package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

/**
 * State of one ad unit between ad server calls: its handshake, its do-not-disturb period and the
 * ad pool settings the server sent.
 */
public class AdUnitStorage {

  /**
   * Do-not-disturb period started by an error reply: one minute until the server sends its own.
   */
  @NonNull
  private DoNotDisturb errorDoNotDisturb = new DoNotDisturb.Builder().setMilliseconds(DateUtils.MINUTE_IN_MILLIS).build();
  @Nullable
  private DoNotDisturb doNotDisturb;
  @Nullable
  private Handshake handshake;
  @Nullable
  private AdPoolSettings adPoolSettings;

  public synchronized boolean hasValidHandshake() {
    return handshake != null && handshake.isValid();
  }

  /**
   * A null handshake is ignored and keeps the stored one.
   */
  public synchronized void setHandshake(@Nullable final Handshake handshake) {
    if (handshake != null) {
      this.handshake = handshake;
    }
  }

  @Nullable
  public synchronized String getHandshakeKey() {
    return handshake != null ? handshake.getKey() : null;
  }

  public synchronized void resetHandshake() {
    if (handshake != null) {
      handshake.clearKey();
    }
  }

  /**
   * Sets the period that the next error reply starts; null keeps the current one.
   */
  public synchronized void setErrorDoNotDisturb(@Nullable final DoNotDisturb doNotDisturb) {
    if (doNotDisturb != null) {
      errorDoNotDisturb = doNotDisturb;
    }
  }

  public synchronized void setDoNotDisturbByErrorResponse() {
    doNotDisturb = errorDoNotDisturb.newBuilder().build();
  }

  public synchronized boolean isDoNotDisturb() {
    return doNotDisturb != null && doNotDisturb.isActive();
  }

  @Nullable
  public synchronized AdPoolSettings getAdPoolSettings() {
    return adPoolSettings;
  }

  public synchronized void setAdPoolSettings(@Nullable final AdPoolSettings adPoolSettings) {
    if (adPoolSettings != null) {
      this.adPoolSettings = adPoolSettings;
    }
  }
}
