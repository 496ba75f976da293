package com.belbelix.sdk.mediation;

/**
 * Banner sizes in dp; the interstitial one stands for the full screen.
 */
public enum BannerSize {
    BANNER_SIZE_320x50(320, 50),
    BANNER_SIZE_INTERSTITIAL(0, 0);

    public final int width;
    public final int height;

    BannerSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
