/*
 * Shows a screen of three bind choices for the last signed-in user and handles the Facebook and
 * Google bind results itself. Each choice first checks the matching bound flag from
 * SharedPreferencesManager, and if the account is already bound it only shows a status popup.
 * Facebook and Google start an AccountManager request with this controller as listener, and the
 * loading indicator stays up until onRequestComplete closes it. The Garvitia choice instead pushes
 * a CreateGarvitiaViewController in bind mode. init must run before the view is used, and resize
 * keeps the dialog frame within the screen height on creation and on every configuration change.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.RequestListener;

/**
 * Lets the signed-in user link their account to an Garvitia, Facebook or Google login. It is also
 * the RequestListener for the Facebook and Google bind requests started here.
 */
public class ChooseBindAccountViewController extends ViewController implements RequestListener {

    /**
     * Log tag used by resize when printing the computed heights.
     */
    private final String TAG = "Indo.BAVC";

    public ChooseBindAccountViewController(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        // Inflated with no parent view, so nothing is attached here; every findViewById below
        // looks in this layout.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_bind_account_layout, null);

        ImageButton closeButton = (ImageButton) mView.findViewById(R.id.x_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no navigation controller has been attached.
                if(mNavigation != null) {
                    mNavigation.popViewController();
                }
            }
        });

        ImageButton garvitiaBindButton = (ImageButton) mView.findViewById(R.id.garvitia_bind_button);
        garvitiaBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Garvitia bind sends no request here: a CreateGarvitiaViewController is
                // switched to bind mode, initialised and pushed. This controller is not passed to
                // it, so onRequestComplete is not reached on this path.
                if(!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithGarvitia()) {
                    CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
                    controller.setIsBindAccountMode(true);
                    controller.init();
                    mNavigation.pushViewController(controller);
                }
                else {
                    mNavigation.showStatusPopup(mActivity.getString(R.string.account_has_been_bound), null);
                }
            }
        });

        ImageButton facebookBindButton = (ImageButton) mView.findViewById(R.id.facebook_bind_button);
        facebookBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithFacebook()) {
                    // The loading indicator opened here stays up until onRequestComplete closes
                    // it; the same listener method also serves the Google request below.
                    mNavigation.showLoading();
                    AccountManager.getInstance().doBindWithFacebook(mActivity, ChooseBindAccountViewController.this);
                }
                else {
                    mNavigation.showStatusPopup(mActivity.getString(R.string.account_has_been_bound_to_facebook), null);
                }
            }
        });

        ImageButton googleBindButton = (ImageButton) mView.findViewById(R.id.google_bind_button);
        googleBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedPreferencesManager.getInstance(mActivity).isLastUserBoundWithGoogle()) {
                    mNavigation.showLoading();
                    AccountManager.getInstance().doBindWithGoogle(mActivity, ChooseBindAccountViewController.this);
                }
                else {
                    mNavigation.showStatusPopup(mActivity.getString(R.string.account_has_been_bound_to_google), null);
                }
            }
        });

        // Swallow clicks on the background so they do not reach views behind it
        View backgroundFrame = mView.findViewById(R.id.backgroundBind);
        backgroundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        resize();
    }

    /**
     * Shared completion for the Facebook and Google bind requests. Code 1 counts as success, and
     * the success popup's callback dismisses the whole view once the user acknowledges it. Any
     * other code shows the returned message with no callback, so this screen stays open and the
     * user can pick again.
     */
    @Override
    public void onRequestComplete(int resultCode, String resultMessage) {
        mNavigation.closeLoading();

        if(resultCode == 1) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.account_binding_successful), new PopupViewListener() {
                @Override
                public void onCallback() {
                    mNavigation.dismissView();
                }
            });
        }
        else {
            mNavigation.showStatusPopup(resultMessage, null);
        }
    }

    /**
     * Caps the dialog frame at the screen height less one fab_margin above and below. For example,
     * a 560 px design height on a 1280 px screen with a 16 px margin gives tHeight 1248, so the
     * frame keeps 560. On a 500 px tall screen tHeight is 468 and the frame shrinks to 468.
     */
    private void resize() {
        DisplayMetrics displaymetrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = (FrameLayout) mView.findViewById(R.id.choose_login_channel_frame);
        FrameLayout.LayoutParams parameter = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(
                R.dimen.choose_bind_account_frame_height));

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
     * Rotation changes heightPixels, so the cap is recomputed against the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resize();
    }
}
