/*
 * A logging channel that turns each call at or above its minimum level into a LogEvent and hands
 * it to a LogEventSink. Before sending, it fills the event with metadata from an optional
 * injector, the extra strings and the throwable. The nested Builder assembles a channel from a
 * level, an injector and sink settings. newBuilder seeds a Builder with this channel's sink and
 * injector so that a modified copy can be made.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

class ServerLoggingChannel extends LoggingChannel {

    @Nullable
    private final MetaInjector metaInjector;

    @NonNull
    private final LogEventSink eventSink;

    @VisibleForTesting
    ServerLoggingChannel(@NonNull Level minLevel, @Nullable MetaInjector metaInjector, @NonNull LogEventSink sink) {
        super(minLevel);
        this.metaInjector = metaInjector;
        this.eventSink = sink;
    }

    @Override
    void log(@NonNull Level level,
             @NonNull String message,
             @Nullable Throwable throwable,
             @Nullable String... extraMetas) {

        // Levels are compared by enum ordinal, so the Level declaration order defines severity,
        // and a message whose level equals minLevel is still logged.
        if (level.ordinal() < minLevel.ordinal()) {
            // not logging below specified level
            return;
        }
        // Injected metadata is added first, then the caller's extra metas, then the throwable
        // details, and only then is the event sent.
        LogEvent event = new LogEvent(level.toString(), message);
        if (metaInjector != null) {
            metaInjector.injectMeta(event);
        }
        event.addExtraMeta(extraMetas);
        event.addThrowableMeta(throwable);
        eventSink.send(event);
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        @Nullable
        private LogEventSink.Builder sinkBuilder;

        @Nullable
        private MetaInjector metaInjector;

        @Nullable
        private Level level;

        @Nullable
        private Integer code;

        @Nullable
        private String message;

        @Nullable
        private Long timestamp;

        public Builder() {
        }

        /**
         * Only the sink settings and the injector are carried over, not the level, so setLevel
         * must be called again or build returns null.
         */
        public Builder(@NonNull ServerLoggingChannel channel) {
            this.sinkBuilder = channel.eventSink.newBuilder();
            this.metaInjector = channel.metaInjector;
        }

        @NonNull
        Builder setMetaInjector(@Nullable MetaInjector metaInjector) {
            this.metaInjector = metaInjector;
            return this;
        }

        @NonNull
        Builder setLevel(@Nullable Level level) {
            this.level = level;
            return this;
        }

        @NonNull
        Builder setCode(@Nullable Integer code) {
            this.code = code;
            return this;
        }

        @NonNull
        Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        @NonNull
        Builder setTimestamp(@Nullable Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Returns null when no level was set. Otherwise it creates a fresh sink builder if none
         * came from an existing channel, then applies code, message and timestamp to it before
         * building the sink.
         */
        @Nullable
        public ServerLoggingChannel build() {
            if (level == null) {
                return null;
            }
            if (sinkBuilder == null) {
                sinkBuilder = new LogEventSink.Builder();
            }
            return new ServerLoggingChannel(
                    level,
                    metaInjector,
                    sinkBuilder
                            .setCode(code)
                            .setMessage(message)
                            .setTimestamp(timestamp)
                            .build());
        }
    }
}
