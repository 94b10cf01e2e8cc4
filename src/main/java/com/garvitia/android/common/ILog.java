package com.garvitia.android.common;

import android.util.Log;

/**
 * The SDK's log. Every message goes to the Android log under the caller's tag.
 */
public class ILog {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
