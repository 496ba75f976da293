package com.belbelix.sdk.banner.mediation;

/**
 * Contract of one banner adapter: loading, impressions and the host activity's lifecycle.
 */
public interface BannerMediationAdapter {

  void loadAd();

  void interruptLoadAd();

  void invalidateAd();

  void registerImpression();

  void onActivityResumed();

  void onActivityPaused();

  void onActivityDestroyed();
}
