/*
 * Builds a system notification from each GCM message whose data bundle holds a nested
 * "notification" bundle. onMessageReceived reads "title" and "body" from that nested bundle and
 * passes them, with the full data bundle, to sendNotification. sendNotification takes the "im" and
 * "ia" values, downloads the image, resolves icons by name, saves both values through
 * SharedPreferencesManager and posts the notification. Unlike the FCM service, it carries no "url"
 * extra, and it attaches a tone URI built from the app's raw resources.
 */
package com.garvitia.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "Indo.MGcmLS";

    /**
     * Drawable names resolved at runtime with Resources.getIdentifier, using mIconFolderName as
     * the resource type.
     */
    private String mBigIconName = "ic_notif_big";
    private String mSmallIconName = "ic_notif_small";
    private String mIconFolderName = "drawable";
    /**
     * Raw resource name used by getNotificationTone to build the sound URI.
     */
    private String mNotificationToneName = "tone";
    /**
     * Set by sendNotification on each message; getIdentifier yields 0 when no drawable with that
     * name exists.
     */
    private int mSmallIconDrawableResId;
    private int mBigIconDrawableResId;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        ILog.d(TAG, "onMessageReceived() from " + from);

        // Messages without a nested "notification" bundle are ignored; "body" and "title" may each
        // still be null.
        Bundle dataNotification = data.getBundle("notification");
        if (dataNotification != null) {
            String body = dataNotification.getString("body");
            String title = dataNotification.getString("title");
            sendNotification(title, body, data);
        }
    }

    /**
     * Create and show a simple notification containing the received message.
     */
    private void sendNotification(String title, String msg, Bundle data) {
        ILog.d(TAG, "Notification Message Body: " + msg);
        ILog.d(TAG, "Notification Message Title: " + title);

        Context context = getApplicationContext();
        PackageManager packageManager = getPackageManager();

        // A missing or empty title falls back to the app name.
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.app_name);
        }

        String imgUrl = null;
        String adsId = null;

        // Keys are matched case-insensitively; the whole data bundle, including the nested
        // "notification" entry, is walked, but only "im" and "ia" are kept.
        for (String key : data.keySet()) {
            ILog.d(TAG, "key=" + key + ", value=" + data.get(key));
            if (key.equalsIgnoreCase("im")) {
                // Bundle.getString returns null when the value under this key is not a String.
                imgUrl = data.getString(key);
                ILog.d(TAG, "imgUrl="+imgUrl);
            } else if (key.equalsIgnoreCase("ia")) {
                adsId = data.getString(key);
                ILog.d(TAG, "adsId="+adsId);
            }
        }

        Bitmap bitmap = null;
        // An absent or empty "im" leaves bitmap null, and the plain style is used.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // Dibutuhkan untuk image from server
            bitmap = Util.getBitmapFromURL(imgUrl);
        }

        // Check custom resource
        String pname = getPackageName();
        Resources resources = null;

        // If the app's resources cannot be loaded, the error is logged and nothing is shown.
        try {
            resources = packageManager.getResourcesForApplication(pname);
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
            return;
        }

        if (resources != null) {
            mSmallIconDrawableResId = resources.getIdentifier(mSmallIconName, mIconFolderName, pname);
            mBigIconDrawableResId = resources.getIdentifier(mBigIconName, mIconFolderName, pname);
        }

        // CLEAR_TOP removes any activities above the launch activity in its task on tap.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName())
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Missing values are stored as null extras, so the keys are always present in the intent.
        intent.putExtra("im", imgUrl);
        intent.putExtra("ia", adsId);

        // Store to shared preference
        SharedPreferencesManager.setLastPushAdsId(context, adsId);
        SharedPreferencesManager.setLastPushImageUrl(context, imgUrl);

        // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across messages and
        // overwrites its extras with the latest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(mSmallIconDrawableResId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), mBigIconDrawableResId))
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(msg);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        Uri toneUri = getNotificationTone(mNotificationToneName);

        // Set notification tone if toneUri not null
        if (toneUri != null) {
            notificationBuilder.setSound(toneUri);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each message replaces the previously shown notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private Uri getNotificationTone(String fileName) {
        Uri toneUri = null;

        // Sound tone need API level 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                toneUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + fileName);
                Log.d(TAG, "toneUri="+toneUri);
            } catch (Exception ex) {
                Log.e(TAG, "Tone not found");
            }
        }

        return toneUri;
    }
}
