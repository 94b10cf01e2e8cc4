/*
 * Runs Google sign-in through one shared GoogleApiClient. getInstance builds the client once with
 * email and ID token options. The hosting activity must call onStart and onStop to connect and
 * disconnect it, and must forward onActivityResult, which sends the 1001 result back into
 * connection recovery and the 1002 result into handleSignInResult. doLogin stores the listener and
 * launches the sign-in intent, so the listener hears onLoginComplete or onFail only after that
 * result is forwarded.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;

public class GGUtils implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "Indo.GGU";
    /**
     * The two request codes tell the forwarded results apart; any other result using either code
     * would be handled here.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_CODE_SIGN_IN = 1002;
    private static final String DIALOG_ERROR = "dialog_error";

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is open or after a failure with no resolution.
     * onConnectionFailed then returns early, and only a 1001 result in onActivityResult sets it
     * back to false.
     */
    private boolean mResolvingError = false;
    private Activity mActivity;
    private GGUtilsListener mListener;

    private static GGUtils mSingletonInstance = null;

    private GGUtils(Activity aActivity) {
        mActivity = aActivity;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(StringResourceReader.getGoogleWebClientId(mActivity))
                .build();

        // Built but not connected; onStart connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Only the activity from the first call builds the client. Each later call's activity replaces
     * mActivity, on which resolutions, messages and sign-in start.
     */
    public static GGUtils getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GGUtils(aActivity);
        } else {
            mSingletonInstance.mActivity = aActivity;
        }
        return mSingletonInstance;
    }

    public void doLogin(Activity aActivity, GGUtilsListener aListener) {
        try {
            mActivity = aActivity;
            mListener = aListener;
            // The result comes back to the activity with REQUEST_CODE_SIGN_IN. If launching
            // throws, only a toast is shown and the listener is not called.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mActivity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
        catch (Exception e) {
            Toast.makeText(aActivity, "Can't login to google", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        try {
            ILog.d(TAG, "handleSignInResult:" + result.isSuccess());

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                ILog.d(TAG, "id: " + acct.getId());
                ILog.d(TAG, "displayName: " + acct.getDisplayName());
                ILog.d(TAG, "email: " + acct.getEmail());
                ILog.d(TAG, "idToken present: " + (acct.getIdToken() != null));
                if (mListener != null) {
                    // The account id is passed as both userId and id.
                    mListener.onLoginComplete(acct.getId(), acct.getId(), acct.getEmail(), acct.getDisplayName());
                }
            }
            else {
                ILog.d(TAG, "result.status: " + result.getStatus());
                ILog.d(TAG, "result.toString: " + result.toString());
                if (mListener != null) {
                    // The message uses mActivity, which is the activity from the latest
                    // getInstance or doLogin call.
                    mListener.onFail(-1, mActivity.getString(R.string.connection_failed));
                }
            }
        }
        catch (Exception e) {
            // Only a toast is shown; the listener is not told.
            Toast.makeText(mActivity, "Can't read google login", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        ILog.d(TAG, "onConnected. bundle: " + bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        ILog.d(TAG, "onConnectionSuspended, i: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            ILog.d(TAG, "onConnectionFailed. connectionResult: " + connectionResult.toString());
            if (mResolvingError) {
                return;
            }
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    // Opens the resolution screen on mActivity; its result returns with
                    // REQUEST_RESOLVE_ERROR and may reconnect the client.
                    connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                }
                catch (IntentSender.SendIntentException e) {
                    // If the resolution cannot be started, a plain reconnect is tried instead.
                    mGoogleApiClient.connect();
                }
            }
            else {
                ILog.e(TAG, "errorCode: " + connectionResult.getErrorCode() +", errorMessage: " + connectionResult.getErrorMessage());
                mResolvingError = true;
            }
        }
        catch (Exception e) {
            Toast.makeText(mActivity, "Google connection failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connects the client built in the constructor; a failure reaches onConnectionFailed.
     */
    public void onStart() {
        ILog.d(TAG, "onStart");
        mGoogleApiClient.connect();
    }

    public void onStop() {
        ILog.d(TAG, "onStop");
        mGoogleApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The flag is cleared whatever the result. The client reconnects only on RESULT_OK,
            // and only when it is neither connecting nor connected, so no second connect starts.
            if (requestCode == REQUEST_RESOLVE_ERROR) {
                mResolvingError = false;
                if (resultCode == Activity.RESULT_OK) {
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_SIGN_IN) {
                // Parses the sign-in reply intent and hands the result on, which ends in a
                // listener call.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }
        catch (Exception e) {
            Toast.makeText(mActivity, "Can't read google login", Toast.LENGTH_SHORT).show();
        }
    }

    public interface GGUtilsListener {
        void onLoginComplete(String userId, String id, String email, String displayName);

        void onFail(int code, String message);
    }
}
