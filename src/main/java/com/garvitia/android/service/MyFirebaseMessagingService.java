/*
 * Turns each incoming FCM message that has a notification part into a system notification.
 * onMessageReceived filters out data-only messages and passes the title, the body and the data map
 * to sendNotification. sendNotification picks out the "im", "ia" and "url" values, downloads the
 * "im" image when present, and resolves the app's icon drawables by name. It then posts a
 * notification whose tap reopens the launch activity with those values as extras. The "ia" and
 * "im" values are also saved through SharedPreferencesManager, and the icon resource IDs are
 * refreshed in fields on every message.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

import java.util.Map;

/**
 * Shows each incoming FCM message that has a notification part as a notification that opens the
 * app's launch activity, carrying the "im", "ia" and "url" data values as extras.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Indo.MFMS";

    /**
     * Drawable names resolved at runtime with Resources.getIdentifier, using mIconFolderName as
     * the resource type.
     */
    private String mBigIconName = "ic_notif_big";
    private String mSmallIconName = "ic_notif_small";
    private String mIconFolderName = "drawable";
    /**
     * Passed to getNotificationTone as its file name argument.
     */
    private String mNotificationToneName = "tone";
    /**
     * Set by sendNotification on each message; getIdentifier yields 0 when no drawable with that
     * name exists.
     */
    private int mSmallIconDrawableResId;
    private int mBigIconDrawableResId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");
        ILog.d(TAG, "onMessageReceived");
        ILog.d(TAG, "From: " + remoteMessage.getFrom());

        // A data-only message has no notification part; it is dropped and nothing is shown.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String msg, Map<String, String> data) {
        ILog.d(TAG, "Notification Message Body: " + msg);
        ILog.d(TAG, "Notification Message Title: " + title);

        Context context = getApplicationContext();
        PackageManager packageManager = getPackageManager();

        // A missing or empty title falls back to the app name, so the notification always shows a
        // title.
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.app_name);
        }

        String imgUrl = null;
        String adsId = null;
        String url = null;

        // Keys are matched case-insensitively, so "IM" or "Url" also count; if two keys differ
        // only in case, whichever the map yields last wins.
        for (String key : data.keySet()) {
            ILog.d(TAG, "key=" + key + ", value=" + data.get(key));
            if (key.equalsIgnoreCase("im")) {
                imgUrl = data.get(key);
            } else if (key.equalsIgnoreCase("ia")) {
                adsId = data.get(key);
            } else if (key.equalsIgnoreCase("url")) {
                url = data.get(key);
            }
        }

        Bitmap bitmap = null;
        // An absent or empty "im" leaves bitmap null, and the notification keeps the plain style.
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // Dibutuhkan untuk image from server
            bitmap = Util.getBitmapFromURL(imgUrl);
        }

        // Check custom resource
        String pname = getPackageName();
        Resources resources = null;

        // If the app's own resources cannot be loaded, the error is logged and no notification is
        // shown for this message.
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

        // CLEAR_TOP removes any activities above the launch activity in its task when the
        // notification is tapped.
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName())
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Values that were absent are put as null extras, so the keys are present in the intent
        // even when the message lacked them.
        intent.putExtra("im", imgUrl);
        intent.putExtra("ia", adsId);
        intent.putExtra("url", url);

        // Store to shared preference
        SharedPreferencesManager.setLastPushAdsId(context, adsId);
        SharedPreferencesManager.setLastPushImageUrl(context, imgUrl);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message and
        // replaces its extras. As a result, an older notification still on screen opens with the
        // newest message's values.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(mSmallIconDrawableResId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), mBigIconDrawableResId))
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // When the image was downloaded, the expanded view shows it, with the body repeated as
        // summary text.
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

        // The fixed ID 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * On API 11 and up, this looks up the system default notification sound URI and logs it; any
     * exception during the lookup is caught and logged.
     */
    private Uri getNotificationTone(String fileName) {
        Uri toneUri = null;

        // Sound tone need API level 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ILog.d(TAG, "toneUri=" + toneUri);
            } catch (Exception ex) {
                ILog.e(TAG, "Tone not found");
            }
        }

        // The default tone is only logged, no custom tone is applied
        return null;
    }
}
