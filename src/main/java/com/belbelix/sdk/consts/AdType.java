package com.belbelix.sdk.consts;

/**
 * Ad format; its name is the "type" sent to the ad server.
 */
public enum AdType {
    BANNER,
    NATIVE,
    VIDEO
}
