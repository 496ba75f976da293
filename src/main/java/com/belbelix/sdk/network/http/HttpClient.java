/*
 * Sends one HttpRequest over a fresh HttpURLConnection and returns the status and body text: the
 * caller's headers are applied first, then any body is written with its content type, then the
 * reply is read fully into memory. The connection is disconnected in every case, including when a
 * step throws.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP client over HttpURLConnection. Tests may subclass it to answer without a network.
 */
public class HttpClient {

    @NonNull
    @WorkerThread
    public HttpResponse execute(@NonNull final HttpRequest request) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getHttpMethod().name());
            for (final Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            final ByteArrayHttpBody body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so the body's content type replaces any
                // Content-Type given in the header map.
                connection.setRequestProperty("Content-Type", body.getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getContent());
                }
            }
            final int statusCode = connection.getResponseCode();
            // From 400 up the body comes from the error stream, which may be null when the server
            // sent none; that case yields an HttpResponse with null content rather than an
            // exception.
            final InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return new HttpResponse(statusCode, null);
            }
            try (InputStream stream = in) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // Bytes are decoded as UTF-8 whatever charset the reply declares.
                return new HttpResponse(statusCode, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
