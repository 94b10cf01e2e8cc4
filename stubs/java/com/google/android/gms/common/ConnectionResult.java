/* Stand-in for the Google Play services connection result: an error code, an optional
 * resolution to start, and the error text. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

public final class ConnectionResult {
    private static final String TAG = "Stub.Google";

    private final int errorCode;
    private final PendingIntent resolution;
    private final String errorMessage;

    public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.errorMessage = errorMessage;
    }

    public boolean hasResolution() {
        return errorCode != 0 && resolution != null;
    }

    /**
     * Starts the resolution for a result with requestCode; does nothing without one.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        Log.i(TAG, "startResolutionForResult requestCode=" + requestCode);
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + ", resolution=" + resolution
                + ", message=" + errorMessage + "}";
    }
}
