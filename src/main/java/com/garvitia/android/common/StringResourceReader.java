/*
 * Static accessors for per-game configuration strings stored in the app's string resources, plus
 * the version code and version name of the running package, which are read through the package
 * manager rather than from resources.
 */
package com.garvitia.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garvitia.android.R;

public class StringResourceReader {
    private static final String TAG = "StringResourceReader";

    public static String getSdkKey(Activity activity) {
        return activity.getString(R.string.sdk_key);
    }

    public static String getGameId(Context context) {
        return context.getString(R.string.game_id);
    }

    /**
     * Looks up this app's own package (flags 0, so no extra data) and returns its version code; if
     * the package manager cannot find the package, it logs the message and returns -1.
     */
    public static int getGameVersionCode(Activity activity) {
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pinfo.versionCode;
        } catch(PackageManager.NameNotFoundException ex) {
            ILog.e(TAG, ex.getMessage());
            return -1;
        }
    }

    /**
     * Same lookup as getGameVersionCode but returns the version name; returns null after logging
     * when the package is not found.
     */
    public static String getGameVersionName(Activity activity) {
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pinfo.versionName;
        } catch(PackageManager.NameNotFoundException ex) {
            ILog.e(TAG, ex.getMessage());
            return null;
        }
    }

    public static String getGoogleWebClientId(Activity activity) {
        return activity.getString(R.string.google_web_client_id);
    }

    public static String getGoogleBase64EncodedPublicKey(Activity activity) {
        return activity.getString(R.string.google_base_64_encoded_public_key);
    }

    public static String getDeviceId() {
        return "";
    }

    public static String getDeviceModel() {
        return "";
    }

    public static String getDeviceBrand() {
        return "";
    }

    public static int getOSVersionCode() {
        return 0;
    }

    public static String getOSVersionName() {
        return "";
    }
}
