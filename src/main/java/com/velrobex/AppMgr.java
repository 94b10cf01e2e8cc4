/*
 * Both methods read through Cocos2dxActivity.getContext() and return a new JSONArray of strings,
 * which is empty rather than null when nothing is found.
 */
package com.velrobex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

import java.util.List;

/**
 * The device's running processes and installed apps, as JSON arrays of names for Lua.
 */
public class AppMgr {
    public static JSONArray getRunningAppProcesses() {
        JSONArray names = new JSONArray();
        ActivityManager manager = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is handled as an empty list.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.put(process.processName);
            }
        }
        return names;
    }

    /**
     * Apps the user installed; system apps are left out.
     */
    public static JSONArray getInstalledApps() {
        JSONArray names = new JSONArray();
        // Flags 0 asks for no extra package details; only the package name and applicationInfo are
        // used.
        List<PackageInfo> packages = Cocos2dxActivity.getContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Packages without applicationInfo are kept as well; only packages whose flags carry
            // FLAG_SYSTEM are skipped.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.put(info.packageName);
            }
        }
        return names;
    }
}
