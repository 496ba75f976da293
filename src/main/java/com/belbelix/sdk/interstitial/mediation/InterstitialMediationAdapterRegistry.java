package com.belbelix.sdk.interstitial.mediation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.mediation.AdRequestData;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapterRegistry;
import com.belbelix.sdk.mediation.MediationConfig;
import com.belbelix.sdk.mediation.MediationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Central place where the Interstitial Ad mediation adapter builders resides on.
 */
public final class InterstitialMediationAdapterRegistry {

    /**
     * Fully qualified adapter class names, each created reflectively in the static block below.
     * Any entry whose creation throws is skipped, so a name listed here may never become
     * available.
     */
    @NonNull
    private static final List<String> adapterClassNames = Collections.unmodifiableList(Arrays.asList(
            "com.belbelix.sdk.mediation.admob.AdMobMediation",
            "com.belbelix.sdk.mediation.applovin.ApplovinMediation",
            "com.belbelix.sdk.mediation.baidu.BaiduMediation",
            "com.belbelix.sdk.mediation.chartboost.ChartboostMediation",
            "com.belbelix.sdk.mediation.admob.DoubleClickAdxMediation",
            "com.belbelix.sdk.mediation.facebook.FacebookMediation",
            "com.belbelix.sdk.mediation.inlocomedia.InLocoMediaMediation",
            "com.belbelix.sdk.mediation.mopub.MopubMediation",
            "com.belbelix.sdk.mediation.nativex.NativeXMediation"
    ));

    @NonNull
    private static final Set<MediationConfig> mediationConfigs;

    /**
     * Initializing this class causes all available adapters to be initially loaded in a {@link Set}
     * of {@link MediationConfig} and stored in {@link MediationAdapterRegistry}.
     */
    static {
        // Sized for the nine names listed above.
        mediationConfigs = new HashSet<>(9);
        for (final String adapterClassName : adapterClassNames) {
            // creating a mediation configuration
            MediationConfig mediationConfig;
            try {
                // An exception here leaves this adapter out of both the local set and the shared
                // registry. Class initialization still completes for the remaining names.
                mediationConfig = MediationAdapterRegistry.create(adapterClassName, MediationConfig.class);
            } catch (Exception ignored) {
                continue;
            }
            // storing the configuration
            mediationConfigs.add(mediationConfig);
            // Registering in the shared registry is what lets build() look the config up by name
            // later.
            MediationAdapterRegistry.add(mediationConfig);
        }
    }

    private InterstitialMediationAdapterRegistry() {
        // private constructor
    }

    /**
     * @return all available adapter names
     */
    @NonNull
    public static Set<String> getAvailableAdapters() {
        // A new set is built on every call, so the result reflects the current available()
        // answers.
        Set<String> names = new HashSet<>(mediationConfigs.size());
        for (MediationConfig mediationConfig : mediationConfigs) {
            // A config that is null or reports itself unavailable is left out of the names.
            if (mediationConfig != null && mediationConfig.available()) {
                names.add(mediationConfig.name());
            }
        }
        // Callers get a read-only view of this call's snapshot.
        return Collections.unmodifiableSet(names);
    }

    /**
     * Builds and returns an interstitial ad adapter from an adapter name
     *
     * @param name             the interstitial mediation adapter name
     * @param activity         the activity context
     * @param adRequestData    the interstitial ad request data
     * @param listener         the interstitial ad mediation listener
     * @param mediationLogger  the logger
     * @return the interstitial ad adapter
     * @throws InvalidConfigurationException if the adapter is not available or cannot be created
     */
    @NonNull
    @UiThread
    public static InterstitialMediationAdapter build(@NonNull String name,
                                                     @NonNull Activity activity,
                                                     @NonNull AdRequestData adRequestData,
                                                     @NonNull InterstitialMediationListener listener,
                                                     @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        // An unregistered name throws InvalidConfigurationException here, like an unsupported one.
        final MediationConfig config = MediationAdapterRegistry.get(name);
        final String adapterBuilderClassName = config.getInterstitialAdapterBuilder();
        // An unavailable adapter and one with no interstitial builder class are rejected the same
        // way, with the same message as a creation failure.
        if (!config.available() || TextUtils.isEmpty(adapterBuilderClassName)) {
            throw new InvalidConfigurationException("[InterstitialAd] not supported on [" + name + "]");
        }
        InterstitialMediationAdapterBuilder adapterBuilder;
        try {
            adapterBuilder = MediationAdapterRegistry.create(adapterBuilderClassName,
                    InterstitialMediationAdapterBuilder.class);
        } catch (Exception ignored) {
            // Any creation failure becomes an InvalidConfigurationException, and the original
            // cause is not attached.
            throw new InvalidConfigurationException("[InterstitialAd] not supported on [" + name + "]");
        }
        return adapterBuilder.build(activity, config, adRequestData, listener, mediationLogger);
    }

}
