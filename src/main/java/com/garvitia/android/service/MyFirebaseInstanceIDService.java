/*
 * Listens for Firebase instance ID token refreshes and writes each new token into shared
 * preferences through SharedPreferencesManager, so other code can read the current token later.
 */
package com.garvitia.android.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.SharedPreferencesManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private final String TAG = "Indo.MFIIS";

    /**
     * Called by the Firebase library whenever the token changes; it fetches the current token,
     * logs it and overwrites the stored value.
     */
    @Override
    public void onTokenRefresh() {
        ILog.d(TAG, "onTokenRefresh");

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ILog.d(TAG, "Refreshed token: " + refreshedToken);

        // Store token in shared preference
        SharedPreferencesManager.setFCMToken(getApplicationContext(), refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }

}
