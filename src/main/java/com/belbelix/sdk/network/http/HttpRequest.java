/*
 * A request assembled through its Builder: the setters return the builder for chaining, build
 * hands the four current values to a new HttpRequest, and HttpClient reads them back through the
 * getters.
 */
package com.belbelix.sdk.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers and an optional body.
 */
public class HttpRequest {

    @NonNull
    private final HttpMethod httpMethod;
    @NonNull
    private final String url;
    @NonNull
    private final Map<String, String> headers;
    @Nullable
    private final ByteArrayHttpBody body;

    /**
     * The header map and body are kept as given, not copied, so a map the caller changes after
     * build changes this request too.
     */
    private HttpRequest(@NonNull final Builder builder) {
        httpMethod = builder.httpMethod;
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
    }

    @NonNull
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public ByteArrayHttpBody getBody() {
        return body;
    }

    public static class Builder {
        /**
         * Defaults are POST and an empty, unmodifiable header map; url stays null unless setUrl is
         * called, and build does not check it.
         */
        private HttpMethod httpMethod = HttpMethod.POST;
        private String url;
        private Map<String, String> headers = Collections.emptyMap();
        /**
         * Null means no body, which makes HttpClient skip writing any output.
         */
        private ByteArrayHttpBody body;

        @NonNull
        public Builder setHttpMethod(@NonNull final HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull final String url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setHeaders(@NonNull final Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @NonNull
        public Builder setBody(@Nullable final ByteArrayHttpBody body) {
            this.body = body;
            return this;
        }

        @NonNull
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
