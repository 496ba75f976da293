package com.belbelix.sdk.mraid.properties;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.text.TextUtils;

import com.belbelix.sdk.mraid.Dips;

import java.util.Map;

/**
 * Class that parse and hold the resize properties of the MRAID spec.
 */
public class MRAIDResizeProperties {
    /**
     * Values are kept in dip exactly as parsed; the Px getters convert through Dips on every call,
     * so each result depends on the Context passed in.
     */
    private final int widthDip;
    private final int heightDip;
    private final int offsetXDip;
    private final int offsetYDip;
    private final boolean allowOffscreen;

    /**
     * Creates an instance of {@link MRAIDResizeProperties} from the {@link Builder}.
     *
     * @param widthDip      The width of the ad to resize.
     * @param heightDip     The height of the ad to resize.
     * @param offsetXDip    The x offset(left) of the ad to resize.
     * @param offsetYDip    The y offset(top) of the ad to resize.
     * @param allowOffscreen Determine if the ad can overflow from the default position.
     */
    private MRAIDResizeProperties(final int widthDip, final int heightDip, final int offsetXDip,
                                  final int offsetYDip, final boolean allowOffscreen) {
        this.widthDip = widthDip;
        this.heightDip = heightDip;
        this.offsetXDip = offsetXDip;
        this.offsetYDip = offsetYDip;
        this.allowOffscreen = allowOffscreen;
    }

    /**
     * @return The width of the ad to resize in dip.
     */
    public int getWidthDip() {
        return widthDip;
    }

    /**
     * @param context The {@link Context} of the caller.
     * @return The width of the ad to resize in px.
     */
    @Px
    public int getWidthPx(@NonNull final Context context) {
        return Dips.dipToPx(context, widthDip);
    }

    /**
     * @return The height of the ad to resize in dip.
     */
    public int getHeightDip() {
        return heightDip;
    }

    /**
     * @param context The {@link Context} of the caller.
     * @return The height of the ad to resize in px.
     */
    @Px
    public int getHeightPx(@NonNull final Context context) {
        return Dips.dipToPx(context, heightDip);
    }

    /**
     * @return The x offset(left) of the ad to resize in dip.
     */
    public int getOffsetXDip() {
        return offsetXDip;
    }

    /**
     * @param context The {@link Context} of the caller.
     * @return The x offset(left) of the ad to resize in px.
     */
    @Px
    public int getOffsetXPx(@NonNull final Context context) {
        return Dips.dipToPx(context, offsetXDip);
    }

    /**
     * @return The y offset(top) of the ad to resize in dip.
     */
    public int getOffsetYDip() {
        return offsetYDip;
    }

    /**
     * @param context The {@link Context} of the caller.
     * @return The y offset(top) of the ad to resize in px.
     */
    @Px
    public int getOffsetYPx(@NonNull final Context context) {
        return Dips.dipToPx(context, offsetYDip);
    }

    /**
     * @return True if the ad can overflow from it's default position, false otherwise.
     */
    public boolean isAllowOffscreen() {
        return allowOffscreen;
    }

    /**
     * Builder class for the creation of the data object of the resize properties.
     */
    public static class Builder {
        /**
         * Raw values of the resize properties.
         */
        @Nullable
        private final String rawWidth;
        @Nullable
        private final String rawHeight;
        @Nullable
        private final String rawOffsetX;
        @Nullable
        private final String rawOffsetY;
        @Nullable
        private final String rawAllowOffscreen;

        /**
         * Creates an instance of {@link Builder}.
         *
         * @param rawProperties a key-value properties map
         */
        public Builder(@NonNull final Map<String, String> rawProperties) {
            // Keys are matched exactly, so a key with different case counts as missing and leaves
            // the raw value null.
            rawWidth = rawProperties.get("width");
            rawHeight = rawProperties.get("height");
            rawOffsetX = rawProperties.get("offsetX");
            rawOffsetY = rawProperties.get("offsetY");
            rawAllowOffscreen = rawProperties.get("allowOffscreen");
        }

        /**
         * @return a {@link MRAIDResizeProperties} instance or null if creation failed
         */
        @Nullable
        public MRAIDResizeProperties build() {
            // width, height, offsetX and offsetY are required, and a null or empty value for any
            // of them makes build return null. allowOffscreen may be absent.
            if (TextUtils.isEmpty(rawWidth) || TextUtils.isEmpty(rawHeight) || TextUtils.isEmpty(rawOffsetX) || TextUtils.isEmpty(rawOffsetY)) {
                return null;
            }

            try {
                // parseInt accepts a leading sign, so negative offsets pass through. Values such
                // as "50.5" or " 50" throw and make build return null.
                int width = Integer.parseInt(rawWidth);
                int height = Integer.parseInt(rawHeight);
                int offsetX = Integer.parseInt(rawOffsetX);
                int offsetY = Integer.parseInt(rawOffsetY);
                // parseBoolean never throws: null or any text other than "true" (case ignored)
                // gives false, so a missing allowOffscreen yields false.
                boolean isAllowOffscreen = Boolean.parseBoolean(rawAllowOffscreen);

                return new MRAIDResizeProperties(width, height, offsetX, offsetY, isAllowOffscreen);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
