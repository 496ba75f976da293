package com.belbelix.sdk.banner.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * A network's banner adapter factory, created by class name with its no-argument constructor.
 */
public interface BannerMediationAdapterBuilder {

  BannerMediationAdapter build(Activity activity, ViewGroup viewGroup, MediationConfig config,
      AdRequestData adRequestData, BannerMediationListener listener, MediationLogger logger)
      throws InvalidConfigurationException;
}
