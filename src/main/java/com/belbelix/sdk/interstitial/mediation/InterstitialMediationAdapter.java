package com.belbelix.sdk.interstitial.mediation;

/**
 * Contract of one interstitial adapter.
 */
public interface InterstitialMediationAdapter {
}
