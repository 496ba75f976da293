/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here.
 */
package com.google.android.gms.common;

/**
 * Thrown when Google Play services need an update the person can make; the stand-in never throws
 * it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
