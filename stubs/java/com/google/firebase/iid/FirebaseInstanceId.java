/* Stand-in for the Firebase instance id: this install's push token, made once per process from a
 * random UUID; no network. */
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String TAG = "Stub.Firebase";

    private static FirebaseInstanceId sInstance = null;

    private final String token = "stub-fcm-" + UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        Log.i(TAG, "getToken " + token);
        return token;
    }
}
