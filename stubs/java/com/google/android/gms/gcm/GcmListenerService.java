/* Stand-in for the GCM listener service: a plain service whose onMessageReceived a host or test
 * calls directly with a message; no network. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
        Log.i("Stub.GCM", "onMessageReceived from=" + from + " (not handled)");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
