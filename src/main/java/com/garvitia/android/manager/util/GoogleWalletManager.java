/*
 * Handles in-app purchases through the Play Billing library behind one shared instance.
 * Construction builds the BillingClient with this class as its purchase listener, reads the public
 * key used for signature checks and connects. When setup succeeds, the listener gets
 * onBillingClientSetupFinished and owned in-app purchases are queried. Queried purchases and newly
 * reported ones both pass through onPurchasesUpdated, which keeps only those with a valid
 * signature in mPurchases before calling the listener. Each query, purchase flow or consume goes
 * through executeServiceRequest, which runs it at once when connected and otherwise reconnects
 * first.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleWalletManager implements PurchasesUpdatedListener {

    private static final String TAG = "Indo.GWM";
    private String                  mGoogleBase64EncodedPublicKey = "";
    private BillingClient           mBillingClient;
    /**
     * Holds verified purchases. It is cleared only before a query result is applied, so purchases
     * from several purchase-flow updates pile up until the next query. The listener receives this
     * same list object.
     */
    private final List<Purchase>    mPurchases = new ArrayList<>();
    private Activity                mActivity;
    /**
     * Set true only by a successful setup and false on disconnect; executeServiceRequest reads it
     * to decide whether to reconnect.
     */
    private boolean                 mIsServiceConnected = false;
    /**
     * Tokens scheduled for consumption, created on the first consumeAsync.
     */
    private Set<String>             mTokensToBeConsumed;
    /**
     * Holds -1 until the first setup callback reports its response code.
     */
    private int                     mBillingClientResponseCode = -1;
    private final GoogleWalletManagerListener mListener;

    public interface GoogleWalletManagerListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);
        void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
    }

    private static GoogleWalletManager mSingletonInstance = null;

    private GoogleWalletManager(Activity activity, GoogleWalletManagerListener listener) {
        mActivity = activity;
        mListener = listener;
        init();
    }

    /**
     * Only the first call's listener is used. Each call's activity replaces the one held, so a
     * purchase flow starts on the activity of the latest call.
     */
    public static GoogleWalletManager getInstance(Activity activity, GoogleWalletManagerListener listener) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GoogleWalletManager(activity, listener);
        } else {
            mSingletonInstance.mActivity = activity;
        }

        return mSingletonInstance;
    }

    /**
     * The connection needs the client built just above. In the success runnable,
     * mIsServiceConnected is already true, so queryPurchases inside it runs at once rather than
     * starting a second connection.
     */
    private void init() {
        ILog.d(TAG,"Initialize billing client...");
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        mGoogleBase64EncodedPublicKey = StringResourceReader.getGoogleBase64EncodedPublicKey(mActivity);

        ILog.d(TAG,"Starting setup...");
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mListener.onBillingClientSetupFinished();
                ILog.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * Only in-app items are queried, and the client returns its result directly. Good or bad, the
     * result goes to onQueryPurchasesFinished, which drops a bad one without telling the listener.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult =
                        mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                ILog.d(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    ILog.d(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    ILog.d(TAG, "queryPurchases() got an error response code: "
                            + purchasesResult.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            ILog.d(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        ILog.d(TAG, "Query inventory was successful.");

        // Update the purchases inventory with new list of purchases
        mPurchases.clear();
        // Reusing onPurchasesUpdated applies the same signature check and listener call as for
        // purchases from a purchase flow.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }

    /**
     * Public, so callers may reconnect with their own runnable. The runnable runs only when setup
     * reports OK; any other code drops it silently.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                ILog.d(TAG, "Setup finished. Response code: " + billingResponseCode);

                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Assigned after the runnable, so while the runnable runs this still holds the
                // previous code.
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When disconnected, the request waits for a new connection and runs only if that setup
     * reports OK; a failed setup drops it without telling the listener. Example: consumeAsync
     * after a disconnect reconnects first, then consumes.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startServiceConnection(runnable);
        }
    }

    /**
     * Called by the billing library for purchase-flow results and by onQueryPurchasesFinished for
     * query results. On OK, each purchase is checked and the listener gets mPurchases; on any
     * other code, it gets the list as passed in, unchecked.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        ILog.d(TAG, "onPurchasesUpdated() - resultCode: " + resultCode);
        if (resultCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

            // Notifying the listener that purchases updated
            mListener.onPurchasesUpdated(resultCode, mPurchases);
        } else {
            // Handle any other error codes.
            ILog.d(TAG, "onPurchasesUpdated() got error resultCode: " + resultCode);
            mListener.onPurchasesUpdated(resultCode, purchases);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase whose JSON does not match its signature under the stored public key is logged
        // and left out of mPurchases.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            ILog.d(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        ILog.d(TAG, "Got a verified purchase: " + purchase);

        mPurchases.add(purchase);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // An IOException counts as an invalid signature, so the purchase is dropped.
            return GoogleWalletSecurity.verifyPurchase(mGoogleBase64EncodedPublicKey, signedData, signature);
        } catch (IOException e) {
            ILog.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public void initiatePurchaseFlow(final String skuId) {
        // Defaults to an in-app item with no SKUs being replaced.
        initiatePurchaseFlow(skuId, null, BillingClient.SkuType.INAPP);
    }

    /**
     * oldSkus, when given, names SKUs the new one replaces. The purchase result is not returned
     * here; it arrives through onPurchasesUpdated, and the launch response code is only logged.
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                     @BillingClient.SkuType final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                ILog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build();

                // mActivity is read when the runnable runs, so a later getInstance call can change
                // the activity used.
                int responseCode = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                ILog.d(TAG, "initiatePurchaseFlow::responseCode= " + responseCode);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * A token already scheduled is skipped. A token is removed from the set again only when its
     * consume fails, so a retry consumes it; otherwise it is consumed at most once per manager
     * instance.
     */
    public void consumeAsync(final String purchaseToken) {
        ILog.d(TAG, "consume async token: " + purchaseToken);

        // A new set starts empty, so the duplicate check runs only when the set already exists.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            ILog.d(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String token) {
                ILog.d(TAG, "Purchase token response: " + token + " with status: " + responseCode);
                // Success leaves the token in the set; the listener is called either way, with the
                // token the library reports.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    mTokensToBeConsumed.remove(purchaseToken);
                }
                // Calling the listener
                mListener.onConsumeFinished(token, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * The client is ended and cleared only when it is ready; otherwise it is kept. Once it is
     * cleared, mSingletonInstance is cleared too, so the next getInstance call builds a new manager.
     */
    public void destroy() {
        ILog.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
            mSingletonInstance = null;
        }
    }
}
