/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3, 1.0.x API), Google Play
 * billing that cannot be had here: nothing is ever bought. The billing service is unavailable, no
 * purchase starts, the store lists no product, and the handler is never called. No licence key is
 * made or checked.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Buys products and subscriptions from the store for one handler.
 */
public class BillingProcessor {

    /** Told about the billing service and purchases. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private BillingProcessor() {
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor();
    }

    public static boolean isIabServiceAvailable(Context context) {
        return false;
    }

    /** Binds to the billing service, which never answers. */
    public void initialize() {
    }

    public boolean isInitialized() {
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    public boolean subscribe(Activity activity, String productId) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public List<SkuDetails> getPurchaseListingDetails(List<String> productIds) {
        return null;
    }

    public List<SkuDetails> getSubscriptionListingDetails(List<String> productIds) {
        return null;
    }

    /** Whether the result was a purchase screen's; none is ever started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
