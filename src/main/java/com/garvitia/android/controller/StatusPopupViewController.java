/*
 * Builds a popup from a layout, shows the stored message in it, and caps the popup frame's height
 * so it fits the screen. setPopupMessage has to be called before init, because init copies the
 * message into the text view only once. The close button asks the shared navigation object to
 * close the status popup, and the background swallows taps. resize runs once at the end of init
 * and again on every configuration change, so the height follows rotation.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

public class StatusPopupViewController extends ViewController {
    /**
     * Constants
     */
    private final String TAG = "Indo.SPVC";

    /**
     * Instances
     */
    private String mPopupMessage;
    private PopupViewListener mCallback;

    public StatusPopupViewController(Activity context){
        super(context);
    }

    /**
     * Setters
     */
    public void setPopupMessage(String popupMessage){
        this.mPopupMessage = popupMessage;
    }
    public void setCallback(PopupViewListener callback){
        this.mCallback = callback;
    }

    /**
     * Getters
     */
    public PopupViewListener getCallback(){
        return mCallback;
    }

    @Override
    public void init() {
        mView   = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_layout, null);

        TextView popup_text = (TextView)    mView.findViewById(R.id.popup_text);
        // The message is read only here, so a later setPopupMessage call does not change the text
        // already shown.
        popup_text.setText(mPopupMessage);

        ImageButton  x_button = ((ImageButton) mView.findViewById(R.id.x_button));
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigation.closeStatusPopup();
            }
        });

        // The empty listener makes the background clickable, so taps on it stop here instead of
        // reaching views underneath the popup.
        mView.findViewById(R.id.backgroundPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the background
            }
        });

        resize();
    }

    private void resize(){
        DisplayMetrics metrics  = mActivity.getResources().getDisplayMetrics();
        FrameLayout popup_frame = (FrameLayout) mView.findViewById(R.id.popup_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popup_frame.getLayoutParams();

        int preferred_height                    = Math.round(mActivity.getResources().getDimension(R.dimen.popup_preferred_frame_height));
        int margin_height                       = Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin));
        int view_height                         = metrics.heightPixels;

        // The available height is the screen height minus one margin at the top and one at the
        // bottom, e.g. 1920 px with a 32 px margin leaves 1856 px.
        int height = view_height - (margin_height * 2);

        // This takes the smaller of the two heights: a 600 px preferred height fits on a 1856 px
        // screen, but on a landscape screen 500 px high it becomes 500 − 64 = 436 px.
        if(preferred_height > height){
            params.height = height;
        }else{
            params.height = preferred_height;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // heightPixels changes when the device rotates, so the cap is worked out again.
        resize();
    }
}
