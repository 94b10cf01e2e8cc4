/*
 * Static helpers for unit conversion, file storage, image download, runtime permissions, SMS and
 * hashing. saveToExternalStorage and loadFromExternalStorage are a pair: the first passes the text
 * through encrypt, which appends a random suffix and Base64-encodes the result into a folder named
 * after the package, and the second reads that folder back and hands the text to decrypt, which
 * strips the suffix by length before decrypting. saveToInternalStorage and loadImageFromStorage
 * share the private "images" directory. Both permission helpers decide through isPermissionGranted
 * and only issue a request on API 23 or later.
 */
package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;

import com.garvitia.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    private static final String TAG = "Indo.Util";

    /**
     * Length of the random suffix that encrypt appends after the ciphertext and decrypt cuts off
     * the decoded bytes; the two only line up because every character genRandomKey can pick
     * encodes as one UTF-8 byte.
     */
    private static final int mMaxAddSecurityLen = 16;

    /**
     * Alphabet for genRandomKey; all characters are ASCII, so a suffix of N characters is exactly
     * N bytes in UTF-8.
     */
    private static final char[] mCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#$%^&*()_-=+<>,.:;|{}[]".toCharArray();

    /**
     * Converts by dividing by the display density; for example, with density 2.0, 300 px becomes
     * 150 dp, and dpToPx multiplies back.
     */
    public static float pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    public String readFileFromRawDirectory(Activity activity, int resourceId) {
        InputStream raw = activity.getResources().openRawResource(resourceId);
        ByteArrayOutputStream stream = null;
        try {
            // The buffer is sized from available() and filled with a single read, then copied into
            // the byte stream whose toString decodes it with the platform charset.
            int i = raw.available();
            byte[] b = new byte[i];
            raw.read(b);
            stream = new ByteArrayOutputStream();
            stream.write(b);

            stream.close();
            raw.close();
        } catch (IOException e) {
            ILog.e(TAG, String.format("readFileFromRawDirectory - Exception Raised: %s", e.toString()));
        }
        return stream.toString();
    }

    /**
     * Returns true only after the encrypted text is written and the stream closed; any exception,
     * including one from a missing storage permission, ends in false. With append set, each call
     * adds another Base64 block after the existing content.
     */
    public static boolean saveToExternalStorage(Activity activity, String filename, String data, boolean append) {
        ILog.d(TAG, "saveToExternalStorage: " + filename);
        String gamePackage = activity.getApplicationContext().getPackageName();

        FileOutputStream outputStream = null;
        try {
            File dir = new File(String.format("%s/%s", Environment.getExternalStorageDirectory(), gamePackage));
            // Creates the package-named folder first, so the FileOutputStream constructor does not
            // fail on a missing parent directory.
            dir.mkdirs();
            File file = new File(dir, filename);
            outputStream = new FileOutputStream(file, append);

            // encrypt yields Base64 text with line breaks, which is stored as UTF-8 bytes.
            outputStream.write(encrypt(data, mKey).getBytes("UTF-8"));

            outputStream.close();

            return true;
        } catch (Exception e) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    public static String loadFromExternalStorage(Activity activity, String filename) {
        String gamePackage = activity.getApplicationContext().getPackageName();
        FileInputStream inputStream = null;
        try {
            // read the data from the file...
            String path = String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), gamePackage);
            File file = new File(path, filename);
            inputStream = new FileInputStream(file);

            // Each pass reads at most 255 bytes, one less than the buffer, and appends that chunk
            // decoded with the platform charset until read returns -1 at end of file.
            byte[] buffer = new byte[256];
            int count = 0;
            String data = "";

            while ((count = inputStream.read(buffer, 0, (buffer.length - 1))) != -1) {
                data += new String(buffer, 0, count);
            }
            inputStream.close();

            // A file that cannot be decrypted gives null from decrypt, while a failure to open or
            // read the file is caught below and gives an empty result instead.
            return decrypt(data, mKey);
        } catch (Exception e) {
            ILog.e(TAG, String.format("loadFromExternalStorage - Exception Raised: %s", e.toString()));
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
        }

        return "";
    }

    /**
     * Key used by the external-storage pair; genCipher uses its UTF-8 bytes directly as the AES
     * key, so their byte length must be 16, 24 or 32.
     */
    private static final String mKey = "YOUR_AES_KEY_16B";

    /**
     * Generates a Cipher object from parameters passed in
     *
     * @param opmode The operational mode, i.e. encryption or decryption
     * @param key    The encryption key to be used
     * @return A Cipher object that is then used by the respective encryption or decryption method
     */
    private static Cipher genCipher(int opmode, String key) throws Exception {
        byte[] temp = new byte[16];
        IvParameterSpec ivSpec = new IvParameterSpec(temp);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string's UTF-8 bytes become the AES key, and the same IV is built on every call,
        // so decrypt can reverse encrypt when it is given the same key.
        cipher.init(opmode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), ivSpec);
        return cipher;
    }

    /**
     * Encrypts the string provided by the user
     *
     * @param data The string that will be encrypted
     * @param key  The encryption key to be used
     * @return The encrypted string
     */
    private static String encrypt(String data, String key) {
        try {
            byte[] clear = data.getBytes("UTF-8");

            Cipher cipher = genCipher(Cipher.ENCRYPT_MODE, key);

            // PKCS5 padding rounds the ciphertext up to the next multiple of 16 bytes; for
            // example, 20 bytes of text become 32, and 16 bytes become 32.
            byte[] encrypted = cipher.doFinal(clear);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(encrypted);
            // Appends mMaxAddSecurityLen random characters after the ciphertext; decrypt removes
            // them by count alone, so their content is never checked.
            output.write(genRandomKey().getBytes("UTF-8"));

            // DEFAULT inserts line breaks into the output, which decoding with DEFAULT in decrypt
            // accepts.
            return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            ILog.e(TAG, "Failed to encrypt string: " + e.toString());
        }

        return null;
    }

    /**
     * Decrypts the string provided by the user
     *
     * @param base64Data The base64 encoded string to decrypt
     * @param key        The encryption key to be used
     * @return The decrypted string
     */
    private static String decrypt(String base64Data, String key) {
        try {
            byte[] raw = base64Data.getBytes("UTF-8");
            byte[] encryptedData = Base64.decode(raw, Base64.DEFAULT);
            // Drops the trailing suffix bytes; for example, 48 decoded bytes leave the first 32
            // for the cipher. Input shorter than the suffix makes copyOfRange throw, which the
            // catch turns into null.
            byte[] encrypted = Arrays.copyOfRange(encryptedData, 0, (encryptedData.length - mMaxAddSecurityLen));

            Cipher cipher = genCipher(Cipher.DECRYPT_MODE, key);

            byte[] clear = cipher.doFinal(encrypted);

            return new String(clear, "UTF-8");
        } catch (Exception e) {
            ILog.e(TAG, "Failed to decrypt string: " + e.toString());
        }

        return null;
    }

    private static String genRandomKey() {
        // Seeded from the current time in milliseconds, so calls within the same millisecond
        // produce the same suffix.
        Random r = new Random(System.currentTimeMillis());
        StringBuilder key = new StringBuilder();
        int charsLen = mCharacters.length;
        for (int i = 0; i < mMaxAddSecurityLen; i++) {
            int idx = Math.abs(r.nextInt()) % charsLen;
            key.append(mCharacters[idx]);
        }

        return key.toString();
    }

    /**
     * Validates the HTTP response.
     *
     * @param activity   Current activity.
     * @param statusCode HTTP status code.
     * @param body       The HTTP response body.
     * @return String if unsuccessful, null if successful.
     */
    public static String validateResponse(Activity activity, int statusCode, byte[] body) {
        ILog.d(TAG, "validateResponse");

        // A negative status means no response arrived; both this and a null body map to the
        // localized connection-failed text, while any other status and body only get logged and
        // pass with null.
        if (statusCode < 0) {
            ILog.e(TAG, "Invalid HTTP status code: " + statusCode);
            return activity.getString(R.string.connection_failed);
        } else if (body == null) {
            ILog.e(TAG, "HTTP response content is empty");
            return activity.getString(R.string.connection_failed);
        }
        ILog.d(TAG, "Response body: " + new String(body));

        return null;
    }

    /**
     * Returns null on any IOException; decodeStream can also return null when the downloaded bytes
     * are not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        ILog.d(TAG, "getBitmapFromURL: " + src);
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            ILog.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it returns false at once;
     * on API 23 and up it also starts the system request, whose answer arrives later in the
     * activity's callback with requestCode.
     */
    public static boolean askingForStoragePermissions(Activity activity, int requestCode) {
        ILog.d(TAG, "askingForStoragePermissions");
        boolean result = isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
            return false;
        }
        return true;
    }

    public static boolean askingForPermissions(Activity activity, String[] permissions, int requestCode) {
        ILog.d(TAG, "askingForPermissions");

        ArrayList<String> missing = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(activity, permissions[i])) {
                missing.add(permissions[i]);
            }
        }
        // one request for all missing permissions; true only when all are granted already
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }

        return missing.isEmpty();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        int res = PermissionChecker.checkSelfPermission(context, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static void composeSmsMessage(Activity activity, String phone, String message) {
        ILog.d(TAG, "composeSmsMessage");
        // The smsto: URI addresses the recipient, and the sms_body extra pre-fills the text;
        // startActivity throws if no app handles the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }

    public static String getFileNameFromUrl(String url) {
        int start = url.lastIndexOf("/") + 1;
        int end = url.lastIndexOf(".");
        // a dot before the last slash (e.g. in the host) is not an extension
        if (end == -1 || end < start) {
            end = url.length();
        }

        return url.substring(start, end);
    }

    /**
     * getDir creates the app-private images directory if it is absent. The method returns that
     * directory's path, not the file's, and does so even when compressing fails.
     */
    public static String saveToInternalStorage(Activity activity, String filename, Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File file = new File(directory, filename);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            ILog.d(TAG, "saving image to: " + file.getAbsolutePath());
            // Writes the bitmap as PNG; the quality value 100 has no effect on the lossless
            // format.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            ILog.e(TAG, e.getLocalizedMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                ILog.e(TAG, e.getLocalizedMessage());
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * A missing file raises FileNotFoundException, an IOException, so it returns null rather than
     * throwing.
     */
    public static Bitmap loadImageFromStorage(Activity activity, String filename)
    {
        try {
            ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            File file = new File(directory, filename);
            ILog.d(TAG, "load image from: " + file.getAbsolutePath());
            FileInputStream input = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            ILog.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    public static String MD5(String plain){
        try {
            ILog.d(TAG, "MD5 Plain: " + plain);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            byte[] array = md5.digest(plain.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring keeps the last two,
                // preserving a leading zero; for example, byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e){
            ILog.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
