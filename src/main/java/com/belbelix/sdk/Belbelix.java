package com.belbelix.sdk;

import android.support.annotation.NonNull;

/**
 * The SDK's entry: its version and the ad server it talks to.
 */
public final class Belbelix {

    /**
     * Base URL of the ad server, ending in "/". A setting: the system property "belbelix.adserver"
     * overrides it, and tests point it at the server they start.
     */
    @NonNull
    public static String adServer = System.getProperty("belbelix.adserver", "http://localhost:8090/");

    private Belbelix() {
    }

    @NonNull
    public static String sdkVersion() {
        return "1.0";
    }
}
