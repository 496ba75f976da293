package com.belbelix.sdk.mraid.properties;

/**
 * An ad's orientation wishes: whether the app may turn, and a forced portrait, landscape or none.
 */
public class MRAIDOrientationProperties {

    public boolean allowOrientationChange = true;
    public String forceOrientation = "none";
}
