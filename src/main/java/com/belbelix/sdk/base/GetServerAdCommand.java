package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

import com.belbelix.sdk.mediation.BannerSize;

/**
 * Command to fetch an ad unit's creative from the ad server, in the given size.
 */
public class GetServerAdCommand {

  @NonNull
  public final BannerSize bannerSize;

  public GetServerAdCommand(@NonNull final BannerSize bannerSize) {
    this.bannerSize = bannerSize;
  }
}
