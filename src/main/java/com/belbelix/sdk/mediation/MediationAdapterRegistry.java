package com.belbelix.sdk.mediation;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Name to MediationConfig registry shared by the banner and interstitial registries, and the
 * reflective factory they create configs and builders with.
 */
public final class MediationAdapterRegistry {

    @NonNull
    private static final Map<String, MediationConfig> configs = new HashMap<>();

    private MediationAdapterRegistry() {
    }

    /**
     * Creates className with its no-argument constructor; throws if it is missing or not a type.
     */
    @NonNull
    public static <T> T create(@NonNull final String className, @NonNull final Class<T> type) throws Exception {
        return type.cast(Class.forName(className).getConstructor().newInstance());
    }

    /**
     * Registers a config under its name; a later one of the same name replaces it.
     */
    public static synchronized void add(@NonNull final MediationConfig config) {
        configs.put(config.name(), config);
    }

    @NonNull
    public static synchronized MediationConfig get(@NonNull final String name) throws InvalidConfigurationException {
        final MediationConfig config = configs.get(name);
        if (config == null) {
            throw new InvalidConfigurationException("No mediation config registered for [" + name + "]");
        }
        return config;
    }
}
