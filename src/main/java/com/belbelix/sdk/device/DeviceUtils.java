package com.belbelix.sdk.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belbelix.sdk.native_assets.R;
import com.belbelix.sdk.network.MobileNetworkOperatorParams;
import com.belbelix.sdk.network.VisitorDetectedLocation;

/**
 * Device facts read live: location, display, form factor, operator, orientation and network.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The passive provider's last fix; both coordinates are null without one or without permission.
     */
    @NonNull
    public static VisitorDetectedLocation getVisitorDetectedLocation(@NonNull final Context context) {
        Location location = null;
        try {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        } catch (final SecurityException | IllegalArgumentException e) {
            location = null;
        }
        return location == null ? new VisitorDetectedLocation(null, null)
                : new VisitorDetectedLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * @return the display size in px, as the display is turned now.
     */
    @NonNull
    public static Point getDisplaySize(@NonNull final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Reads the SDK's bool resource; without it, a smallest width of 600 dp or more is a tablet.
     */
    public static boolean isTablet(@NonNull final Context context) {
        try {
            return context.getResources().getBoolean(R.bool.avo_core_isTablet);
        } catch (final Resources.NotFoundException e) {
            return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }
    }

    /**
     * @return the operator's mcc (first three digits) and mnc, or null when there is no operator.
     */
    @Nullable
    public static MobileNetworkOperatorParams getMobileNetworkOperatorParams(@NonNull final Context context) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String operator = manager != null ? manager.getNetworkOperator() : null;
        if (operator == null || operator.length() < 4) {
            return null;
        }
        return new MobileNetworkOperatorParams(operator.substring(0, 3), operator.substring(3));
    }

    @NonNull
    public static String getScreenOrientation(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /**
     * @return the active network's type name (e.g. WIFI, MOBILE), or NONE when not connected.
     */
    @NonNull
    public static String getNetworkType(@NonNull final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
