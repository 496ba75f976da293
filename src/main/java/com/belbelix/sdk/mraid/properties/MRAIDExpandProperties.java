/*
 * Mutable holder for a width, a height and a modal flag. Setters store values unchanged and
 * unchecked, and an unset field reads as 0 or false.
 */
package com.belbelix.sdk.mraid.properties;

public class MRAIDExpandProperties {
    private int width;
    private int height;
    private boolean modal;

    public void setWidth(final int width) {
        this.width = width;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public void setIsModal(final boolean modal) {
        this.modal = modal;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isModal() {
        return modal;
    }
}
