/* Stand-in for the XG push configuration: records the settings it is given in the log. */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debugMode) {
        Log.i("Stub.XGPush", "enableDebug " + debugMode);
    }
}
