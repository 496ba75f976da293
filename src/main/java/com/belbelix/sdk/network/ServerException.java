package com.belbelix.sdk.network;

import java.io.IOException;

/**
 * Thrown when the ad server failed or may not be called now.
 */
public class ServerException extends IOException {

    public ServerException(final String message) {
        super(message);
    }
}
