package com.belbelix.sdk.mediation;

/**
 * Status of an ad server reply, and the cause of an ad failure.
 */
public enum ResponseStatus {
    OK,
    EMPTY,
    ERROR
}
