/*
 * Declares the factory that a network's interstitial adapter implements. Given the activity,
 * config, request data, listener and logger, it returns the adapter or throws
 * InvalidConfigurationException.
 */
package com.belbelix.sdk.interstitial.mediation;

import android.app.Activity;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

/**
 * A network's interstitial adapter factory, created by class name with its no-argument constructor.
 */
public interface InterstitialMediationAdapterBuilder {

    /**
     * Unlike the banner builder, it takes no container view.
     */
    InterstitialMediationAdapter build(Activity activity, MediationConfig config, AdRequestData adRequestData,
                                       InterstitialMediationListener listener, MediationLogger logger)
            throws InvalidConfigurationException;
}
