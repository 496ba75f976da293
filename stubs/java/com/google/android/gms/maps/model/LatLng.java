/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
