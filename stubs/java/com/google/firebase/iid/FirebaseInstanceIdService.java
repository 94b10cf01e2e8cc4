/* Stand-in for the Firebase instance id service: a plain service whose onTokenRefresh a host or
 * test calls directly; no network. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
        Log.i("Stub.Firebase", "onTokenRefresh (not handled)");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
