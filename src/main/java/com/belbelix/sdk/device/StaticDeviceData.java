/*
 * Reads the device id, user agent, display size and locale once, on the first getInstance, and
 * serves those snapshot values for the rest of the process. The Build constants are static fields
 * read at class load. Later rotation or locale changes are not reflected here.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts that don't change while the process runs, read once.
 */
public final class StaticDeviceData {

    public static final String VENDOR = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;
    public static final String OS_VERSION = Build.VERSION.RELEASE;

    @Nullable
    private static StaticDeviceData instance;

    @NonNull
    private final DeviceId deviceId;
    @Nullable
    private final String userAgent;
    @NonNull
    private final Point displaySize;
    @NonNull
    private final DeviceLocale deviceLocale;

    private StaticDeviceData(@NonNull final Context context) {
        // The type label is always ANDROID_ID; the id itself may be null if Settings returns none.
        deviceId = new DeviceId(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "ANDROID_ID");
        // Null when the http.agent system property is unset.
        userAgent = System.getProperty("http.agent");
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height as the display was turned at the first call; DeviceUtils.getDisplaySize
        // reads them live instead.
        displaySize = new Point(metrics.widthPixels, metrics.heightPixels);
        final Locale locale = Locale.getDefault();
        // Taken from Locale.getDefault at construction, e.g. country US and language en for en_US.
        deviceLocale = new DeviceLocale(locale.getCountry(), locale.getLanguage());
    }

    @NonNull
    public static synchronized StaticDeviceData getInstance(@NonNull final Context context) {
        if (instance == null) {
            // Built from the application context. The method is synchronized, so concurrent first
            // calls create a single instance.
            instance = new StaticDeviceData(context.getApplicationContext());
        }
        return instance;
    }

    @NonNull
    public DeviceId getDeviceId() {
        return deviceId;
    }

    @Nullable
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public Point getDisplaySize() {
        return displaySize;
    }

    @NonNull
    public DeviceLocale getDeviceLocale() {
        return deviceLocale;
    }

    /**
     * The device locale's country and language codes.
     */
    public static final class DeviceLocale {
        public final String country;
        public final String language;

        DeviceLocale(final String country, final String language) {
            this.country = country;
            this.language = language;
        }
    }
}
