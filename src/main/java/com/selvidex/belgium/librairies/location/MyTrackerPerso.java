/*
 * Gets one position per track() call and hands it, with a city name, to the listener. track()
 * first takes the newest last-known fix across the enabled providers. If there is none, it
 * registers a one-shot listener on GPS, or on the network provider when GPS is off, and
 * unregisters it at the first fix. Either path ends in report(), which geocodes on a fresh
 * background thread and posts the resulting ADLocation back to the main looper.
 */
package com.selvidex.belgium.librairies.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the device's position once per track() (the last known fix, else the next one), looks up
 * its city and reports both to the listener on the main thread. The caller must hold the
 * location permission.
 */
public class MyTrackerPerso {

    /**
     * Receives the position found by track().
     */
    public interface ADLocationListener {
        void whereIAM(ADLocation location);
    }

    private Context context;
    private ADLocationListener listener;
    private LocationManager locationManager;

    public MyTrackerPerso(Context context, ADLocationListener listener) {
        // The application context outlives any activity, so neither the tracker nor the geocoder
        // holds an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public void track() {
        Location best = null;
        // Only enabled providers are asked, and of their cached fixes the one with the largest
        // timestamp wins: a network fix at t=2000 beats a GPS fix at t=1000.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            report(best);
            return;
        }
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // When neither GPS nor network is enabled, track() returns without calling the listener at
        // all.
        if (!locationManager.isProviderEnabled(provider)) {
            return;
        }
        // A minimum time and distance of zero ask for the first fix as soon as possible; callbacks
        // arrive on the main looper.
        locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Unregistering before reporting makes each request deliver a single fix.
                locationManager.removeUpdates(this);
                report(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * Looks the city up off the main thread, since the geocoder may go to the network.
     */
    private void report(final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" when the geocoder finds no address, when the address has no locality,
                // or when the lookup throws.
                String city = "";
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    // A failed lookup still reports the coordinates, only without a city.
                    e.printStackTrace();
                }
                final ADLocation adLocation = new ADLocation(location.getLatitude(), location.getLongitude(), city);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.whereIAM(adLocation);
                    }
                });
            }
        }).start();
    }
}
