package com.belbelix.sdk.network.http;

import android.support.annotation.Nullable;

/**
 * One HTTP reply: the status code and the body text, null when there is none.
 */
public class HttpResponse {

    private final int statusCode;
    @Nullable
    private final String content;

    public HttpResponse(final int statusCode, @Nullable final String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getContent() {
        return content;
    }
}
