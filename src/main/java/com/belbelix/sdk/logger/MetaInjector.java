package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;

/**
 * Adds common metadata to each log event.
 */
public interface MetaInjector {

    void injectMeta(@NonNull LogEvent event);
}
