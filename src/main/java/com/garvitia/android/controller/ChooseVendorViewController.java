/*
 * Chooses how an order is paid. It loads the vendors for the goods through TopupManager, then
 * either lets the user pick one from a list or, when only one comes back, starts that vendor
 * straight away. A vendor with code "google" is paid through TopupManager.topup with a
 * GoogleWalletTopupListener; any other vendor opens a WebViewViewController on a payment URL from
 * RequestFactory. The caller sets the order fields, BoilerplateMain_ and the listener before the
 * controller is pushed, because onPush reads them all. Results reach mListener either through the
 * success popup's callback or through dismissFailed.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import custom.BoilerplateMain;

import java.util.List;

public class ChooseVendorViewController extends ViewController {

    /**
     * Log tag for the vendor and height debug lines.
     */
    private final String TAG = "Indo.CPCVC";

    private boolean mIsBindAccountMode;

    /**
     * Told of the final result: 1 with the Payment on success, or a failure code otherwise. It may
     * be null, in which case results only close the view.
     */
    private TopupListener mListener;

    /**
     * The order fields below are forwarded unchanged to topup and to getWebPaymentUrl; mGoodsId
     * and mCharacterLevel also select the vendor list in onPush.
     */
    private String mOrderId;
    private String mServerId;
    private String mServerName;
    private String mCharacterLevel;
    private String mCharacterId;
    private String mCharacterName;
    private String mGoodsId;
    private String mGoodsName;
    private String mCustomParameters;

    /**
     * Passed to loadVendor in onPush, so set it before pushing.
     */
    public BoilerplateMain BoilerplateMain_;

    /**
     * Bind mode starts off, and the order fields stay null until their setters run.
     */
    public ChooseVendorViewController(Activity activity) {
        super(activity);

        mIsBindAccountMode = false;
    }

    public void setIsBindAccountMode(boolean isBindAccountMode) {
        mIsBindAccountMode = isBindAccountMode;
    }

    public TopupListener getTopupListener() {
        return mListener;
    }

    public void setTopupListener(TopupListener listener) {
        mListener = listener;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    public void setCharacterLevel(String characterLevel) {
        mCharacterLevel = characterLevel;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public void setCharacterName(String characterName) {
        mCharacterName = characterName;
    }

    public void setGoodsId(String goodsId) {
        mGoodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        mGoodsName = goodsName;
    }

    public void setCustomParameters(String customParameters) {
        mCustomParameters = customParameters;
    }

    @Override
    public void init() {
        // Inflated with no parent view; the vendor buttons are only added once the list has
        // loaded.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_vendor_layout, null);

        ImageButton buttonX = (ImageButton) mView.findViewById(R.id.x_button);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigation.popViewController();
            }
        });

        // Swallow clicks on the background so they do not reach views behind it
        View backgroundFrame = mView.findViewById(R.id.backgroundVendor);
        backgroundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Stays hidden until more than one vendor has to be shown
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onPush() {
        // The loading indicator is closed first thing in the callback, before any branch, and is
        // opened again if a single Google vendor starts its top-up.
        mNavigation.showLoading();
        TopupManager.getInstance(mActivity).loadVendor(mGoodsId, mCharacterLevel, mActivity, BoilerplateMain_,new LoadVendorListener() {
            @Override
            public void onLoadVendorComplete(int resultCode, String resultMessage, List<Vendor> vendorList) {
                mNavigation.closeLoading();
try {
    if (resultCode == 1) {
        // Two or more vendors show the list so the user can choose. Exactly one is used directly,
        // without ever making the view visible.
        if (vendorList.size() > 1) {
            mView.setVisibility(View.VISIBLE);
            generateVendorImageView(vendorList);
        } else {
            final Vendor vendor = vendorList.get(0);

            // Vendor codes are matched exactly, and only "google" takes the in-app path.
            if (vendor.getCode().equals("google")) {
                mNavigation.showLoading();
                // The account charged is the last signed-in user id stored by
                // SharedPreferencesManager, and the goods code comes from the vendor, not from
                // mGoodsId.
                TopupManager.getInstance(mActivity).topup(mActivity, vendor.getGoodsCode(),
                        vendor.getCode(),
                        SharedPreferencesManager.getInstance(mActivity).getLastUserId(),
                        mOrderId,
                        mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, new GoogleWalletTopupListener() {
                            @Override
                            public void onTopupComplete(int resultCode, String resultMessage, final Payment payment) {
                                mNavigation.closeLoading();
                                try {
                                    // On success, the view is dismissed and the listener gets 1
                                    // with the payment only after the user acknowledges the popup.
                                    if (resultCode == 1) {
                                        mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                                            @Override
                                            public void onCallback() {
                                                mNavigation.dismissView();

                                                if (mListener != null) {
                                                    mListener.onTopupComplete(1, payment);
                                                }
                                            }
                                        });
                                    } else {
                                        // The hidden view is dismissed and the listener told of the
                                        // failure, after the popup when there is a message.
                                        if (resultMessage != null && !resultMessage.isEmpty()) {
                                            mNavigation.showStatusPopup(resultMessage, new PopupViewListener() {
                                                @Override
                                                public void onCallback() {
                                                    dismissFailed(resultCode, payment);
                                                }
                                            });
                                        } else {
                                            dismissFailed(resultCode, payment);
                                        }
                                    }
                                } catch (Exception w) {
                                    // An error while handling the result shows a fixed message
                                    // with no callback, so neither dismissView nor the listener is
                                    // called from here.
                                    mNavigation.showStatusPopup("Topup failed, please contact your customer support", null);
                                }
                            }
                        });
            } else {
                // Any other single vendor goes to a web payment page. The web controller shares
                // this navigation controller, gets its URL before init, and is pushed on top of
                // this hidden view.
                WebViewViewController controller = new WebViewViewController(mActivity);
                controller.setNavigationController(mNavigation);
                // The vendor id is the last argument; all order fields are passed as the caller
                // set them.
                String url = RequestFactory.getWebPaymentUrl(mActivity, mOrderId, mServerId,
                        mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, vendor.getId());

                controller.setUrl(url);
                controller.init();

                mNavigation.pushViewController(controller);
            }
        }
    } else {
        // If the vendor list fails to load, the whole view closes once the popup is acknowledged
        // and the listener is told of the failure.
        mNavigation.showStatusPopup(resultMessage, new PopupViewListener() {
            @Override
            public void onCallback() {
                // The load result code is passed through with no payment.
                dismissFailed(resultCode, null);
            }
        });
    }
}catch (Exception e){
    // An empty vendor list (or another error above) ends as a failed load.
    mNavigation.showStatusPopup("Can't load payment", new PopupViewListener() {
        @Override
        public void onCallback() {
            dismissFailed(-1, null);
        }
    });
}
            }
        });
    }

    /**
     * Closes the payment view and tells the listener that the top-up failed.
     */
    private void dismissFailed(int resultCode, Payment payment) {
        // The view is dismissed before the listener runs, so the payment screen is already closed
        // when the listener is called.
        mNavigation.dismissView();

        if (mListener != null) {
            mListener.onTopupComplete(resultCode, payment);
        }
    }

    /**
     * Builds one tappable ImageButton per vendor in vendor_list_layout, sized from the topup_item
     * dimensions with topup_item_padding as its margin on all sides, then resizes the frame. Each
     * tap starts the same payment path as the single-vendor case in onPush.
     */
    private void generateVendorImageView(List<Vendor> vendorList) {
        LinearLayout vendorListLayout = (LinearLayout) mView.findViewById(R.id.vendor_list_layout);

        for(final Vendor vendor : vendorList) {
            ILog.d(TAG, "generating vendor: " + vendor.getName());

            Bitmap bitmap = vendor.getImgBitmap();

            ImageButton imageButton = new ImageButton(mActivity);
            imageButton.setImageBitmap(bitmap);

            FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            parameter.height =
                    Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_height));
            parameter.width =
                    Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_width));

            int padding =
                    Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_padding));

            parameter.setMargins(padding, padding, padding, padding);

            imageButton.setLayoutParams(parameter);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setScaleType(ImageButton.ScaleType.CENTER);
            imageButton.setAdjustViewBounds(true);
            // The handler captures its own vendor through the final loop variable, so each button
            // pays with the vendor it shows.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(vendor.getCode().equals("google")){
                        mNavigation.showLoading();
                        TopupManager.getInstance(mActivity).topup(mActivity, vendor.getGoodsCode(),
                                vendor.getCode(),
                                SharedPreferencesManager.getInstance(mActivity).getLastUserId(),
                                mOrderId,
                                mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, new GoogleWalletTopupListener() {
                                    @Override
                                    public void onTopupComplete(int resultCode, String resultMessage, final Payment payment) {
                                        mNavigation.closeLoading();

                                        if (resultCode == 1) {
                                            mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                                                @Override
                                                public void onCallback() {
                                                    mNavigation.dismissView();

                                                    if (mListener != null) {
                                                        mListener.onTopupComplete(1, payment);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Unlike the single-vendor path, a failure here
                                            // neither dismisses the view nor tells the listener.
                                            // The list stays open so another vendor can be tried,
                                            // and an empty or null message shows nothing at all.
                                            if (resultMessage != null && !resultMessage.isEmpty()) {
                                                mNavigation.showStatusPopup(resultMessage, null);
                                            }
                                        }
                                    }
                                });
                    }
                    else {
                        // Same web payment flow as the single-vendor branch in onPush, using the
                        // tapped vendor's id.
                        WebViewViewController controller = new WebViewViewController(mActivity);
                        controller.setNavigationController(mNavigation);

                        String url = RequestFactory.getWebPaymentUrl(mActivity, mOrderId, mServerId,
                                mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, vendor.getId());

                        controller.setUrl(url);
                        controller.init();

                        mNavigation.pushViewController(controller);
                    }
                }
            });

            vendorListLayout.addView(imageButton);
        }

        // Resized after the buttons are added, because init does not size this frame.
        resize();
    }

    /**
     * Limits the frame to the screen height minus two fab_margin values. With a 640 px design
     * height, a 600 px screen and 20 px margins, tHeight is 560 and the frame gets 560; on a 1920
     * px screen it keeps 640.
     */
    private void resize() {
        DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.choose_payment_channel_frame);
        FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(
                R.dimen.choose_payment_channel_frame_height));

        int tHeight = displaymetrics.heightPixels -
                (2 * Math.round(mActivity.getResources().getDimension(
                        R.dimen.fab_margin)));

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        if(vHeight > tHeight) {
            parameter.height = tHeight;
        }
        else {
            parameter.height = vHeight;
        }
    }

    /**
     * Rotation changes heightPixels, so the cap is reapplied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resize();
    }
}
