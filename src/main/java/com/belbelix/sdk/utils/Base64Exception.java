package com.belbelix.sdk.utils;

/**
 * Thrown for text that is no valid Base64.
 */
public class Base64Exception extends Exception {

    public Base64Exception(final Throwable cause) {
        super(cause);
    }
}
