/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3, 1.0.x API), Google Play
 * billing that cannot be had here: nothing is ever bought.
 */
package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * A purchase made: its order, token and time.
 */
public class TransactionDetails {
    public final String orderId;
    public final String purchaseToken;
    public final Date purchaseTime;

    public TransactionDetails(String orderId, String purchaseToken, Date purchaseTime) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
