/* Stand-in for the TalkingData analytics SDK: records the bound activity and its session
 * start/stop in the log; no network. */
package com.velrobex;

import android.app.Activity;
import android.util.Log;

public class TalkingData {
    private static final String TAG = "Stub.TalkingData";

    public static void bindActivity(Activity activity) {
        Log.i(TAG, "bindActivity " + (activity == null ? "null" : activity.getClass().getName()));
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
