/*
 * Shows a form that asks the server to send a password reminder to an entered email address. init
 * inflates the layout, wires the close, send and background taps, and sizes the frame. Send runs
 * doForgotPassword, which validates the email and calls AccountManager. That call's listener
 * closes the loading indicator and shows either a confirmation or the server's message. The view
 * stays open after either outcome; only the close button pops it.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

public class ForgotPasswordViewController extends ViewController {
	private final String TAG = "Indo.FPVC";

	public ForgotPasswordViewController(Activity activity) {
        super(activity);
	}

    @Override
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // With a null parent the inflated root itself is returned, and it is cast to FrameLayout.
        mView = (FrameLayout) inflater.inflate(R.layout.forgot_password_layout, null, false);

        
        mView.findViewById(R.id.x_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNavigation.popViewController();
                    }
                }
        );
        
        mView.findViewById(R.id.send_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doForgotPassword();
                    }
                }
        );
        
        // Swallow taps on the background so they don't reach views behind it
        mView.findViewById(R.id.backgroundForgot).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        
        resize();
    }
    
    /**
     * Checks for an empty field before checking the format, so a blank field gets the "must be
     * filled" message. Either failure returns before any request is sent or any loading indicator
     * is shown.
     */
    private void doForgotPassword() {
        EditText emailText = ((EditText) mView.findViewById(R.id.email_textfield));

        String email = emailText.getText().toString();

        if (email.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled),
                    null);
            return;
        }
        
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_is_invalid),
                    null);
            return;
        }
        
        // The listener closes this as its first step, whatever the result.
        mNavigation.showLoading();

        AccountManager.getInstance().doForgotPassword(mActivity, email, new RequestListener() {
			@Override
			public void onRequestComplete(int result, String message) {
				mNavigation.closeLoading();

				// 1 means the request succeeded. Any other value shows the text that came back
				// with the result.
				if (result == 1) {
					mNavigation.showStatusPopup(
							mActivity.getString(R.string.forgot_password_has_been_sent),
							null);
				}
				else {
					mNavigation.showStatusPopup(message, null);
				}
			}
		});
    }

    /**
     * Uses the same sizing rule as the sign-up form: the frame height becomes the smaller of its
     * design height and the screen height minus twice the margin. For example, a 600 px design
     * height on a 1000 px screen with a 20 px margin stays 600, and on a 500 px screen it becomes
     * 460.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        FrameLayout frameContainer = (FrameLayout) mView.findViewById(R.id.forgot_password_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.forgot_password_frame_height));
        int tHeight = metrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        if (vHeight > tHeight) {
            params.height = tHeight;
        } else {
            params.height = vHeight;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-run after rotation, when heightPixels changes.
        resize();
    }
}
