package com.belbelix.sdk.mediation;

/**
 * Describes one ad network: whether its SDK is present and which builder classes make its
 * adapters. Implementations need a public no-argument constructor.
 */
public interface MediationConfig {

    String name();

    boolean available();

    /**
     * @return the class name of the network's BannerMediationAdapterBuilder, empty or null if none.
     */
    String getBannerAdapterBuilder();

    /**
     * @return the class name of the network's InterstitialMediationAdapterBuilder, empty or null if none.
     */
    String getInterstitialAdapterBuilder();
}
