/* Stand-in for the Adjust SDK: records each tracked event in the log; no network. */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Stub.Adjust";

    public static void trackEvent(AdjustEvent event) {
        if (event == null) {
            Log.w(TAG, "trackEvent null event ignored");
            return;
        }
        StringBuilder message = new StringBuilder("trackEvent token=").append(event.eventToken);
        if (event.revenue != null) {
            message.append(" revenue=").append(event.revenue.doubleValue())
                    .append(" currency=").append(event.currency);
        }
        Log.i(TAG, message.toString());
    }
}
