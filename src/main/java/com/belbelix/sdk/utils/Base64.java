/*
 * Thin wrappers that fix the NO_WRAP flag for both directions and turn decoding failures into the
 * checked Base64Exception.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 without line breaks, over android.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    @NonNull
    public static String encode(@NonNull final byte[] data) throws Base64Exception {
        // Base64 output is pure ASCII, so building the string as US-ASCII loses nothing.
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), StandardCharsets.US_ASCII);
    }

    @NonNull
    public static byte[] decode(@NonNull final byte[] base64) throws Base64Exception {
        try {
            // android.util.Base64 reports bad input with IllegalArgumentException; it is wrapped
            // so callers must handle it.
            return android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
        } catch (final IllegalArgumentException e) {
            throw new Base64Exception(e);
        }
    }
}
