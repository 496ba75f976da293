/*
 * Builds a Rect from a position and a size instead of from its four edges.
 */
package com.belbelix.sdk.mraid;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * View geometry helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    @NonNull
    public static Rect createRect(final int left, final int top, final int width, final int height) {
        // Right and bottom are exclusive: left 10 with width 320 gives right 330.
        return new Rect(left, top, left + width, top + height);
    }
}
