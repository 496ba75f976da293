package com.belbelix.sdk.mediation;

/**
 * Outcome an adapter reports for a failed load.
 */
public enum AdapterStatus {
    ERROR
}
