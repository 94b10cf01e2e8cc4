/* Stand-in for the Facebook SDK entry point: remembers the application context and records the
 * settings it is given in the log; no network. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "Stub.Facebook";

    private static Context sApplicationContext = null;

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + context.getPackageName());
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i(TAG, "setAutoLogAppEventsEnabled " + enabled);
    }

    /**
     * The context given to sdkInitialize, or null before it.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
