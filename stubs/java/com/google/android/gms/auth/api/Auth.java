/* Stand-in for Google Play services Auth: the sign-in starts an activity (action
 * com.google.android.gms.stub.SIGN_IN) and the account is read from the result intent that the
 * user or a test gives back; no network. */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final String TAG = "Stub.Google";

    /* Status codes as in the real Google Sign-In API. */
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Log.i(TAG, "getSignInIntent");
            return new Intent("com.google.android.gms.stub.SIGN_IN");
        }

        /**
         * An "id" extra signs in; null data means the user cancelled; otherwise it failed,
         * with the "error" extra as the reason when given.
         */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInResult result;
            if (data == null) {
                result = new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "sign-in cancelled by the user"));
            } else if (data.getStringExtra("id") != null) {
                GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                        data.getStringExtra("displayName"), data.getStringExtra("email"),
                        data.getStringExtra("idToken"));
                result = new GoogleSignInResult(account, new Status(0, "signed in"));
            } else if (data.getStringExtra("error") != null) {
                result = new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, data.getStringExtra("error")));
            } else {
                result = new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "sign-in answer has no account id"));
            }
            Log.i(TAG, "getSignInResultFromIntent " + result);
            return result;
        }
    };

    private Auth() {
    }
}
