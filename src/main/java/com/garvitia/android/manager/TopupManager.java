/*
 * Fetches payment vendors and in-app products from the backend, gives each one an icon bitmap
 * taken from internal storage or downloaded on demand, and drives a Google Play billing topup
 * through to server confirmation and consumption. A single shared instance holds the payment
 * state. topup either replays a stored unconsumed payment, replays a purchase already reported by
 * the billing callback, or starts a new purchase flow. Purchase results arrive in
 * onPurchasesUpdated, which fills the current Payment and calls processPayment. That method saves
 * the payment, posts it to the server and requests consumption, and onConsumeFinished reports
 * success. finishPayment returns the state to idle and notifies the topup listener at most once.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.BaseResponse;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoadInAppResponse;
import com.garvitia.android.manager.net.response.LoadVendorResponse;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.util.List;

import org.json.JSONObject;

public class TopupManager implements GoogleWalletManager.GoogleWalletManagerListener {
    private final String TAG = "Indo.TM";
    /**
     * Kept in a static field by the first getInstance call and reused afterwards; later calls only
     * rebind the billing manager.
     */
    private static TopupManager mSingletonInstance;
    /**
     * Set by each topup call and cleared by finishPayment once notified, so a topup result is
     * delivered once.
     */
    private GoogleWalletTopupListener mListener;
    private GoogleWalletManager mBillingManager;
    /**
     * Purchases from the last onPurchasesUpdated call with an OK code. A later idle topup resends
     * its first entry instead of starting a new flow. Only a successful consumption clears it.
     */
    private List<Purchase> mPurchaseList;
    /**
     * Set only when topup builds a new Payment. processPayment and the billing callbacks use it
     * for preferences and requests because they receive no activity of their own.
     */
    private Activity mActivity;
    /**
     * The payment currently being processed, either freshly built by topup or restored from the
     * stored unconsumed payment.
     */
    private Payment mPayment;
    /**
     * Shared by loadVendor and loadInApp. Each image pass resets it to zero and reports completion
     * when it equals the list size.
     */
    private int mDownloadedImageCount = 0;
    /**
     * Carries the reference parsed from the vendor response into payment requests, and is restored
     * from a stored payment when one is replayed.
     */
    BoilerplateMain BoilerplateMain_tm;
    /**
     * IDLE means no topup is in flight, PROCESSING is set when a new purchase flow starts, and
     * REPROCESSING is set when a stored or already reported purchase is sent to the server again.
     */
    public static final int PAYMENT_STATE_IDLE = 0;
    public static final int PAYMENT_STATE_PROCESSING_TRANSACTION = 1;
    public static final int PAYMENT_STATE_REPROCESSING_TRANSACTION = 2;
    /**
     * Only topup in IDLE starts work, and onPurchasesUpdated checks it to tell a purchase started
     * by topup from one that arrives unprompted. finishPayment sets it back to IDLE.
     */
    private int paymentState = PAYMENT_STATE_IDLE;

    /**
     * Passing this as the listener routes billing results back to onPurchasesUpdated and
     * onConsumeFinished. The activity is only used to obtain the billing manager and is not
     * stored.
     */
    private TopupManager(Activity aActivity) {
        mBillingManager = GoogleWalletManager.getInstance(aActivity, this);
    }

    /**
     * Lazily creates the instance on first use; the first caller's activity is the one handed to
     * the constructor.
     */
    public static TopupManager getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new TopupManager(aActivity);
        } else {
            // the billing manager starts purchases on the caller's activity, not a finished earlier one
            mSingletonInstance.mBillingManager = GoogleWalletManager.getInstance(aActivity, mSingletonInstance);
        }
        return mSingletonInstance;
    }

    /**
     * Load vendors from server using information determined from the params.
     * This will return vendor data and its full image from server.
     */
    public void loadVendor(String apiKey, String gameId, final Activity aActivity, BoilerplateMain boilerplateMain,
                           final LoadVendorListener aListener) {
        // Reads the last user id stored in preferences and posts the vendor request. The listener
        // gets 1 and the vendor list once every vendor has an icon bitmap, or -1 and a message on
        // any failure.
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(aActivity);
        final String userId = preferences.getLastUserId();
        RequestFactory.getInstance(aActivity).postLoadVendorRequest(userId, apiKey, gameId, boilerplateMain, new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int responseCode, byte[] response) {

                    ILog.d(TAG, "OnComplete - loadVendor");
                    try {
                        // The reference is read separately from the typed parse below. A missing
                        // field stores an empty reference, and a body that is not JSON is skipped
                        // without stopping vendor loading.
                        JSONObject getRef = new JSONObject(new String(response));
                        String lRef = getRef.optString("reference","");
                        BoilerplateMain_tm = BoilerplateMain.init();
                        BoilerplateMain_tm.sReference = lRef;

                    } catch (Exception ex) {

                    }

                    try {
                        //Validate response
                        String errorMessage = Util.validateResponse(aActivity, responseCode, response);
                        // A non-null message from validation is passed to the listener as it is.
                        if (errorMessage != null) {
                            aListener.onLoadVendorComplete(-1, errorMessage, null);
                            return;
                        }

                        LoadVendorResponse loadVendorResponse = ResponseParser.ToResponse(response, LoadVendorResponse.class);

                        if (loadVendorResponse == null) {
                            ILog.d(TAG, "loadVendorResponse is null");
                            aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                            return;
                        }

                        ILog.d(TAG, "loadVendorResponse::OnComplete - status: " + loadVendorResponse.getStatus());

                        // Status 0 marks a server-side error. Its message is used when error data
                        // is present, otherwise a fixed text is used.
                        if (loadVendorResponse.getStatus() == 0) {
                            //Handle Error
                            ErrorDataResponse errorDataResponse = loadVendorResponse.getErrorDataResponse();
                            if (errorDataResponse == null) {
                                aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                            }
                            else {
                                aListener.onLoadVendorComplete(-1, errorDataResponse.getMessage(), null);
                            }
                            return;
                        }

                        final List<Vendor> vendorList = loadVendorResponse.getVendorList();
                        if (vendorList == null) {
                            aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                            return;
                        }

                        //Start downloading each vendor's iconUrl
                        ILog.d(TAG, "loadVendorResponse::OnComplete - downloading images...");
                        // Reset before counting so the total reflects only this list. Cached icons
                        // count at once; each download counts when its callback runs.
                        mDownloadedImageCount = 0;
                        for (final Vendor vendor : vendorList) {
                            final String filename = Util.getFileNameFromUrl(vendor.getIconUrl());
                            final Bitmap image = Util.loadImageFromStorage(aActivity, filename);

                            //Check whether we need to download image or not.
                            if (image != null) {
                                ILog.d(TAG, "Image exist on internal storage. Skip download.");
                                vendor.setImgBitmap(image);
                                mDownloadedImageCount++;
                            }
                            else {
                                //Download the image.
                                ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                                RequestFactory.getInstance(aActivity).getImageRequest(vendor.getIconUrl(), new RequestFactory.MOkHttpListener() {
                                    @Override
                                    public void OnOkComplete(int responseCode, byte[] iconByte) {
                                        // The bitmap is saved under the name derived from the URL,
                                        // so the next load finds it in storage and skips the
                                        // download.
                                        Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                                        Util.saveToInternalStorage(aActivity, filename, iconBitmap);
                                        vendor.setImgBitmap(iconBitmap);
                                        mDownloadedImageCount++;

                                        //Is image download finished?
                                        if (mDownloadedImageCount == vendorList.size()) {
                                            // Only the callback that brings the count up to the
                                            // list size reports success. For example, with 3
                                            // vendors of which 2 were cached, the loop leaves 2
                                            // and the one download raises it to 3.
                                            aListener.onLoadVendorComplete(1, null, vendorList);
                                        }
                                    }
                                });
                            }
                        }

                        //Is image download finished?
                        if (mDownloadedImageCount == vendorList.size()) {
                            // Reached with success when every icon was cached. An empty vendor
                            // list also passes here, since 0 equals 0, and reports success at
                            // once.
                            ILog.d(TAG, "loadVendorResponse::All image has been downloaded");
                            ILog.d(TAG, "loadVendorResponse::OnComplete - finishing");
                            aListener.onLoadVendorComplete(1, null, vendorList);
                        }

                    } catch (Exception e) {
                        // Any exception while parsing or setting up downloads is reported as a
                        // generic failure.
                        aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                    }
                }
            }
        );
    }

    /**
     * Load available In App Products from server using information determined from the params.
     * This will return in app data and its full image from server.
     */
    public void loadInApp(final Activity aActivity, String apiKey, final LoadInAppListener aListener) {
        // Same flow as loadVendor for in-app products, without the reference step. Failure
        // messages come from the connection_failed string resource instead of a fixed text.
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(aActivity);
        final String userId = preferences.getLastUserId();
        RequestFactory.getInstance(aActivity).postLoadInAppRequest(userId, apiKey, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int responseCode, byte[] response) {
                ILog.d(TAG, "OnComplete - loadInApp");

                //Validate response
                String errorMessage = Util.validateResponse(aActivity, responseCode, response);
                if (errorMessage != null) {
                    aListener.onLoadInAppComplete(-1, errorMessage, null);
                    return;
                }

                LoadInAppResponse loadInAppResponse = ResponseParser.ToResponse(response, LoadInAppResponse.class);

                if (loadInAppResponse == null) {
                    ILog.d(TAG, "loadInAppResponse is null");
                    aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                ILog.d(TAG, "loadInAppResponse::OnComplete - status: " + loadInAppResponse.getStatus());

                if (loadInAppResponse.getStatus() == 0) {
                    //Handle Error
                    ErrorDataResponse errorDataResponse = loadInAppResponse.getErrorDataResponse();
                    if (errorDataResponse == null) {
                        aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                    }
                    else {
                        aListener.onLoadInAppComplete(-1, errorDataResponse.getMessage(), null);
                    }
                    return;
                }

                final List<InApp> inAppList = loadInAppResponse.getInAppList();
                if (inAppList == null) {
                    aListener.onLoadInAppComplete(-1, aActivity.getString(R.string.connection_failed), null);
                    return;
                }

                //Start downloading each in-app's iconUrl
                ILog.d(TAG, "loadInAppResponse::OnComplete - downloading images...");
                // Uses the same counter field as loadVendor, so it is reset here and the listener
                // fires when it reaches the in-app list size.
                mDownloadedImageCount = 0;
                for (final InApp inApp : inAppList) {
                    final String filename = Util.getFileNameFromUrl(inApp.getIconUrl());
                    final Bitmap image = Util.loadImageFromStorage(aActivity, filename);

                    //Check whether we need to download image or not.
                    if (image != null) {
                        ILog.d(TAG, "Image exist on internal storage. Skip download.");
                        inApp.setImgBitmap(image);
                        mDownloadedImageCount++;
                    }
                    else {
                        //Download the image.
                        ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                        RequestFactory.getInstance(aActivity).getImageRequest(inApp.getIconUrl(), new RequestFactory.MOkHttpListener() {
                            @Override
                            public void OnOkComplete(int responseCode, byte[] iconByte) {
                                ILog.d(TAG, "loadInAppResponse::Download image " + inApp.getIconUrl() + " finished");
                                ILog.d(TAG, "image.length: " + iconByte.length);
                                // The decoded icon is saved under the URL-derived file name, so
                                // later loads take it from storage.
                                Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                                Util.saveToInternalStorage(aActivity, filename, iconBitmap);
                                inApp.setImgBitmap(iconBitmap);
                                mDownloadedImageCount++;

                                //Is image download finished?
                                if (mDownloadedImageCount == inAppList.size()) {
                                    ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                                    ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                                    aListener.onLoadInAppComplete(1, null, inAppList);
                                }
                            }
                        });
                    }
                }

                //Is image download finished?
                if (mDownloadedImageCount == inAppList.size()) {
                    // Covers the all-cached and empty cases. For example, 2 cached icons of 2 give
                    // a count of 2 and report success here, with no download callbacks pending.
                    ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                    ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                    aListener.onLoadInAppComplete(1, null, inAppList);
                }

            }
        });
    }

    /**
     * Topup using the given details.
     */
    public void topup(Activity aActivity, String sku, String vendorId, String userId, String gameOrderId, String serverId, String serverName,
                      String characterLevel, String characterId, String inGameName, String goodsId, String goodsName, String customParameters, final GoogleWalletTopupListener aListener) {

        // The listener is replaced even when a topup is already in flight, so the running payment
        // reports to the latest caller.
        mListener = aListener;
        try {
            ILog.d(TAG, "Topup::SKU: " + sku + ", paymentState: " + paymentState);

            // Only an idle manager starts work. In the other states the call returns with no
            // result and relies on the current payment to finish.
            if (paymentState == PAYMENT_STATE_IDLE) {
                SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(aActivity);
                Payment pendingPayment = preferences.getUnconsumedPayment();
                ILog.d(TAG, "Topup::Pending Payment: " + pendingPayment);

                // A payment saved by processPayment and not yet consumed takes priority. The
                // requested sku and details are not used in this branch, and the listener receives
                // the result for the stored payment.
                if (pendingPayment != null) {
                    //Execute pending consume immediately.
                    ILog.d(TAG, "Execute pending transaction: " + pendingPayment.getSku());
                    paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                    mPayment = pendingPayment;
                    // Restores the reference saved with the payment so the replayed request
                    // carries the same one.
                    BoilerplateMain_tm = pendingPayment.BoilerplateMain_;
                    processPayment();
                }
                else {
                    //Currently no unconsumed payment. Proceed purchase.
                    CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp");
                    // The activity is kept for processPayment and the billing callbacks, which
                    // have no activity parameter.
                    mActivity = aActivity;
                    mPayment = new Payment();
                    mPayment.setVendorId(vendorId);
                    mPayment.setUserId(userId);
                    mPayment.setGameOrderId(gameOrderId);
                    mPayment.setServerId(serverId);
                    mPayment.setServerName(serverName);
                    mPayment.setCharacterLevel(characterLevel);
                    mPayment.setCharacterId(characterId);
                    mPayment.setInGameName(inGameName);
                    mPayment.setGoodsId(goodsId);
                    mPayment.setGoodsName(goodsName);
                    mPayment.setCustomParameters(customParameters);
                    mPayment.setSku(sku);

                    CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp");
                    // A purchase reported earlier by onPurchasesUpdated but never consumed is
                    // resent first. Its sku, order id, token and time replace the sku from this
                    // call, while the game details come from the arguments.
                    if (mPurchaseList != null && mPurchaseList.size() > 0) {
                        //There's a pending transaction waiting for verification from server. Process that, found from onPurchaseUpdated.
                        CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp1 ");
                        Purchase purchase = mPurchaseList.get(0);
                        mPayment.setSku(purchase.getSku());
                        mPayment.setOrderId(purchase.getOrderId());
                        mPayment.setPurchaseToken(purchase.getPurchaseToken());
                        // Purchase time is stored as its decimal string, so a time of 1500 becomes
                        // "1500".
                        mPayment.setPurchaseDate(""+purchase.getPurchaseTime());
                        paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                        processPayment();
                    }
                    else {
                        //Start purchase flow
                        CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp2");
                        // State is set before starting the flow so that onPurchasesUpdated treats
                        // the result as this topup's purchase rather than an unprompted one.
                        paymentState = PAYMENT_STATE_PROCESSING_TRANSACTION;
                        mBillingManager.initiatePurchaseFlow(sku);
                    }
                }
            }
        } catch (Exception e) {
            // Reports through mListener, which was set at the start of this call.
            mListener.onTopupComplete(-1, "Can't topup", null);
        }
    }

    /**
     * Common exit for topup outcomes, with status 1 for success, -1 for failure, -2 for cancel and
     * -3 for consume failure. Clearing the listener after the call means only the first finish of
     * a topup is reported.
     */
    private void finishPayment(int status, String errorMessage, Payment payment) {
        paymentState = PAYMENT_STATE_IDLE;
        if (mListener != null) {
            mListener.onTopupComplete(status, errorMessage, payment);
            mListener = null;
        }
    }

    /**
     * Attaches the reference and activity to the payment and saves it as unconsumed before the
     * network call, so an interrupted payment is found by the next idle topup or
     * onPurchasesUpdated. Completion comes later, through the response callback and
     * onConsumeFinished.
     */
    private void processPayment() {
        try {
            mPayment.BoilerplateMain_ = BoilerplateMain_tm;
            mPayment.BoilerplateMain_.Activity_ = this.mActivity;
            SharedPreferencesManager.getInstance(mActivity).setUnconsumedPayment(mPayment);
            RequestFactory.getInstance(mActivity).postPaymentRequest(mPayment.getUserId(), mPayment.getGameOrderId(), mPayment.getServerId(), mPayment.getServerName(),
                    mPayment.getCharacterLevel(), mPayment.getCharacterId(), mPayment.getInGameName(), mPayment.getGoodsId(), mPayment.getGoodsName(), mPayment.getCustomParameters(),
                    mPayment.getVendorId(),mPayment.getSku(), mPayment.getOrderId(), mPayment.getPurchaseToken(), mPayment.getPurchaseDate(), BoilerplateMain_tm, new RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int responseCode, byte[] response) {

                            try {
                                // Consumption is requested on every server response, before the
                                // response is checked. An empty token is passed when the payment
                                // has none.
                                String purchaseToken = "";
                                if (mPayment != null && !TextUtils.isEmpty(mPayment.getPurchaseToken())) {
                                    purchaseToken = mPayment.getPurchaseToken();
                                }
                                mBillingManager.consumeAsync(purchaseToken);
                            } catch (Exception e) {

                            }

                            // Failures below end the topup with -1 through finishPayment. The
                            // stored unconsumed payment stays in place, since only a successful
                            // consumption clears it.
                            try {
                                ILog.d(TAG, "OnComplete - processPayment");

                                //Validate response
                                String errorMessage = Util.validateResponse(mActivity, responseCode, response);
                                if (errorMessage != null) {
                                    finishPayment(-1, errorMessage, null);
                                    return;
                                }

                                BaseResponse paymentResponse = ResponseParser.ToResponse(response, BaseResponse.class);

                                if (paymentResponse == null) {
                                    ILog.d(TAG, "paymentResponse is null");
                                    finishPayment(-1, "Payment Failed", null);
                                    return;
                                }

                                ILog.d(TAG, "paymentResponse::OnComplete - status: " + paymentResponse.getStatus());

                                if (paymentResponse.getStatus() == 0) {
                                    //Handle Error
                                    ErrorDataResponse errorDataResponse = paymentResponse.getErrorDataResponse();
                                    if (errorDataResponse == null) {
                                        finishPayment(-1, "Payment Failed", null);
                                    }
                                    else {
                                        finishPayment(-1, errorDataResponse.getMessage(), null);
                                    }
                                    return;
                                }

                                // A successful server response does not finish the topup here;
                                // success is reported from onConsumeFinished with the same
                                // payment.
                                ILog.d(TAG, "paymentResponse::OnComplete - finishing");
                                ILog.d(TAG, "paymentResponse::OnComplete - proceed to consume");
                            } catch (Exception e) {
                                finishPayment(-1, "Topup failed process to web API, Please contact your customer support", null);
                            }
                        }
                    }
            );

        } catch (Exception e) {
            // Exceptions while saving the payment or sending the request end the topup with the
            // same message as a failure in the response handling.
            finishPayment(-1, "Topup failed process to web API, Please contact your customer support", null);
        }
    }


    //Implementations region (GoogleWallet Payment interfaces)
    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onConsumeFinished(String token, int result) {
        ILog.d(TAG, "Consumption finished. Result: " + result);

        // 0 = billing response OK
        if (result == 0) {
            // A successful consume clears the stored payment and the kept purchase list, so the
            // next topup starts a fresh purchase flow, and reports 1 with the processed payment.
            ILog.d(TAG, "Consumption successful. Provisioning.");
            SharedPreferencesManager.getInstance(mActivity).clearUnconsumedPayment();
            mPurchaseList = null;
            finishPayment(1, "", mPayment);
        }
        else {
            ILog.d(TAG, "Consumption failed.");
            // The stored payment is kept on failure, so the next idle topup resends it to the
            // server and tries consumption again.
            finishPayment(-3, "Google Wallet consumption failed", null);
        }
        ILog.d(TAG, "End consumption flow.");
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        try {
            // Billing response codes: 0 OK, 1 user canceled, 4 item unavailable, 5 developer error, 7 item already owned
            if (responseCode == 0) {
                // With an OK code the list is kept for a later topup, and the last purchase in it
                // is the one used for the current payment.
                mPurchaseList = purchases;
                Purchase lastPurchase = null;
                if (purchases != null && purchases.size() != 0) {
                    lastPurchase = purchases.get(purchases.size() - 1);
                }

                CfgIsdk.LogCfgIsdk("tm opu mPayment "+mPayment);
                if (lastPurchase != null) {
                    // IDLE here means no topup started this purchase. It is handled only if a
                    // stored unconsumed payment exists; otherwise it waits in mPurchaseList for
                    // the next topup call.
                    if (paymentState == PAYMENT_STATE_IDLE) {
                        //Checking back whether we have unconsumed transaction. If so, execute it immediately.
                        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(mActivity);
                        Payment pendingPayment = preferences.getUnconsumedPayment();
                        if (pendingPayment != null) {
                            paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                            mPayment = pendingPayment;
                            BoilerplateMain_tm = pendingPayment.BoilerplateMain_;
                            processPayment();
                        }
                    }
                    else {
                        //Execute transaction as usual.
                        mPayment.setOrderId(lastPurchase.getOrderId());
                        // Fills the purchase fields of the payment built by topup and sends it to
                        // the server. For example, with two reported purchases, the second one
                        // supplies the order id, sku, time and token.
                        mPayment.setSku(lastPurchase.getSku());
                        mPayment.setPurchaseDate(""+lastPurchase.getPurchaseTime());
                        mPayment.setPurchaseToken(lastPurchase.getPurchaseToken());
                        processPayment();
                    }
                }
                else {
                    // An OK code with no purchases is treated as a failed transaction.
                    finishPayment(-1, "Transaction failed. Please contact customer service now", null);
                }
            }
            else if (responseCode == 1) {
                // Handle an error caused by a user cancelling the purchase flow.
                finishPayment(-2, "", null);
            }
            else if (responseCode == 4) {
                //Handle unable product error.
                finishPayment(-1, "Item " + mPayment.getSku() + " is not available for purchase.", null);
            }
            else if (responseCode == 5) {
                finishPayment(-1, "Developer error. Please contact customer service", null);
            }
            else if (responseCode == 7) {
                // Codes 4 and 7 build their message from the current payment's sku. When no
                // payment exists, the resulting exception reaches the handler below and the
                // generic message is reported instead.
                finishPayment(-1, "Item " + mPayment.getSku() + " has been purchased before", null);
            }
            else {
                // Any other code, for example 6, ends as a generic failure.
                finishPayment(-1, "Transaction failed", null);
            }
        } catch (Exception e) {
            // Any exception while reading purchases or filling the payment ends the topup with -1.
            finishPayment(-1, "Transaction failed. Please contact customer service now", null);
        }
    }
    //End region
}
