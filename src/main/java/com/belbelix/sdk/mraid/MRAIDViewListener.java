/*
 * Loaded fires once after page setup; close covers both collapse and hide; unload comes from the
 * ad.
 */
package com.belbelix.sdk.mraid;

/**
 * Receives an MRAIDView's life events.
 */
public interface MRAIDViewListener {

    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    void mraidViewUnload(MRAIDView mraidView);
}
