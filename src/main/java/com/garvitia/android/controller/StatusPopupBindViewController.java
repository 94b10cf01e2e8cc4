/*
 * A popup that asks the user to bind the account, built by
 * NavigationController.showStatusPopupBind, which sets the message and callback before calling
 * init. The close and later buttons both call closeStatusPopupBind, which runs the callback; bind
 * now hands off to Garvitia's bindAccount without closing the popup. resize limits the frame to
 * the screen height minus margins.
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

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

public class StatusPopupBindViewController extends ViewController{
	
	private final String TAG = "Indo.SPVC";
	private String mPopupMessage;
	/**
	 * Run by closeStatusPopupBind after the popup layer is removed; it may be null, which skips
	 * the call.
	 */
	private PopupViewListener mCallback;
	
	public StatusPopupBindViewController(Activity activity) {
		super(activity);
	}
	
	public void setPopupMessage(String message) {
		mPopupMessage = message;
	}
	
	public void setCallback(PopupViewListener callback) {
		mCallback = callback;
	}
	
	public PopupViewListener getCallback() {
		return mCallback;
	}
	
	/**
	 * Reads mPopupMessage, so setPopupMessage must be called first.
	 */
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.popup_bind_warning_layout, null);
		
		TextView popupText = (TextView) mView.findViewById(R.id.popup_text);
		popupText.setText(mPopupMessage);
		
		ImageButton closeButton = (ImageButton) mView.findViewById(R.id.x_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mNavigation.closeStatusPopupBind();
			}
		});
		ImageButton laterButton = (ImageButton) mView.findViewById(R.id.bind_later_button);
		laterButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mNavigation.closeStatusPopupBind();
			}
		});
		
		ImageButton nowButton = (ImageButton) mView.findViewById(R.id.bind_now_button);
		nowButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The popup stays open; only the close and later buttons remove it.
				Garvitia.getInstance(mActivity).bindAccount(mActivity);
			}
		});
		
		// The empty listener makes the background consume taps, so they don't reach views beneath
		// the popup.
		mView.findViewById(R.id.backgroundPopupBind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		resize();
	}
	
	/**
	 * Same limit as the profile screen but starting from popup_preferred_frame_height, e.g.
	 * preferred 400px with 300px available gives 300.
	 */
	private void resize() {
		DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
		
		FrameLayout frame = (FrameLayout) mView.findViewById(R.id.popup_frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
		
		int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.popup_preferred_frame_height));
		int tHeight = displayMetrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;
		
		if (vHeight > tHeight) {
			params.height = tHeight;
		}
		else {
			params.height = vHeight;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		resize();
	}
}
