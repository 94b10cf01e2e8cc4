/* Stand-in for the XG push manager: registration answers with this install's made-up push token
 * and local notifications are shown at once through NotificationManager; no network. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Only registerPush and addLocalNotification have effects: the first posts the process-wide token
 * to the callback on the main looper, the second posts a system notification; unregisterPush only
 * logs.
 */
public class XGPushManager {
    private static final String TAG = "Stub.XGPush";
    private static final String CHANNEL_ID = "xgpush_local";

    private static final String TOKEN = "stub-xg-" + UUID.randomUUID().toString();
    private static int sLastNotificationId = 0;

    /**
     * Posts callback.onSuccess(token, 0); the token stays the same for the whole process.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        Log.i(TAG, "registerPush token=" + TOKEN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(TOKEN, 0);
                }
            }
        });
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush");
    }

    /**
     * Shows the message now, with its due time as the sub text, and returns the notification id.
     */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        int id = ++sLastNotificationId;
        String when = message.getDate() + " " + message.getHour() + ":" + message.getMin();
        Log.i(TAG, "addLocalNotification id=" + id + " title=" + message.getTitle() + " content="
                + message.getContent() + " when=" + when + " type=" + message.getType()
                + " actionType=" + message.getAction_type());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        int smallIcon = context.getResources().getIdentifier("ic_notif_small", "drawable", context.getPackageName());
        if (smallIcon == 0) {
            smallIcon = android.R.drawable.ic_dialog_info;
        }
        builder.setSmallIcon(smallIcon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setSubText(when)
                .setAutoCancel(true);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The notification id doubles as the request code, so each notification keeps its own
            // PendingIntent rather than updating an earlier one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launchIntent, flags));
        } else {
            Log.w(TAG, "addLocalNotification id=" + id + ": no launch activity, no content intent");
        }

        manager.notify(id, builder.build());
        return id;
    }
}
