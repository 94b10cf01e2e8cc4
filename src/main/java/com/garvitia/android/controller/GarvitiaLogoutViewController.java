/*
 * Signs the user out as soon as init runs and reports the result to the AuthenticationListener
 * with a null account; it builds no view. setAuthenticationListener must be called before init,
 * because the callback reads mListener when the request finishes.
 */
package com.garvitia.android.controller;

import android.app.Activity;

import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

public class GarvitiaLogoutViewController extends ViewController {
	private final String TAG = "Indo.ILCVC";
	private AuthenticationListener mListener;
	
	public GarvitiaLogoutViewController(Activity activity) {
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
    	AccountManager.getInstance().doLogout(mActivity, new RequestListener() {
			@Override
			public void onRequestComplete(int result, String message) {
				mListener.onAuthenticated(result, null);
			}
		});
    }
}
