/*
 * Receives configuration-change broadcasts and reports the app's current orientation, as computed
 * by AppOrientation, to its listener. register must be called with a context before any broadcast
 * arrives, and unregister with that same context stops delivery.
 */
package com.belbelix.sdk.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.belbelix.sdk.mraid.internal.AppOrientation;

public class OrientationChangeReceiver extends BroadcastReceiver {

    interface OrientationListener {

        void onOrientationChange(@NonNull String orientation);
    }

    @NonNull
    private final OrientationListener listener;

    public OrientationChangeReceiver(@NonNull OrientationListener orientationListener) {
        this.listener = orientationListener;
    }

    @Override
    public void onReceive(@NonNull final Context context, @NonNull final Intent intent) {
        // Any configuration change triggers a callback, not only a rotation, so the listener may
        // receive the same orientation repeatedly.
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            listener.onOrientationChange(AppOrientation.getOrientation(context));
        }
    }

    void register(@NonNull Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    void unregister(@NonNull Context context) {
        context.unregisterReceiver(this);
    }

}
