/*
 * Signs a user in through the Facebook SDK and passes profile fields to a listener. doLogin ends
 * any session, creates a fresh static CallbackManager and starts a login for email and
 * public_profile. On success, fetchUserProfile runs an asynchronous Graph me request, and
 * getFacebookData turns its JSON into a Bundle. The hosting activity must forward its results to
 * onActivityResult, since the login callback is reached only through that CallbackManager.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FBUtils {
    private static final String TAG = "Indo.FBU";
    /**
     * Replaced by each doLogin, so only the latest login's callback gets results. It is null until
     * the first doLogin, which onActivityResult checks.
     */
    private static CallbackManager mFacebookCallbackManager;

    public static void doLogin(final Activity aActivity, final FBUtilsListener aListener) {
        LoginManager.getInstance().logOut();

        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager aLoginManager = LoginManager.getInstance();

        List<String> aPermissions = new ArrayList<>();
        aPermissions.add("email");
        aPermissions.add("public_profile");

        aLoginManager.logInWithReadPermissions(aActivity, aPermissions);
        // Registered after the login starts. The result arrives later through onActivityResult, so
        // the callback is in place in time.
        aLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                ILog.d(TAG,"onSuccess - doLogin");

                // The listener hears nothing here; fetchUserProfile calls onLoginComplete or
                // onFail once the profile request returns.
                fetchUserProfile(result.getAccessToken(), aListener);
            }

            @Override
            public void onCancel() {
                ILog.d(TAG,"onCancel - doLogin");
                aListener.onFail(-2, "Facebook login canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                ILog.d(TAG,"onError - doLogin: " + exception.getMessage());
                aListener.onFail(-1, aActivity.getString(R.string.connection_failed));
            }
        });
    }

    /**
     * The request runs asynchronously and its callback reports to the listener. An exception while
     * building or starting it gives onFail(-2) through the outer catch.
     */
    public static void fetchUserProfile(final AccessToken aAccessToken, final FBUtilsListener aListener) {
        ILog.d(TAG,"onError - fetchUserProfile");
        try {
            GraphRequest aGraphRequest = GraphRequest.newMeRequest(aAccessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(final JSONObject me, final GraphResponse response) {
                    // Any exception in this block, such as one from a null me, ends in the catch
                    // below as onFail(-2).
                    try {

                        ILog.d(TAG,"fetchUserProfile - onCompleted");
                        ILog.d(TAG, response.toString());
                        ILog.d(TAG, me.toString());

                        Bundle aFacebookData = getFacebookData(me);

                        if (aFacebookData == null) {
                            aListener.onFail(-2, "Fetching profile data failed");
                            return;
                        }

                        // The userId passed on is the access token string, while id is the
                        // Facebook user id from the reply.
                        String userId = aAccessToken.getToken();
                        String id = aFacebookData.getString("idFacebook");
                        String email = aFacebookData.getString("email");
                        // Example: first_name Ana and last_name Lee give the display name Ana Lee.
                        String displayName = new StringBuilder(aFacebookData.getString("first_name")).append(" ")
                                .append(aFacebookData.getString("last_name")).toString();
                        String gender = aFacebookData.getString("gender");
                        // Birthday and location are requested but always passed on as empty
                        // strings.
                        String birthday = "";
                        String location = "";

                        aListener.onLoginComplete(userId, id, email, displayName, gender, birthday, location);
                    }
                    catch (Exception e) {
                        if (aListener != null) {
                            aListener.onFail(-2, "Failed get data from Facebook");
                        }
                    }
                }
            });

            Bundle aParameters = new Bundle();
            // The reply holds only these keys; getFacebookData copies those that are present.
            aParameters.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
            aGraphRequest.setParameters(aParameters);
            aGraphRequest.executeAsync();
        }
        catch (Exception e) {
            if (aListener != null) {
                aListener.onFail(-2, "Facebook login failed get data");
            }
        }
    }

    /**
     * Returns null when the reply has no id, which throws a JSONException, or when the picture URL
     * cannot be built. Otherwise the bundle holds idFacebook and profile_pic, plus the name, email
     * and gender keys only when the reply has them.
     */
    private static Bundle getFacebookData(JSONObject object) {
        try {
            Bundle bundle = new Bundle();
            String id = object.getString("id");

            try {
                URL profile_pic = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=150");
                ILog.d(TAG, "" + profile_pic);
                bundle.putString("profile_pic", profile_pic.toString());
            }
            catch (MalformedURLException e) {
                ILog.d(TAG, e.getMessage());
                return null;
            }

            bundle.putString("idFacebook", id);
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("birthday"))
                bundle.putString("birthday", "");
            if (object.has("location"))
                bundle.putString("location", "");

            return bundle;
        }
        catch (JSONException e) {
            ILog.d(TAG,"Error parsing JSON");
        }

        return null;
    }

    /**
     * The hosting activity must call this from its own onActivityResult; before the first doLogin
     * the result is ignored.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, Intent data){
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onFail uses -1 for an SDK login error and -2 for a canceled login or any profile fetch
     * failure.
     */
    public interface FBUtilsListener {
        void onLoginComplete(String userId, String id, String email, String displayName, String gender, String birthday, String location);

        void onFail(int code, String message);
    }
}
