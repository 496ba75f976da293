package com.belbelix.sdk.network.parser;

/**
 * Thrown when an ad server reply can't be parsed.
 */
public class ResponseParsingException extends Exception {

    public ResponseParsingException(final Throwable cause) {
        super(cause);
    }

    public ResponseParsingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
