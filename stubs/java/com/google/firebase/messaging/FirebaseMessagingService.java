/* Stand-in for the Firebase messaging service: a plain service whose onMessageReceived a host or
 * test calls directly with a RemoteMessage; no network. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("Stub.Firebase", "onMessageReceived from=" + remoteMessage.getFrom() + " (not handled)");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
