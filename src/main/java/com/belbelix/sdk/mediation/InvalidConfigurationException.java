package com.belbelix.sdk.mediation;

/**
 * Thrown when an ad network or an ad can't be set up as configured.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(final String message) {
        super(message);
    }
}
