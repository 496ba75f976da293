package com.selvidex.belgium.librairies.location;

/**
 * A device position and the name of its city ("" when unknown, never null).
 */
public class ADLocation {
    private double lat;
    private double longi;
    private String city;

    public ADLocation(double lat, double longi, String city) {
        this.lat = lat;
        this.longi = longi;
        this.city = city == null ? "" : city;
    }

    public double getLat() {
        return lat;
    }

    public double getLongi() {
        return longi;
    }

    public String getCity() {
        return city;
    }
}
