/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here.
 */
package com.google.android.gms.common;

/**
 * Thrown when Google Play services are missing from the device; the stand-in never throws it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
