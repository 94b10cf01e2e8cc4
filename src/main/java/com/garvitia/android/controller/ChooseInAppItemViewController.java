/*
 * Lists the purchasable items of one vendor as image buttons loaded through TopupManager. The
 * caller sets the vendor, and optionally the listener and the exit-on-close flag, before the
 * controller is pushed. init then builds the empty dialog, and onPush fills it once the item list
 * arrives. A failed load shows the message and dismisses the whole view after the popup is
 * acknowledged. When exit-on-close is set, popping this controller also dismisses the view and
 * reports code -2 to the listener.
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
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Vendor;

import java.util.List;

public class ChooseInAppItemViewController extends ViewController  {

    private final String TAG = "Indo.CPCVC";

    private boolean mIsBindAccountMode;

    /**
     * Must be set before onPush, which reads its id without a null check.
     */
    private Vendor mVendor;

    /**
     * Optional; it is only told of a result when the controller is popped with exit-on-close set.
     */
    private TopupListener mListener;

    private String mServerId;
    private String mCharacterId;
    private String mInGameName;

    /**
     * When true, onPop also dismisses the whole view and reports -2.
     */
    private boolean mIsExitOnClose;

    /**
     * Both flags start false, so by default popping only removes this level and reports nothing.
     */
    public ChooseInAppItemViewController(Activity activity) {
        super(activity);

        mIsBindAccountMode = false;
        mIsExitOnClose = false;
    }

    public void setIsBindAccountMode(boolean isBindAccountMode) {
        mIsBindAccountMode = isBindAccountMode;
    }

    public void setTopupListener(TopupListener listener) {
        mListener = listener;
    }

    public void setVendor(Vendor vendor) {
        mVendor = vendor;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public void setCharacterId(String characterId) {
        mCharacterId = characterId;
    }

    public void setInGameName(String inGameName) {
        mInGameName = inGameName;
    }

    public void setExitOnClose(boolean isExitOnClose) {
        mIsExitOnClose = isExitOnClose;
    }

    @Override
    public void init() {
        // Inflated with no parent view; the item list is filled later by onPush, not here.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_inapp_item_layout, null);

        ImageButton buttonX = (ImageButton) mView.findViewById(R.id.x_button);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigation.popViewController();
            }
        });

        // Swallow clicks on the background so they do not reach views behind it
        View backgroundFrame = mView.findViewById(R.id.backgroundInapp);
        backgroundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Sizes the frame once now; generateInAppImageView sizes it again after the items are
        // added.
        resize();
    }

    @Override
    public void onPush() {
        // The loading indicator is closed in the callback on both success and failure.
        mNavigation.showLoading();
        TopupManager.getInstance(mActivity).loadInApp(mActivity, mVendor.getId(), new LoadInAppListener() {
            @Override
            public void onLoadInAppComplete(int resultCode, String resultMessage, List<InApp> inAppList) {
                mNavigation.closeLoading();

                // Only code 1 builds the buttons. Any other code shows resultMessage and, once the
                // user acknowledges it, dismisses the whole view rather than leaving an empty
                // list.
                if(resultCode == 1) {
                    generateInAppImageView(inAppList);
                }
                else {
                    mNavigation.showStatusPopup(resultMessage, new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            mNavigation.dismissView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPop() {
        // The listener gets -2 with a null payment, after the view has been dismissed.
        if(mIsExitOnClose) {
            mNavigation.dismissView();

            if(mListener != null) {
                mListener.onTopupComplete(-2, null);
            }
        }
    }

    /**
     * Adds one transparent, centred ImageButton per item to in_app_list_layout. Each button shows
     * the item's bitmap, has a fixed size from topup_item_width and topup_item_height, and uses
     * topup_item_padding as its margin on every side. An empty list adds nothing, and buttons are
     * appended to whatever the layout already holds.
     */
    private void generateInAppImageView(List<InApp> inAppList) {
        LinearLayout inAppListLayout = (LinearLayout) mView.findViewById(R.id.in_app_list_layout);

        for(final InApp inApp : inAppList) {
            ILog.d(TAG, "generating in app: " + inApp.getName());

            Bitmap bitmap = inApp.getImgBitmap();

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
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            inAppListLayout.addView(imageButton);
        }

        resize();
    }

    /**
     * Applies the same cap as the other dialogs, using the payment channel height. For example, a
     * 700 px design height on a 720 px landscape screen with 24 px margins gives tHeight 672, so
     * the frame gets 672.
     */
    private void resize() {
        DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.choose_inapp_item_frame);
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
     * Recomputes the cap after rotation, when heightPixels changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resize();
    }
}
