package com.belbelix.sdk.mraid.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.device.DeviceUtils;

/**
 * The app's current orientation as MRAID names it: portrait or landscape.
 */
public final class AppOrientation {

    private AppOrientation() {
    }

    @NonNull
    public static String getOrientation(@NonNull final Context context) {
        return DeviceUtils.getScreenOrientation(context);
    }
}
