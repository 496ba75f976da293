/*
 * Collects a level, a message and ordered metadata strings, and turns them into the JSON body that
 * LogEventSink extends with its own fields.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log record to send: level, message and metadata strings in the order added.
 */
public class LogEvent {

    @NonNull
    final String level;
    @NonNull
    final String message;
    @NonNull
    final List<String> metas = new ArrayList<>();

    public LogEvent(@NonNull final String level, @NonNull final String message) {
        this.level = level;
        this.message = message;
    }

    /**
     * A null array adds nothing; null elements inside a non-null array are added as they are.
     */
    public void addExtraMeta(@Nullable final String... extraMetas) {
        if (extraMetas != null) {
            Collections.addAll(metas, extraMetas);
        }
    }

    /**
     * Adds the throwable's class and message; null adds nothing.
     */
    public void addThrowableMeta(@Nullable final Throwable throwable) {
        if (throwable != null) {
            // Throwable.toString gives the class name, then ": " and the message when there is
            // one, e.g. java.io.IOException: timeout.
            metas.add(throwable.toString());
        }
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        // Builds a new object on each call, e.g. {"level":"ERROR","message":"m","metas":["a"]}.
        return new JSONObject().put("level", level).put("message", message).put("metas", new JSONArray(metas));
    }
}
