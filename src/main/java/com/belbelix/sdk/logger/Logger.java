/*
 * Forwards each message straight to android.util.Log under one fixed tag, with no filtering of its
 * own.
 */
package com.belbelix.sdk.logger;

import android.util.Log;

/**
 * The SDK's log facade over logcat.
 */
public final class Logger {

    private static final String TAG = "Belbelix";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
