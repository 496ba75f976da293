/*
 * Computes margin layout params that place a resized ad view inside its container. The requested
 * offset is added to the ad's default position. Unless offscreen placement is allowed, a rect
 * larger than the container is rejected and a rect that fits is slid back inside the container's
 * bounds. Margins are then measured from the container's top-left corner.
 */
package com.belbelix.sdk.mraid.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.belbelix.sdk.mraid.MraidActionException;
import com.belbelix.sdk.mraid.ViewUtils;
import com.belbelix.sdk.mraid.properties.MRAIDResizeProperties;

public class MRAIDUiHelper {

    private MRAIDUiHelper() {
        // nop
    }

    /**
     * Creates the {@link ViewGroup.MarginLayoutParams} based on the given properties and default rect.
     *
     * @param context             The {@link Context} of the caller.
     * @param resizeProperties    The {@link MRAIDResizeProperties} of the resize action.
     * @param defaultRectWindow   The initial {@link Rect} of the ad.
     * @param currentRectWindow   The current {@link Rect} of the container (screen/window).
     * @return A {@link ViewGroup.MarginLayoutParams} to the ad view.
     */
    @NonNull
    public static ViewGroup.MarginLayoutParams createResizedLayoutParams(@NonNull final Context context,
                                                                         @NonNull final MRAIDResizeProperties resizeProperties,
                                                                         @NonNull final Rect defaultRectWindow,
                                                                         @NonNull final Rect currentRectWindow) throws MraidActionException {
        // Offsets are applied relative to the ad's default top-left corner, and every resize value
        // is converted from dip to px through the context before being combined.
        final Rect resizedRectWindow = ViewUtils.createRect(
            defaultRectWindow.left + resizeProperties.getOffsetXPx(context),
            defaultRectWindow.top + resizeProperties.getOffsetYPx(context),
            resizeProperties.getWidthPx(context),
            resizeProperties.getHeightPx(context));

        if (!resizeProperties.isAllowOffscreen()) {
            // Only the size is checked here. A rect that fits but is offset past an edge is moved
            // inward by the clamp below rather than rejected.
            if (resizedRectWindow.width() > currentRectWindow.width() || resizedRectWindow.height() > currentRectWindow.height()) {
                throw new MraidActionException("Cannot show the ad within the max allowed size [" + currentRectWindow.width() + "x" + currentRectWindow.height()
                        + "]. Resize properties: size [" + resizeProperties.getWidthDip() + "x" + resizeProperties.getHeightDip() + "]"
                        + " and offset [" + resizeProperties.getOffsetXDip() + "x" + resizeProperties.getOffsetYDip() + "]", "resize");
            }

            // For example, with the container spanning left 0 to right 1080, a 300 px wide rect at
            // left 900 gives clamp(0, 780, 900) = 780, so its right edge lands exactly on 1080.
            resizedRectWindow.offsetTo(
                clamp(currentRectWindow.left, currentRectWindow.right - resizedRectWindow.width(), resizedRectWindow.left),
                clamp(currentRectWindow.top, currentRectWindow.bottom - resizedRectWindow.height(), resizedRectWindow.top));
        }

        final ViewGroup.MarginLayoutParams marginLayoutParams =
            new ViewGroup.MarginLayoutParams(resizedRectWindow.width(), resizedRectWindow.height());
        // Margins are relative to the container. A rect clamped to the container's corner gets
        // zero margins, while with offscreen allowed the margins can be negative or extend past
        // the container.
        marginLayoutParams.leftMargin = (resizedRectWindow.left - currentRectWindow.left);
        marginLayoutParams.topMargin = (resizedRectWindow.top - currentRectWindow.top);

        return marginLayoutParams;
    }

    /**
     * Expects min <= max. Its only caller reaches it after the size check, which guarantees the
     * container is at least as large as the rect.
     */
    private static int clamp(final int min, final int max, final int value) {
        return Math.max(min, Math.min(value, max));
    }
}
