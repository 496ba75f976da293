package com.belbelix.sdk.banner.mediation;

import com.belbelix.sdk.mediation.AdapterStatus;

import java.util.List;

/**
 * Carries a banner adapter's events up to the ad; show and click carry the tracking URLs to fire.
 */
public interface BannerMediationListener {

  void onStartLoad();

  void onBannerLoaded();

  void onFailedToLoad(AdapterStatus status);

  void onBannerShow(List<String> impressionUrls);

  void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

  void onBannerClose();
}
