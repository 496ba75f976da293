package com.belbelix.sdk.device;

import android.support.annotation.Nullable;

/**
 * The device's id and the kind of id it is.
 */
public class DeviceId {

    @Nullable
    public final String id;
    @Nullable
    public final String type;

    public DeviceId(@Nullable final String id, @Nullable final String type) {
        this.id = id;
        this.type = type;
    }
}
