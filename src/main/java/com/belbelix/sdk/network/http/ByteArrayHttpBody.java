package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * A request body: the UTF-8 bytes of a text and its content type.
 */
public class ByteArrayHttpBody {

    @NonNull
    private final byte[] content;
    @NonNull
    private final String contentType;

    public ByteArrayHttpBody(@NonNull final String content, @NonNull final String contentType) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
        this.contentType = contentType;
    }

    @NonNull
    public byte[] getContent() {
        return content;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }
}
