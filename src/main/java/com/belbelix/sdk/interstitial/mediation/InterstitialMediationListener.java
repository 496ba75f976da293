package com.belbelix.sdk.interstitial.mediation;

/**
 * Carries an interstitial adapter's events up to the ad.
 */
public interface InterstitialMediationListener {
}
