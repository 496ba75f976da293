package com.belbelix.sdk.mediation;

/**
 * Logger handed to network adapters.
 */
public interface MediationLogger {
}
