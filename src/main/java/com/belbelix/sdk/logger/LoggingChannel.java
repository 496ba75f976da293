package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A log destination that takes messages from its minimum level up.
 */
abstract class LoggingChannel {

    @NonNull
    final Level minLevel;

    LoggingChannel(@NonNull final Level minLevel) {
        this.minLevel = minLevel;
    }

    abstract void log(@NonNull Level level, @NonNull String message, @Nullable Throwable throwable,
                      @Nullable String... extraMetas);
}
