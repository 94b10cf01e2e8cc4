/*
 * Exercises the static helpers of com.velrobex.Utils after the app has started, steering each
 * through Robolectric's shadow system services. It covers package and meta-data lookups, the
 * expansion file path, network type and Wi-Fi details, memory and telephony ids, emulator and root
 * checks, process and installed-app lists, URL and email intents, the clipboard, the quit dialog
 * and zip extraction with its Lua callbacks. Where a helper's effect lands through the main
 * looper, the test calls idle() before asserting it.
 */
package com.velrobex.android.L3K;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velrobex.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTestBase {
    /**
     * Runs the tasks due on the main looper, so work a helper posted there is done before the next
     * assert.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageVersionMetaDataAndExpansionFile() throws Exception {
        startApp();
        assertEquals("com.velrobex.android.L3K", Utils.getPackageName());
        assertEquals(2, Utils.getVersionCode());
        assertEquals("1.0.2", Utils.getVersionName());
        assertEquals("YOUR_XG_ACCESS_ID", Utils.getMetaData("XG_V2_ACCESS_ID"));
        assertNull(Utils.getMetaData("channel"));
        // At first there is no channel entry; after an int 7 is put into the package's meta-data,
        // getMetaData gives back the string "7".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("channel", 7);
        assertEquals("7", Utils.getMetaData("channel"));

        // External storage is mounted first; with no obb file yet the lookup gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNull(Utils.getAPKExpansionFiles());
        // The path is Android/obb/<package>/main.<version code>.<package>.obb, here with version
        // code 2 as asserted above.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.velrobex.android.L3K/main.2.com.velrobex.android.L3K.obb");
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        assertEquals(obb.getPath(), Utils.getAPKExpansionFiles());
    }

    @Test
    public void networkMemoryAndDeviceIds() {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both the network type and the SSID come back as the literal
        // unknow.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknow", Utils.GetNetworkType());
        assertEquals("unknow", Utils.getWifiSSID());
        // On a mobile network, EDGE maps to 2G and LTE to 4G; the Wi-Fi network below gives WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        assertEquals("2G", Utils.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", Utils.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", Utils.GetNetworkType());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID comes back wrapped in double quotes, the way Android's WifiInfo reports a UTF-8
        // name.
        assertEquals("\"Home\"", Utils.getWifiSSID());
        // The MAC has to be six colon-separated hex pairs in either case, or empty; the trailing |
        // lets the empty string match.
        assertTrue(Utils.getWifiMac().matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}|"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(123456789L, Utils.getAvailMemory());

        // Granted first, because Android's TelephonyManager calls for the device id and SIM serial
        // need READ_PHONE_STATE.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSimSerialNumber("8991101200003204510");
        assertEquals("356938035643809", Utils.getIMEI());
        assertEquals("8991101200003204510", Utils.getSn());
    }

    @Test
    public void emulatorAndRootChecksAndAppLists() throws Exception {
        startApp();
        // A release-keys fingerprint and tags make both checks false; hardware ranchu plus
        // test-keys tags then make both true.
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UP1A/1:user/release-keys");
        ShadowBuild.setTags("release-keys");
        assertFalse(Utils.isEmulator());
        assertFalse(Utils.isRoot());
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setTags("test-keys");
        assertTrue(Utils.isEmulator());
        assertTrue(Utils.isRoot());

        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
        game.processName = "com.velrobex.android.L3K";
        ActivityManager.RunningAppProcessInfo chat = new ActivityManager.RunningAppProcessInfo();
        chat.processName = "com.chat.app";
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game, chat));
        // The process names come back in list order, as a JSON array string.
        assertEquals("[\"com.velrobex.android.L3K\",\"com.chat.app\"]", Utils.getRunningAppProcesses().toString());

        for (String name : new String[] {"com.chat.app", "com.android.settings"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Packages under com.android get FLAG_SYSTEM; the assert below expects only the
            // non-system package in getInstalledApps.
            info.applicationInfo.flags = name.startsWith("com.android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        String installed = Utils.getInstalledApps().toString();
        assertTrue(installed, installed.contains("\"com.chat.app\"") && !installed.contains("com.android.settings"));
    }

    @Test
    public void urlEmailClipboardAndQuitDialog() throws InterruptedException {
        startApp();
        // The view intent can be read at once, while the email intent below only appears after
        // idle().
        Utils.openURL("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        Utils.sendEmail("mailto:help@example.com", "Bug", "It crashed");
        idle();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:help@example.com", email.getDataString());
        assertEquals("Bug", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", email.getStringExtra(Intent.EXTRA_TEXT));

        // Lua calls it on the GL thread, which has no Looper.
        Thread gl = new Thread(() -> Utils.setClipboard("GIFT-2027"));
        gl.start();
        gl.join();
        idle();
        assertEquals("GIFT-2027", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("GIFT-2027", ShadowToast.getTextOfLatestToast());

        // exit opens a confirm dialog; its negative button must close it again.
        Utils.exit();
        idle();
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(quit.isShowing());
    }

    @Test
    public void unZipReportsStartProgressAndSuccessOrFailureToLua() throws Exception {
        startApp();
        // The two entries hold 5 and 4 bytes, 9 in all, which is the cur and total expected in the
        // last progress callback.
        File zip = new File(activity.getCacheDir(), "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("data/b.txt"));
            out.write("beta".getBytes(StandardCharsets.UTF_8));
        }
        File outDir = new File(activity.getFilesDir(), "res");
        // The last argument is the id that prefixes every Lua message, with start as the first
        // message and success after the progress.
        Utils.UnZipFile(zip.getPath(), outDir.getPath(), 5);
        await("unzip success", () -> lua().contains("5 {\"type\":\"success\"}"));
        assertEquals("5 {\"type\":\"start\"}", lua().get(0));
        assertTrue(lua().contains("5 {\"type\":\"progress\",\"progress\":100,\"cur\":9,\"total\":9}"));
        assertEquals("alpha", new String(Files.readAllBytes(new File(outDir, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("beta", new String(Files.readAllBytes(new File(outDir, "data/b.txt").toPath()), StandardCharsets.UTF_8));

        // A file that is not a zip must end in a failed message under its own id 6.
        File bad = new File(activity.getCacheDir(), "bad.zip");
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        Utils.UnZipFile(bad.getPath(), outDir.getPath(), 6);
        await("unzip failure", () -> lua().contains("6 {\"type\":\"failed\"}"));
    }
}
