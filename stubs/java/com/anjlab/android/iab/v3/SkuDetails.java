/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3, 1.0.x API), Google Play
 * billing that cannot be had here: nothing is ever bought.
 */
package com.anjlab.android.iab.v3;

/**
 * A product of the store: its title and price. The stand-in's store lists none.
 */
public class SkuDetails {
    public final String title;
    public final String priceText;

    SkuDetails(String title, String priceText) {
        this.title = title;
        this.priceText = priceText;
    }
}
