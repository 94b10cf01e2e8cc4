/*
 * Presents the main sign-in screen, offering username and password, guest play, Facebook and
 * Google sign-in, plus links to password recovery and account creation. init first starts a
 * stored-login check, then inflates the layout, wires each button and fills the fields with the
 * last saved username and password. All four sign-in paths pass this object as the LoginListener,
 * so onLoginComplete handles every result the same way. It closes the loading indicator, stores
 * the account id and passes the account to mListener.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

import custom.CfgIsdk;

public class GarvitiaLoginChannelViewController extends ViewController implements LoginListener {
	private final String TAG = "Indo.ILCVC";
	private AuthenticationListener mListener;

	public GarvitiaLoginChannelViewController(Activity activity) {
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

		AccountManager.getInstance().doCheckLogin(mActivity, this);

		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.garvitia_login_channel_layoutb, null
		);

		ImageButton ib_login = (ImageButton) mView.findViewById(R.id.btn_login);
		ib_login.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception thrown while hiding the keyboard or starting the request
						// becomes a short toast instead of propagating out of the click handler.
						try {
							hideKeyboard();
							doLogin();
						}catch (Exception ex){
							Toast.makeText(mActivity,"Can't login",Toast.LENGTH_SHORT).show();
						}

					}
				}
		);


		View ib_forgotPassword = mView.findViewById(R.id.btn_forgot_password);
		ib_forgotPassword.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							hideKeyboard();
							// The child is initialised before it is pushed, so its view exists
							// when navigation shows it.
							ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
							controller.init();
							mNavigation.pushViewController(controller);
						}catch (Exception ex){
							Toast.makeText(mActivity,"Can't open forgot password",Toast.LENGTH_SHORT).show();
						}

					}
				}
		);

		View ib_createGarvitia = mView.findViewById(R.id.garvitia_login_button);
		ib_createGarvitia.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							hideKeyboard();
							CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
							// Shares this screen's listener, so a successful registration reports
							// to the same place as a normal sign-in.
							controller.setAuthenticationListener(mListener);
							controller.init();
							mNavigation.pushViewController(controller);
						}catch (Exception ex){
							Toast.makeText(mActivity,"Can't open create account",Toast.LENGTH_SHORT).show();
						}

					}
				}
		);



		ImageButton ib_guestbutton = (ImageButton) mView.findViewById(R.id.playnow_login_button);
		ib_guestbutton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							hideKeyboard();
							mNavigation.showLoading();
							// If this call throws, the catch closes the loading indicator opened
							// just above before showing the toast.
							AccountManager.getInstance().doPlayNowLogin(mActivity, GarvitiaLoginChannelViewController.this);
						}catch (Exception ex){
							mNavigation.closeLoading();
							Toast.makeText(mActivity,"Can't sign in as guest",Toast.LENGTH_SHORT).show();
						}


					}
				}
		);

		View ib_xbutton = mView.findViewById(R.id.x_button);
		ib_xbutton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delegates to this controller's onBackPressed rather than popping the
						// view itself.
						onBackPressed();
					}
				}
		);

		ImageButton ib_facebook = (ImageButton) mView.findViewById(R.id.facebook_login_button);
		ib_facebook.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							hideKeyboard();
							mNavigation.showLoading();
							AccountManager.getInstance().doFacebookLogin(
									mActivity,
									GarvitiaLoginChannelViewController.this
							);
						}catch (Exception ex){
							mNavigation.closeLoading();
							Toast.makeText(mActivity,"Can't login",Toast.LENGTH_SHORT).show();
						}


					}
				}
		);

		ImageButton ib_google = (ImageButton) mView.findViewById(R.id.google_login_button);
		ib_google.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							hideKeyboard();
							// No loading indicator is shown on this path, although onLoginComplete
							// still calls closeLoading when the result arrives.
							AccountManager.getInstance().doGoogleLogin(mActivity, GarvitiaLoginChannelViewController.this);
						}catch (Exception ex){
							Toast.makeText(mActivity,"Can't login",Toast.LENGTH_SHORT).show();
						}

					}
				}
		);

		// Swallow taps on the background so they don't reach views behind it
		mView.findViewById(R.id.backgroundLogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}
		);

		EditText username = ((EditText) mView.findViewById(R.id.username_textfield));
		EditText password = ((EditText) mView.findViewById(R.id.password_textfield));

		// Prefills both fields with the values SharedPreferencesManager last kept, so a returning
		// user can tap login directly.
		username.setText(SharedPreferencesManager.getInstance(mActivity).getLastUsername());
		password.setText(SharedPreferencesManager.getInstance(mActivity).getLastPassword());

	}

    /**
     * Only checks that both fields are non-empty, username first; the first empty one shows its
     * popup and no request is sent. Otherwise the loading indicator is shown, and the result comes
     * back through onLoginComplete.
     */
    private void doLogin() {
        EditText usernameText = ((EditText) mView.findViewById(R.id.username_textfield));
        EditText passwordText = ((EditText) mView.findViewById(R.id.password_textfield));

        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();

        if (username.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.username_must_be_filled),
                    null);
            return;
        }
        if (password.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.password_must_be_filled),
                    null);
            return;
        }

        mNavigation.showLoading();

        AccountManager.getInstance().doLogin(mActivity, username, password, this);
    }

	@Override
	public void onLoginComplete(int result, String message, final Account account) {
		mNavigation.closeLoading();

		// 1 is success. Any other result keeps this screen open and shows the returned message.
		if (result == 1) {

			// Happens for every successful channel, before the id is stored and before the
			// listener is told.
			Garvitia.getInstance(mActivity).showFloatingController();
			String id_str = String.valueOf(account.getId());
			CfgIsdk.setget_preference_str(id_str, mActivity, CfgIsdk.set_id,"game_idCheck6675s2");

			// Unsecured accounts (flag 0) get the bind-variant popup, and the view is dismissed
			// and the listener notified only from its callback. Otherwise both happen at once.
			if (account.getIsSecured() == 0) {
				mNavigation.showStatusPopupBind(mActivity.getString(R.string.account_insecure),new PopupViewListener() {
					@Override
					public void onCallback() {
						mNavigation.dismissView();

						if (mListener != null) {
							mListener.onAuthenticated(1, account);
						}
					}					
				});
			}
			else {
				mNavigation.dismissView();

				if (mListener != null) {
					mListener.onAuthenticated(1, account);
				}
			}
		}
		else {
			mNavigation.showStatusPopup(message,null);
		}
	}

	private void resize() {

	}

}
