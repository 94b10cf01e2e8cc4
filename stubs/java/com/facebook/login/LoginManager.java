/* Stand-in for the Facebook login manager: starts an activity for the sign-in (action
 * com.facebook.stub.LOGIN) and reads the signed-in user from the result intent that the user or a
 * test gives back; no network. */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "Stub.Facebook";

    /**
     * Action of the sign-in activity; its result intent answers the sign-in.
     */
    static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    static final String EXTRA_PERMISSIONS = "permissions";

    private static final String[] PROFILE_KEYS = {"id", "first_name", "last_name", "email"};

    private static LoginManager sInstance = null;

    private AccessToken currentAccessToken = null;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Only drops the token this manager holds, while the real SDK's logOut also clears the current
     * AccessToken and Profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut");
        currentAccessToken = null;
    }

    /**
     * The answer reaches the callback registered on the CallbackManager that the host activity
     * forwards its onActivityResult to.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> permissionList = new ArrayList<>();
        if (permissions != null) {
            permissionList.addAll(permissions);
        }
        Log.i(TAG, "logInWithReadPermissions " + permissionList
                + " requestCode=" + CallbackManagerImpl.LOGIN_REQUEST_CODE);

        // Starts whatever activity answers the stub action instead of the Facebook app or
        // FacebookActivity that the real SDK opens, and the permissions only travel as an extra.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissionList);
        try {
            activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            throw new FacebookException("Log in attempt failed: no activity answers " + ACTION_LOGIN);
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        Log.i(TAG, "registerCallback");
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * RESULT_OK with an "error" extra is an error, RESULT_OK otherwise a sign-in, anything else
     * a cancel.
     */
    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "login cancelled resultCode=" + resultCode);
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }

        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            Log.i(TAG, "login error " + error);
            if (callback != null) {
                callback.onError(new FacebookException(error));
            }
            return true;
        }

        // When the result intent carries no token, one is made up from a random UUID, whereas the
        // real SDK's token always comes from Facebook's sign-in.
        String token = data == null ? null : data.getStringExtra("token");
        if (token == null) {
            token = "stub-fb-token-" + UUID.randomUUID().toString();
        }
        JSONObject profile = new JSONObject();
        if (data != null) {
            for (String key : PROFILE_KEYS) {
                String value = data.getStringExtra(key);
                if (value != null) {
                    try {
                        profile.put(key, value);
                    } catch (JSONException e) {
                        Log.w(TAG, "profile " + key + " skipped: " + e.getMessage());
                    }
                }
            }
        }
        currentAccessToken = new AccessToken(token, profile);
        Log.i(TAG, "login success token=" + token + " profile=" + profile);
        if (callback != null) {
            callback.onSuccess(new LoginResult(currentAccessToken));
        }
        return true;
    }
}
