package com.belbelix.sdk.mraid.properties;

/**
 * The app's orientation and whether it is locked to it.
 */
public class MRAIDAppOrientation {

    public final String orientation;
    public final boolean isLocked;

    public MRAIDAppOrientation(final String orientation, final boolean isLocked) {
        this.orientation = orientation;
        this.isLocked = isLocked;
    }
}
