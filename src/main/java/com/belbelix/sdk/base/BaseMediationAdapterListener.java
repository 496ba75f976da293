package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.ResponseStatus;

/**
 * Passes the events of the adapter built for one mediation command to its ad; events of an
 * adapter whose command is no longer the ad's are dropped.
 */
public class BaseMediationAdapterListener<A, T extends BaseAd<A>> {

  @NonNull
  private final T ad;
  @NonNull
  private final MediationCommand command;

  protected BaseMediationAdapterListener(@NonNull final T ad, @NonNull final MediationCommand command) {
    this.ad = ad;
    this.command = command;
  }

  private boolean isCurrent() {
    return ad.command == command;
  }

  public void onAdLoaded() {
    if (isCurrent()) {
      ad.onLoaded();
    }
  }

  public void onAdFailed(@NonNull final ResponseStatus cause) {
    if (isCurrent()) {
      ad.onFailed(cause);
    }
  }

  public void onAdOpened() {
    if (isCurrent()) {
      ad.notifyOnAdOpened();
    }
  }

  public void onAdClicked() {
    if (isCurrent()) {
      ad.notifyOnAdClicked();
    }
  }

  public void onAdClosed() {
    if (isCurrent()) {
      ad.notifyOnAdClosed();
    }
  }
}
