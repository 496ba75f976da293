package com.belbelix.sdk.network;

import android.support.annotation.Nullable;

/**
 * The device's last known position; a coordinate is null when unknown.
 */
public class VisitorDetectedLocation {

    @Nullable
    public final Double lat;
    @Nullable
    public final Double lon;

    public VisitorDetectedLocation(@Nullable final Double lat, @Nullable final Double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
