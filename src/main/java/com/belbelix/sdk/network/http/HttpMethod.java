package com.belbelix.sdk.network.http;

/**
 * HTTP request method.
 */
public enum HttpMethod {
    POST
}
