/*
 * Both public helpers drain an InputStream through one shared copy loop; neither closes the input,
 * which stays the caller's to close.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Writes the stream to the file, replacing what it held.
     */
    public static void writeTo(@NonNull final File file, @NonNull final InputStream in) throws IOException {
        // FileOutputStream opens without append, so existing content is truncated, and
        // try-with-resources closes the file even when copying fails midway.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    @NonNull
    public static byte[] toByteArray(@NonNull final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole stream is held in memory before the array is returned.
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(@NonNull final InputStream in, @NonNull final OutputStream out) throws IOException {
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
