/* Stand-in for the Facebook SDK access token: the token text plus the signed-in user's profile
 * that the stand-in login read from the result intent. */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {
    private final String token;
    private final String profile;

    /**
     * profile holds the user's fields (id, first_name, last_name, email) as the sign-in gave them.
     */
    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile == null ? "{}" : profile.toString();
    }

    public String getToken() {
        return token;
    }

    /**
     * A fresh copy on every call, so a reader cannot change the token's profile.
     */
    JSONObject getProfile() {
        try {
            return new JSONObject(profile);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
