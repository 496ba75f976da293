package com.belbelix.sdk.logger;

/**
 * Log levels, from the lowest severity to the highest.
 */
public enum Level {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
