/*
 * Gives the Cocos2d-x game static Java helpers that read device, network and package details and
 * start system actions, all through the context from Cocos2dxActivity.getContext(). That context
 * is cast to Activity or Cocos2dxActivity, so it must be the running game activity. Dialogs,
 * intents, toasts and the unzip worker are posted to the UI thread with runOnUiThread. Results
 * meant for Lua are posted back with runOnGLThread and passed to Cocos2dxLuaJavaBridge as JSON
 * strings for a Lua function handle. getWifiSSID builds on GetNetworkType, and
 * getAPKExpansionFiles builds on getVersionCode and getPackageName; several lookups log a failure
 * and return an empty string, zero or null instead of throwing.
 */
package com.velrobex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	private static final String LOG_TAG = "Utils";

    /**
     * Folder under the external storage root where expansion files are looked up;
     * getAPKExpansionFiles appends the package name to it.
     */
    private static final String EXP_PATH = "/Android/obb/";

	public static void exit() {
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Built inside the UI-thread runnable because a dialog cannot be shown from the GL
				// thread; only Yes ends the process, and No has a null listener, so it just
				// dismisses the dialog.
				new AlertDialog.Builder(Cocos2dxActivity.getContext())
						.setTitle("Quit")
						.setMessage("Do you want to quit the game?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialogInterface, int i) {
								System.exit(0);
							}
						}).setNegativeButton("No", null).show();
			}
		});
	}

    public static void sendEmail(final String addr, final String title, final String content) {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // addr is parsed unchanged and becomes the intent data, so any scheme such as
                    // mailto: has to be part of addr itself; any failure to start the activity is
                    // printed and otherwise ignored.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    email.setType("text/html");
                    email.setData(Uri.parse(addr));
                    email.putExtra(Intent.EXTRA_SUBJECT, title);
                    email.putExtra(Intent.EXTRA_TEXT, content);

                    ((Activity) Cocos2dxActivity.getContext()).startActivity(email);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	public static String getSn() {
		TelephonyManager telManager = (TelephonyManager) ((Activity) Cocos2dxActivity
				.getContext()).getSystemService(Context.TELEPHONY_SERVICE);

		// Returns whatever TelephonyManager gives, with no null or permission handling, so a null
		// result or a thrown exception reaches the caller as is.
		return telManager.getSimSerialNumber();
	}

	public static String getIMEI() {
		TelephonyManager telManager = (TelephonyManager) ((Activity) Cocos2dxActivity.getContext()).getSystemService(Context.TELEPHONY_SERVICE);

		// Passes the device identifier from TelephonyManager through unchecked, the same way getSn
		// does.
		return telManager.getDeviceId();
	}
	
	public static String getWifiSSID() {
		String ret = GetNetworkType();
		
		// On any network other than Wi-Fi, the label from GetNetworkType (such as 2G, 4G or
		// unknow) is returned instead of an SSID, so callers get one string that is either a type
		// label or an SSID.
		if(ret != "WIFI") {
			return ret;
		}
		// The Wi-Fi service is taken from the application context, unlike the other lookups here,
		// which ask the activity.
		WifiManager wifiManager = (WifiManager) ((Activity) Cocos2dxActivity.getContext()).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		
		// The platform may return the SSID wrapped in double quotes, so callers should expect
		// them.
		return info.getSSID();
	}

	public static boolean isEmulator() {
		return FindEmulator.isEmulator(Cocos2dxActivity.getContext());
	}

	public static boolean isRoot() {
		return Root.isDeviceRooted();
	}

	public static JSONArray getRunningAppProcesses() {
		return AppMgr.getRunningAppProcesses();
	}

	public static JSONArray getInstalledApps() {
		return AppMgr.getInstalledApps();
	}

    // 获取当前包名
    public static String getPackageName() {
        return Cocos2dxActivity.getContext().getPackageName();
    }

    public static String getMetaData(String key) {
        // A string entry is returned as is, and a key that is absent gives null, since null casts
        // to String without error; only a failed package lookup leaves the empty string.
        String value = "";

        try {
            ApplicationInfo appInfo = ((Activity) Cocos2dxActivity.getContext()).getPackageManager().getApplicationInfo(Utils.getPackageName(), PackageManager.GET_META_DATA);
            try {
                value = (String) appInfo.metaData.get(key);
            } catch (Throwable e) {
                // Reached when the stored value is not a String; getInt then rereads it as an int
                // and turns it into text, so an integer entry of 42 comes back as "42", and a
                // value that is not an int reads as "0".
                value = appInfo.metaData.getInt(key) + "";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    // 获取设备的 wifi mac 地址
    public static String getWifiMac() {
        String str = "";
        String macSerial = "";

        try {
            // Reads the wlan0 address by running cat in a child process; the loop keeps only the
            // first line, trimmed, and leaves macSerial empty if the process prints nothing.
            final Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(pp.getInputStream()));

            // Only the first line of the output is used
            while (str != null) {
                str = lnr.readLine();

                if (str != null) {
                    macSerial = str.trim(); // Trim the result
                    break;
                }
            }
            lnr.close();
            // The process is destroyed once its first line is read, so it does not keep running.
            pp.destroy();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // Falls back to the eth0 address file only when the wlan0 read gave nothing.
        if(macSerial == null || "".equals(macSerial)) {
            try {
                String filePath = "/sys/class/net/eth0/address";
                FileReader fstream = new FileReader(filePath);
                StringBuilder out = new StringBuilder();

                int mem_size = 4096;
                char[] buffer = new char[mem_size];

                // The whole file is read in 4096-char chunks until read returns -1 at end of file.
                int size = fstream.read(buffer);
                while (size >= 0) {
                    out.append(buffer, 0, size);
                    size = fstream.read(buffer);
                }

                String content = out.toString();
                fstream.close();

                // Keeps the first 17 characters, the length of an address like aa:bb:cc:dd:ee:ff,
                // upper-cased, unlike the wlan0 result, which keeps its case; a shorter file makes
                // substring throw, which is caught, and the empty macSerial is returned.
                return content.toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return macSerial;
    }
    
    // 获取网络类型
    public static String GetNetworkType() {
        // Stays "unknow" when there is no connected active network or when it is neither Wi-Fi nor
        // mobile.
        String strNetworkType = "unknow";

        ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity) Cocos2dxActivity.getContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is the default answer, so a mobile subtype not listed in the
                // switch is reported by the name the platform gives it.
                strNetworkType = networkInfo.getSubtypeName();

                switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = "2G";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = "3G";
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = "4G";
                    break;
                default:
                    // Subtypes without a case are also matched by name, so one named TD-SCDMA,
                    // WCDMA or CDMA2000, in any letter case, is still reported as 3G.
                    if (strNetworkType.equalsIgnoreCase("TD-SCDMA")
                            || strNetworkType.equalsIgnoreCase("WCDMA")
                            || strNetworkType.equalsIgnoreCase("CDMA2000")) {
                        strNetworkType = "3G";
                    }

                    break;
                }
            }
        }

        return strNetworkType;
    }

    // 获取设备可用内存
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) ((Activity) Cocos2dxActivity.getContext()).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes, as filled in by ActivityManager.getMemoryInfo.
        return mi.availMem;
    }

    public static void openURL(String url) {
        // Runs on the calling thread with no catch, so a URL that no app can open makes
        // startActivity throw to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ((Activity) Cocos2dxActivity.getContext()).startActivity(intent);
    }

    // 获取版本号
    public static int getVersionCode() {
        PackageManager packageManager = ((Activity) Cocos2dxActivity.getContext()).getPackageManager();
        // Stays 0 when the package lookup fails, which getAPKExpansionFiles treats as no expansion
        // file.
        int versionCode = 0;

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // 获取版本名
    public static String getVersionName() {
        PackageManager packageManager = ((Activity) Cocos2dxActivity.getContext()).getPackageManager();
        // Stays empty when the package lookup fails.
        String versionName = "";

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    // 获取obb文件的路径
    public static String getAPKExpansionFiles() {
        // Returns null unless external storage is mounted, the folder root/Android/obb/package
        // exists, the version code is positive and the main file is a regular file. For package
        // pkg at version 12, that file is main.12.pkg.obb.
        String strPath = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + getPackageName());

            if (expPath.exists()) {
                int versionCode = getVersionCode();

                if (versionCode > 0) {
                    String strMainPath = expPath + File.separator + "main." + getVersionCode() + "." + getPackageName() + ".obb";

                    Log.d(LOG_TAG, strMainPath);
                    File main = new File(strMainPath);
                    if (main.isFile()) {
                        strPath = strMainPath;
                    } else {
                        Log.d(LOG_TAG, "mainPath is not file");
                    }
                } else {
                    Log.d(LOG_TAG, "path not exists");
                }
            }
        }

        return strPath;
    }

    // 解压文件
    public static void UnZipFile(final String zipFileString, final String outPathString, final int luaFunc) {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The unzip worker is created and started from the UI thread. Each listener
                // callback reposts to the GL thread, so Lua is called on its own thread whichever
                // thread the worker reports from. luaFunc receives a JSON string whose type is
                // start, progress, success or failed.
                new UnZipMainThread(zipFileString, outPathString, new UnZipMainThread.ZipListener() {
                    @Override
                    public void zipStart() {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "{\"type\":\"start\"}");
                            }
                        });
                    }

                    @Override
                    public void zipSuccess() {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "{\"type\":\"success\"}");
                            }
                        });
                    }

                    @Override
                    public void zipProgress(final int progress, final long cur, final long total) {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress events also carry progress, cur and total; a JSON error
                                // is swallowed, so that event is simply not delivered.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("type", "progress");
                                    jsonObject.put("progress", progress);
                                    jsonObject.put("cur", cur);
                                    jsonObject.put("total", total);
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, jsonObject.toString());
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void zipFail() {
                        ((Cocos2dxActivity)Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "{\"type\":\"failed\"}");
                            }
                        });
                    }
                }).start();
            }
        });
    }

	/**
	 * The copied text is also shown to the user, in a toast posted to the UI thread, as the caller's
	 * thread may have no Looper.
	 */
	public static void setClipboard(final String text) {
		ClipboardManager clipboardManager = (ClipboardManager) ((Activity) Cocos2dxActivity.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is written on the calling thread before the toast is queued, so the text
		// is already copied when the toast appears.
		clipboardManager.setText(text);
		
		((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Cocos2dxActivity.getContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
