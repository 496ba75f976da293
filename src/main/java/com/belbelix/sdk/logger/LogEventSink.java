/*
 * Turns each LogEvent into a JSON body on the caller's thread, adding the sink's code, report
 * message and timestamp. It then posts the body from one shared single-thread executor to adServer
 * + "log". JSON and network failures are both swallowed. Sinks are immutable; newBuilder copies
 * their values into a Builder whose setters ignore null, so a derived sink changes only what is
 * set again.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Posts log events, one at a time on a worker thread, to the ad server's "log" endpoint, each
 * with the sink's report code, message and timestamp. Failures are dropped.
 */
public class LogEventSink {

    @NonNull
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Nullable
    private final Integer code;
    @Nullable
    private final String message;
    @Nullable
    private final Long timestamp;

    LogEventSink(@NonNull final Builder builder) {
        code = builder.code;
        message = builder.message;
        timestamp = builder.timestamp;
    }

    public void send(@NonNull final LogEvent event) {
        final String body;
        try {
            // JSONObject.put with a null value removes the key, so a field the builder never set
            // is left out of the body. Serializing here means later changes to the event don't
            // affect what is sent.
            body = event.toJson().put("code", code).put("report", message).put("timestamp", timestamp).toString();
        } catch (final JSONException e) {
            // A body that can't be serialized is dropped without sending.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Belbelix.adServer is read when the task runs, so a changed setting also
                    // applies to posts still queued.
                    new HttpClient().execute(new HttpRequest.Builder().setHttpMethod(HttpMethod.POST)
                            .setUrl(Belbelix.adServer + "log")
                            .setBody(new ByteArrayHttpBody(body, "application/json")).build());
                } catch (final Exception e) {
                    // logging must never fail the caller
                }
            }
        });
    }

    @NonNull
    public Builder newBuilder() {
        // Null fields pass through the setters without effect, so the builder holds exactly this
        // sink's set values.
        return new Builder().setCode(code).setMessage(message).setTimestamp(timestamp);
    }

    /**
     * Setting null keeps the value a builder has, so a rebuilt sink keeps what was not set again.
     */
    public static class Builder {
        @Nullable
        private Integer code;
        @Nullable
        private String message;
        @Nullable
        private Long timestamp;

        /**
         * Null is ignored rather than clearing, so a field once set can't be unset through a
         * builder.
         */
        @NonNull
        public Builder setCode(@Nullable final Integer code) {
            if (code != null) {
                this.code = code;
            }
            return this;
        }

        @NonNull
        public Builder setMessage(@Nullable final String message) {
            if (message != null) {
                this.message = message;
            }
            return this;
        }

        @NonNull
        public Builder setTimestamp(@Nullable final Long timestamp) {
            if (timestamp != null) {
                this.timestamp = timestamp;
            }
            return this;
        }

        @NonNull
        public LogEventSink build() {
            return new LogEventSink(this);
        }
    }
}
