/*
 * Three checks run in order and the first hit returns true: Build string patterns, then known
 * files on disk, then telephony values. Only the telephony step is guarded against exceptions. If
 * it fails, the result falls through to false.
 */
package com.velrobex;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Tells an emulator from a device by its build properties, the emulator's pipe files and the
 * telephony values emulators report.
 */
public class FindEmulator {
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so"};
    private static final String EMULATOR_IMEI = "000000000000000";
    private static final String EMULATOR_OPERATOR = "Android";

    public static boolean isEmulator(Context context) {
        // Each test is a plain prefix, substring or equality match. Any device whose FINGERPRINT
        // starts with "generic" is therefore reported as an emulator.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.startsWith("sdk_")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Comparing against the constant first keeps a null device id or operator name from
            // throwing.
            if (EMULATOR_IMEI.equals(telephony.getDeviceId())
                    || EMULATOR_OPERATOR.equals(telephony.getNetworkOperatorName())) {
                return true;
            }
        } catch (Exception e) {
            // Without the phone permission only the checks above count.
        }
        return false;
    }
}
