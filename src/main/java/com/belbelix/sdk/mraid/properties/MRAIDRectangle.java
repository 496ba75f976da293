/*
 * An immutable value of four ints that compares and hashes by value and prints as JSON object
 * text.
 */
package com.belbelix.sdk.mraid.properties;

/**
 * A rectangle in px; equal when all four values are, and printed as a JS object literal.
 */
public class MRAIDRectangle {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public MRAIDRectangle(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof MRAIDRectangle)) {
            return false;
        }
        final MRAIDRectangle r = (MRAIDRectangle) o;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier hash over all four fields, matching equals; int overflow simply wraps.
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        // Example: (0, 50, 320, 50) prints {"x":0,"y":50,"width":320,"height":50}.
        return "{\"x\":" + x + ",\"y\":" + y + ",\"width\":" + width + ",\"height\":" + height + "}";
    }
}
