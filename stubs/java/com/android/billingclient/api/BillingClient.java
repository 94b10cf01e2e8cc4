/* Stand-in for the Play Billing client: a store with no way to pay and no purchases. Setup
 * succeeds, queries find nothing, every purchase flow ends cancelled and nothing can be consumed;
 * no network. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BillingClient {
    private static final String TAG = "Stub.Billing";

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Posts onBillingSetupFinished(OK); the client is ready from then on.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * This store holds no purchases: OK with an empty list.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases type=" + skuType + " -> 0 purchases");
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    /**
     * The flow starts (OK) and then ends without a purchase: the purchases listener gets
     * USER_CANCELED with a null list.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow sku=" + params.getSku() + " type=" + params.getType()
                + " oldSkus=" + params.oldSkus);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onPurchasesUpdated USER_CANCELED (no payment method)");
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Nothing is ever owned here, so consuming answers ITEM_NOT_OWNED.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Log.i(TAG, "consumeAsync token=" + purchaseToken);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
