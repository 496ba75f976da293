/*
 * Decides whether an existing BannerAd may be reused by comparing its context, banner size and
 * container with the ones given here. Each comparison uses reference identity, so an equal but
 * distinct object fails. The first mismatch logs a warning and rejects the ad.
 */
package com.belbelix.sdk.banner.validators;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.base.validators.AdSourceValidator;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;

public class BannerAdValidator implements AdSourceValidator<BannerAd> {

  @NonNull
  private final Context context;
  @NonNull
  private final ViewGroup container;
  @NonNull
  private final BannerSize bannerSize;

  public BannerAdValidator(@NonNull Context context, @NonNull ViewGroup container,
      @NonNull BannerSize bannerSize) {
    this.context = context;
    this.container = container;
    this.bannerSize = bannerSize;
  }

  @Override
  public boolean isValid(@NonNull BannerAd source) {
    if (source.getContext() != context) {
      Logger.warn(
          "Ad is already initialized for different context. Possible memory leak may occur.");
      return false;
    }
    if (source.getBannerSize() != bannerSize) {
      Logger.warn("Ad is already initialized with different BannerSize.");
      return false;
    }
    if (source.getContainerView() != container) {
      Logger.warn("Ad is already initialized with different ViewGroup.");
      return false;
    }
    return true;
  }
}
