/*
 * Shows a sign-up form that either registers a new account or, in bind mode, binds the entered
 * credentials instead. init inflates the layout, wires the close, EULA, submit and background
 * taps, and sizes the form. Submit runs doCreateGarvitia, which validates the fields in a fixed
 * order and then calls AccountManager with a listener that closes the loading indicator and
 * reports the outcome. A successful registration hands the account to the AuthenticationListener,
 * while bind mode only shows a confirmation. Both setters are read at submit time, so they must be
 * called before the submit button is tapped.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.model.Account;

import custom.CfgIsdk;

public class CreateGarvitiaViewController extends ViewController {
	private final String TAG = "Indo.CIVC";
    /**
     * Chooses the request made on submit: false registers a new account, true binds the entered
     * credentials instead. It is read each time submit is tapped.
     */
    private boolean mIsBindAccountMode = false;
	/**
	 * Receives the registered account on success. It may stay null, in which case a successful
	 * registration only dismisses the view.
	 */
	private AuthenticationListener mListener;
	
	public CreateGarvitiaViewController(Activity activity) {
        super(activity);
	}
	
	public void setIsBindAccountMode(boolean isBindAccountMode) {
		mIsBindAccountMode = isBindAccountMode;
	}

    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        mListener = listener;
    }

    @Override
    public void init() {
        // Inflated without a parent; resize later adjusts the height of the inner frame.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.create_garvitia_layout, null
        );
        mView.findViewById(R.id.x_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        mNavigation.popViewController();
                    }
                }
        );
        
        mView.findViewById(R.id.eula_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                	hideKeyboard();
                	Garvitia.getInstance(mActivity).openEula(mActivity);
                    }
                }
        );
        
        mView.findViewById(R.id.submit_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                	hideKeyboard();
            		doCreateGarvitia();
                    }
                }
        );
        
        // Swallow taps on the background so they don't reach views behind it
        mView.findViewById(R.id.backgroundCreate).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        
        // Runs after inflation because it reads the frame's layout params from mView.
        resize();
    }
    
    /**
     * Reads all five inputs at tap time and checks them in order: username, password,
     * confirmation, matching passwords, email presence, email format, then the EULA box. The first
     * failure shows its own popup and returns, so only one message appears per tap and no request
     * is made. For example, an empty username together with a bad email reports only the username.
     */
    private void doCreateGarvitia() {

        EditText usernameText = ((EditText) mView.findViewById(R.id.username_textfield));
        EditText passwordText = ((EditText) mView.findViewById(R.id.password_textfield));
        EditText confirmPasswordText = ((EditText) mView.findViewById(
                R.id.password_confirm_textfield));
        EditText emailText = ((EditText) mView.findViewById(R.id.email_textfield));
        CheckBox eulaCheck = ((CheckBox) mView.findViewById(R.id.check_eula_button));
        
        String username = usernameText.getText().toString();
        String password = passwordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();
        String email = emailText.getText().toString();
        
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
        if (confirmPassword.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_must_be_filled),
                    null);
            return;
        }
        // Exact, case-sensitive comparison, so "abc" and "ABC" fail here.
        if (!password.equals(confirmPassword)) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_is_incorrect),
                    null);
            return;
        }
        if (email.isEmpty()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled),
                    null);
            return;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mNavigation.showStatusPopup(mActivity.getString(R.string.email_is_invalid), null);
            return;
        }
        else if(!eulaCheck.isChecked()){
        	mNavigation.showStatusPopup(mActivity.getString(R.string.eula_is_unchecked), null);
        	return;
        }
        
        // Shown only once every check has passed. Each listener branch below closes it before
        // showing any result.
        mNavigation.showLoading();
        
        if (!mIsBindAccountMode) {
	        AccountManager.getInstance().doRegisterGarvitia(mActivity, username, password, email,
	                new LoginListener() {
	                    @Override
	                    public void onLoginComplete(int result, String message, final Account account) {
	                        mNavigation.closeLoading();
                            // A result of 1 is success. Any other value shows the returned message
                            // as a popup and leaves the form open for another attempt.
                            if (result == 1) {
							// Stored where the SDK reads the signed-in account id, as the login screen does.
							CfgIsdk.setget_preference_str(String.valueOf(account.getId()), mActivity, CfgIsdk.set_id,"game_idCheck6675s2");
							// An unsecured account (flag 0) sees the warning first. The view is
							// dismissed and the listener called only when that popup's callback
							// runs.
							if (account.getIsSecured() == 0) {
								mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure),new PopupViewListener() {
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
							mNavigation.showStatusPopup(message, null);
						}
	                    }
	                }
	        );
        }
        else {
        	// Bind mode reuses the same fields but reports through a RequestListener, which
        	// carries no account, so mListener is not called on this path.
        	AccountManager.getInstance().doBindWithGarvitia(mActivity, username, password, email,
                    new RequestListener() {
					@Override
					public void onRequestComplete(int result, String message) {
						mNavigation.closeLoading();

						if (result == 1) {
							// The view is dismissed only from the popup callback, after the
							// message is acknowledged.
							mNavigation.showStatusPopup("Binding account successful!",new PopupViewListener() {
								@Override
								public void onCallback() {
									mNavigation.dismissView();
								}
								
							});
						}
						else {
							mNavigation.showStatusPopup(message, null);
						}
					}
        	
        			}
        	);
        }
    }

    /**
     * Caps the form's height at the screen height minus one margin on each side. Example: a 900 px
     * design height on an 800 px screen with a 16 px margin gives 800 - 32 = 768, so the frame is
     * set to 768 px; on a taller screen the design height is kept. It writes into the frame's
     * existing LayoutParams object.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        FrameLayout frameContainer = (FrameLayout) mView.findViewById(R.id.create_garvitia_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.create_garvitia_frame_height));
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
        // Recomputed on every configuration change, since rotation changes heightPixels and
        // therefore the cap.
        resize();
    }
    }
