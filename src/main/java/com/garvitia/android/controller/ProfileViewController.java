/*
 * A profile screen pushed onto NavigationController, with two tabs: profile details and password
 * change. onPush checks for a stored token, loads the account through AccountManager, and fills
 * the form only when the account is marked secured; otherwise it shows a popup whose callback pops
 * this screen. Each submit button validates input locally, shows the loading cover and sends the
 * request through AccountManager, then reports success or the returned message in a status popup.
 * mAccount, set on load, decides whether the password tab may open. resize limits the frame to the
 * screen height in init and after each configuration change.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.model.Account;

import java.util.Calendar;

public class ProfileViewController extends ViewController {
	private final String TAG = "Indo.PVC";
	/**
	 * Null until doReadUserData succeeds, so the password tab stays locked until then.
	 */
	private Account mAccount;
	/**
	 * Both tab bodies are inflated once and added to profile_body; switching tabs only toggles
	 * visibility, so text typed in one tab survives a switch.
	 */
	private LinearLayout mUpdateProfileLayout;
	private LinearLayout mUpdatePasswordLayout;
	
	public ProfileViewController(Activity activity) {
		super(activity);
	}
	
	@SuppressLint("SetTextI18n")
	public void init() {
		mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.profile_layout, null);
		mUpdateProfileLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.update_profile_layout, null);
		mUpdatePasswordLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.update_password_layout, null);
		
		ImageButton xButton = (ImageButton) mView.findViewById(R.id.x_button);
		
		xButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mNavigation != null) {
					mNavigation.popViewController();
				}
			}
		});
		
		
		
		// attach tab
		final Button profileButton = (Button) mView.findViewById(R.id.profile_button);
		final Button passwordButton = (Button) mView.findViewById(R.id.password_button);
		
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.profile_body);
		container.addView(mUpdateProfileLayout);
		container.addView(mUpdatePasswordLayout);
		
		// The profile tab starts selected; its text color keeps whatever the layout sets.
		profileButton.setBackgroundResource(R.color.bg_profile_button_selected);
		
		mUpdateProfileLayout.setVisibility(View.VISIBLE);
		mUpdatePasswordLayout.setVisibility(View.GONE);
		
		profileButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordButton.setBackgroundResource(R.color.bg_profile_button);
				passwordButton.setTextColor(ContextCompat.getColor(mActivity, R.color.bg_profile_text_color_inactive));
				profileButton.setBackgroundResource(R.color.bg_profile_button_selected);
				profileButton.setTextColor(ContextCompat.getColor(mActivity, R.color.bg_profile_text_color));
				
				mUpdateProfileLayout.setVisibility(View.VISIBLE);
				mUpdatePasswordLayout.setVisibility(View.GONE);
			}
		});
		
		passwordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an account whose getIsBoundToGarvitia is 1 may switch tabs; before the
				// account loads, or for any other value, a popup explains instead.
				if (mAccount != null && mAccount.getIsBoundToGarvitia() == 1) {
					profileButton.setBackgroundResource(R.color.bg_profile_button);
					profileButton.setTextColor(ContextCompat.getColor(mActivity, R.color.bg_profile_text_color_inactive));
					passwordButton.setBackgroundResource(R.color.bg_profile_button_selected);
					passwordButton.setTextColor(ContextCompat.getColor(mActivity, R.color.bg_profile_text_color));
					
					mUpdateProfileLayout.setVisibility(View.GONE);
					mUpdatePasswordLayout.setVisibility(View.VISIBLE);
				}
				else {
					mNavigation.showStatusPopup(mActivity.getString(R.string.only_platform_account_can_change_password), null);
				}
				
			}
		});
		
		
		
		// birthday calendar
		final EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
		ImageButton datePickerButton = (ImageButton) mView.findViewById(R.id.date_picker_button);
		datePickerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens on today's date each time, not on the date already in the
				// field.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, 
						new DatePickerDialog.OnDateSetListener() {
							
							// Writes day/month/year with no zero padding, e.g. 5 March 1990
							// arrives as monthOfYear 2 and becomes 5/3/1990; initializeField
							// instead copies the account's stored birthdate string as is.
							@SuppressLint("SetTextI18n")
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based
								birthdateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
							}
						}, year, month, day);
				
				datePickerDialog.show();
			}
		});
		
		
		
		// submit
		ImageButton submitButton = (ImageButton) mView.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before validation runs, even when validation then fails.
				hideKeyboard();
				doUpdateProfile();
			}
		});
		
		// submit password
		ImageButton submitPasswordButton = (ImageButton) mView.findViewById(R.id.submit_password_button);
		submitPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				doChangePassword();
			}
		});
		
		// drop down
		Spinner secretQuestionSpinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
		// The order of security_questions_array matters, because spinner positions map to stored
		// question ids with an offset of one in both initializeField and doUpdateProfile.
		ArrayAdapter<CharSequence> stringArrayAdapter = ArrayAdapter.createFromResource(mActivity, R.array.security_questions_array, android.R.layout.simple_spinner_item);
		stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		secretQuestionSpinner.setAdapter(stringArrayAdapter);
		
		// An empty click listener makes the background consume taps, so they don't reach views
		// beneath this screen.
		mView.findViewById(R.id.backgroundProfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		resize();
	}
	
	/**
	 * Called only from onPush after a successful read of a secured account. It is the only place
	 * the username field is filled; doUpdateProfile never sends it back.
	 */
	private void initializeField(Account acc) {
		// update profile
		EditText usernameText = (EditText) mView.findViewById(R.id.username_textfield);
		EditText fullnameText = (EditText) mView.findViewById(R.id.fullname_textfield);
		EditText emailText = (EditText) mView.findViewById(R.id.email_textfield);
		EditText cityText = (EditText) mView.findViewById(R.id.city_textfield);
		EditText phoneText = (EditText) mView.findViewById(R.id.mobile_phone_textfield);
		
		// secret question
		Spinner secretQuestionSpinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
		
		
		
		EditText answerText = (EditText) mView.findViewById(R.id.answer_textfield);
		EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
		RadioButton maleCheckBox = (RadioButton) mView.findViewById(R.id.male);
		RadioButton femaleCheckBox = (RadioButton) mView.findViewById(R.id.female);
		
		
		usernameText.setText(acc.getUsername());
		fullnameText.setText(acc.getName());
		emailText.setText(acc.getEmail());
		cityText.setText(acc.getCountry());
		phoneText.setText(acc.getPhoneNumber());
		
		birthdateText.setText(acc.getBirthdate());
		
		// The stored question id is the spinner position plus one; none stored keeps the first.
		if (acc.getQuestionId() != null && !acc.getQuestionId().isEmpty()) {
			// For example, id "3" selects position 2; a non-numeric id makes parseInt throw
			// NumberFormatException.
			secretQuestionSpinner.setSelection(Integer.parseInt(acc.getQuestionId()) - 1);
		}
		answerText.setText(acc.getAnswer());
		
		// Any value starting with F or f checks female, and any other non-empty value checks male;
		// null or empty leaves both buttons as laid out.
		if (acc.getGender() != null && !acc.getGender().isEmpty()) {
			if (acc.getGender().startsWith("F") || acc.getGender().startsWith("f"))
				femaleCheckBox.setChecked(true);
			else
				maleCheckBox.setChecked(true);
		}
	}
	
	private void doUpdateProfile() {
		EditText fullnameText = (EditText) mView.findViewById(R.id.fullname_textfield);
		EditText emailText = (EditText) mView.findViewById(R.id.email_textfield);
		EditText cityText = (EditText) mView.findViewById(R.id.city_textfield);
		EditText phoneText = (EditText) mView.findViewById(R.id.mobile_phone_textfield);
		
		// secret question
		Spinner secretQuestionSpinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
		EditText answerText = (EditText) mView.findViewById(R.id.answer_textfield);
		EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
		RadioButton maleCheckBox = (RadioButton) mView.findViewById(R.id.male);
		RadioButton femaleCheckBox = (RadioButton) mView.findViewById(R.id.female);
		
		String fullname = fullnameText.getText().toString();
		String email = emailText.getText().toString();
		String city = cityText.getText().toString();
		String mobilePhone = phoneText.getText().toString();
		// Position 2 is sent as "3", the inverse of the mapping in initializeField.
		String secretId = "" + (secretQuestionSpinner.getSelectedItemPosition() + 1) ;
		String secretAnswer = answerText.getText().toString();
		String birthdate = birthdateText.getText().toString();
		// If neither radio button is checked, the gender sent is M.
		String gender = femaleCheckBox.isChecked() ? "F" : "M";
		
		// Email is the only field checked here, and emptiness is tested first, so a blank email
		// reports email_must_be_filled rather than email_is_invalid.
		if (email.isEmpty()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled), null);
			return;
		}
		
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.email_is_invalid), null);
			return;
		}
		
		// The cover stays up until the listener runs, and the listener closes it before any popup.
		mNavigation.showLoading();
		AccountManager.getInstance().doUpdateProfile(mActivity, fullname, email, mobilePhone, gender, city, birthdate, secretId, secretAnswer, new RequestListener() {
			
			public void onRequestComplete(int status, String message) {
				mNavigation.closeLoading();
				
				// Status 1 means success; any other status shows the returned message unchanged.
				if (status == 1) {
					mNavigation.showStatusPopup(mActivity.getString(R.string.update_profile_successful), null);
				}
				else {
					mNavigation.showStatusPopup(message, null);
				}
			}
		});
	}
	
	/**
	 * Checks run in the order old, new, confirm, then match, and stop at the first failure. For
	 * example, all filled with new "abc" and confirm "abd" reports confirm_password_is_incorrect;
	 * old and new are never compared here.
	 */
	private void doChangePassword() {
		EditText oldPasswordText = (EditText) mView.findViewById(R.id.old_password_textfield);
		EditText newPasswordText = (EditText) mView.findViewById(R.id.new_password_textfield);
		EditText confirmPasswordText = (EditText) mView.findViewById(R.id.password_confirm_textfield);
		
		String oldPassword = oldPasswordText.getText().toString();
		String newPassword = newPasswordText.getText().toString();
		String confirmPassword = confirmPasswordText.getText().toString();
		
		if (oldPassword.isEmpty()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.old_password_must_be_filled), null);
			return;
		}
		
		if (newPassword.isEmpty()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.new_password_must_be_filled), null);
			return;
		}
		
		if (confirmPassword.isEmpty()) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_must_be_filled), null);
			return;
		}
		
		if (!newPassword.equals(confirmPassword)) {
			mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_is_incorrect), null);
			return;
		}
		
		mNavigation.showLoading();
		AccountManager.getInstance().doChangePassword(mActivity, oldPassword, newPassword, new RequestListener() {
			
			public void onRequestComplete(int status, String message) {
				mNavigation.closeLoading();
				
				if (status == 1) {
					mNavigation.showStatusPopup(mActivity.getString(R.string.change_password_is_successful), null);
				}
				else {
					mNavigation.showStatusPopup(message, null);
				}
			}
		});
	}
	
	/**
	 * Limits the frame to the smaller of its preferred height and the screen height minus margins,
	 * e.g. preferred 600px on a 500px screen with a 16px margin gives 500 - 32 = 468. The existing
	 * LayoutParams object is changed in place.
	 */
	private void resize() {
		DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
		
		FrameLayout frame = (FrameLayout) mView.findViewById(R.id.profile_frame);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
		
		int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.profile_frame_height));
		// Screen height minus one fab_margin above and one below.
		int tHeight = displayMetrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;
		
		ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
		
		if (vHeight > tHeight) {
			params.height = tHeight;
		}
		else {
			params.height = vHeight;
		}
	}
	
	/**
	 * Loading is shown before the token check; with no token, showStatusPopup closes the cover
	 * again, and closing the popup pops this screen.
	 */
	public void onPush() {
		mNavigation.showLoading();
		
		String token = SharedPreferencesManager.getInstance(mActivity).getLastToken();
		if (token == null || token.isEmpty()) {
			
			mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile), new PopupViewListener() {
				
				public void onCallback() {
					mNavigation.popViewController();
				}
			});
			return;
		}
		
		// A failed read and an unsecured account both end with a popup that pops this screen when
		// closed; only a secured account fills the form.
		AccountManager.getInstance().doReadUserData(mActivity, new LoginListener() {
			
			public void onLoginComplete(int status, String message, Account acc) {
				mNavigation.closeLoading();
				if (status == 1) {
					mAccount = acc;
					if (acc.getIsSecured() == 1) {
						initializeField(acc);
					}
					else {
						mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile), new PopupViewListener() {
							
							public void onCallback() {
								mNavigation.popViewController();
							}
						});
					}
					
				}
				else {
					mNavigation.showStatusPopup(message, new PopupViewListener() {
						
						public void onCallback() {
							mNavigation.popViewController();
						}
					});
				}
			}
		});
	}
	
	/**
	 * The frame limit is worked out again because heightPixels changes with orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		resize();
	}
}
