/*
 * Holds a layout's JSON as its serialized text, so templates compare and hash by that text. The
 * Builder serializes a JSONObject, and asJson parses a fresh object on each call.
 */
package com.belbelix.sdk.json2view;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A placement's layout described as JSON (views, their attributes and children); equal when the
 * JSON text is.
 */
public class DynamicLayoutTemplate {

    @NonNull
    private final String json;

    private DynamicLayoutTemplate(@NonNull final String json) {
        this.json = json;
    }

    @NonNull
    public JSONObject asJson() throws JSONException {
        // A new JSONObject each time, so callers may change it without affecting the template.
        return new JSONObject(json);
    }

    @Override
    public boolean equals(final Object o) {
        // Plain text equality: the same layout with its keys serialized in another order compares
        // unequal.
        return o instanceof DynamicLayoutTemplate && json.equals(((DynamicLayoutTemplate) o).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    public static class Builder {
        @NonNull
        private final JSONObject json;

        public Builder(@NonNull final JSONObject json) {
            this.json = json;
        }

        @NonNull
        public DynamicLayoutTemplate build() {
            // Serializes now, so later changes to the builder's JSONObject don't reach the built
            // template.
            return new DynamicLayoutTemplate(json.toString());
        }
    }
}
