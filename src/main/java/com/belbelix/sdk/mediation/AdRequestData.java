package com.belbelix.sdk.mediation;

/**
 * Per-request data handed through to network adapters.
 */
public class AdRequestData {
}
