/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3, 1.0.x API), Google Play
 * billing that cannot be had here: nothing is ever bought. The billing service is unavailable, no
 * purchase starts, the store lists no product, and the handler is never called. No licence key is
 * made or checked.
 * Test-only: a test may set testPaid, and then the service is available, initialize() reports back
 * later on the main thread, and purchase/subscribe start a purchase screen for a result (request
 * code PURCHASE_FLOW_REQUEST_CODE, the product id in the "productId" extra); a RESULT_OK result
 * that the activity hands to handleActivityResult completes the purchase through onProductPurchased.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Buys products and subscriptions from the store for one handler.
 */
public class BillingProcessor {
    /** Test-only switch to a store where purchases succeed; nothing outside the tests sets it. */
    public static boolean testPaid;
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    private static final String ACTION_PURCHASE = "com.anjlab.android.iab.v3.PURCHASE";

    private final IBillingHandler handler;
    private boolean initialized;

    /** Told about the billing service and purchases. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public static boolean isIabServiceAvailable(Context context) {
        return testPaid;
    }

    /** Binds to the billing service; only a paid test store answers, later, on the main thread. */
    public void initialize() {
        if (!testPaid) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean purchase(Activity activity, String productId) {
        if (!testPaid) return false;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("productId", productId), PURCHASE_FLOW_REQUEST_CODE);
        return true;
    }

    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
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

    /** Whether the result was a purchase screen's; a completed purchase goes to the handler. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!testPaid || requestCode != PURCHASE_FLOW_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            handler.onProductPurchased(data.getStringExtra("productId"),
                    new TransactionDetails(UUID.randomUUID().toString(), UUID.randomUUID().toString(), new Date()));
        }
        return true;
    }

    public void release() {
    }
}
