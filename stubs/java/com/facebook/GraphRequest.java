/* Stand-in for the Facebook Graph API request: a "me" request answers, on the main looper, with
 * the profile the access token carries (limited to the requested fields); no network. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "Stub.Facebook";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        Log.i(TAG, "newMeRequest");
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    /**
     * Posts callback.onCompleted. Without a token the object is null and the response carries
     * the error.
     */
    public void executeAsync() {
        final String fields = parameters.getString("fields");
        Log.i(TAG, "executeAsync me fields=" + fields);

        final JSONObject object;
        final GraphResponse response;
        if (accessToken == null) {
            object = null;
            response = new GraphResponse(null, "An active access token must be used to query information about the current user.");
        } else {
            object = selectFields(accessToken.getProfile(), fields);
            response = new GraphResponse(object, null);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onCompleted " + object);
                if (callback != null) {
                    callback.onCompleted(object, response);
                }
            }
        });
    }

    /**
     * Keeps only the requested fields, as the Graph API does. No "fields" parameter keeps all.
     */
    private static JSONObject selectFields(JSONObject profile, String fields) {
        if (fields == null) {
            return profile;
        }
        JSONObject selected = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (profile.has(name)) {
                try {
                    selected.put(name, profile.get(name));
                } catch (JSONException e) {
                    Log.w(TAG, "field " + name + " skipped: " + e.getMessage());
                }
            }
        }
        return selected;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
