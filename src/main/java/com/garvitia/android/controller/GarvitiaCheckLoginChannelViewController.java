/*
 * Reports the result of a login check to an AuthenticationListener and has no layout of its own:
 * init does nothing, and the work happens in onCheckLoginComplete. On success the listener
 * receives the account. When the account is unsecured, this happens only after the
 * insecure-account warning is acknowledged. Any other result shows the message.
 */
package com.garvitia.android.controller;

import android.app.Activity;

import com.garvitia.android.R;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.listener.CheckLoginListener;
import com.garvitia.android.model.Account;

public class GarvitiaCheckLoginChannelViewController extends ViewController implements CheckLoginListener {
	private final String TAG = "Indo.ILCVC";
	private AuthenticationListener mListener;
	
	public GarvitiaCheckLoginChannelViewController(Activity activity) {
        super(activity);
	}

    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        mListener = listener;
    }

    @Override
    public void init() {
    	
    }

	@Override
	public void onCheckLoginComplete(int result, String message, final Account account) {
		if (result == 1) {
			if (account.getIsSecured() == 0) {
				mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure),new PopupViewListener() {
					@Override
					public void onCallback() {
						if (mListener != null) {
							mListener.onAuthenticated(1, account);
						}
					}					
				});
			}
			else {
				if (mListener != null) {
					mListener.onAuthenticated(1, account);
				}
			}
		}
		else {
			// On failure mListener is not called, so the caller hears only of successful checks.
			mNavigation.showStatusPopup(message, null);
		}
	}
}
