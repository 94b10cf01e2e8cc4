/*
 * Checks the push paths: FCM and GCM messages building notifications, a tap on one starting
 * AppMainActivity, which posts ads tracking, a token refresh storing the FCM token, and XGPush
 * register, unregister and local notifications. Services are built through Robolectric and called
 * directly, and notifications are read back from the shadow NotificationManager through their
 * extras. The ad id ia and image URL im go from message data into preferences and the tap intent,
 * and from there into the ads/tracking form.
 */
package com.velrobex.android.L3K;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.service.MyFirebaseInstanceIDService;
import com.garvitia.android.service.MyFirebaseMessagingService;
import com.garvitia.android.service.MyGcmListenerService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.velrobex.XGPush;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    /**
     * Application context used both to look up the notification service and to read preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the extra as a String, or null when it is absent.
     */
    private static String text(Notification n, String key) {
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    /**
     * Creates a fresh messaging service on each call and hands it a message whose body is Half
     * price.
     */
    private static void fcm(String title, Map<String, String> data) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", title, "Half price", data));
    }

    @Test
    public void fcmMessageNotifiesAndItsTapLogsTheOpenAndOpensTheUrl() {
        String image = server.baseUrl() + "icons/google.png";
        Map<String, String> data = new HashMap<>();
        data.put("im", image);
        data.put("ia", "ad7");
        data.put("url", "example.com/promo");
        fcm("Sale", data);

        // The message builds one notification with the given title and body, and stores its ia and
        // im as the last push.
        Notification n = notifications().getNotification(0);
        assertEquals("Sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("Half price", text(n, Notification.EXTRA_TEXT));
        assertEquals("ad7", SharedPreferencesManager.getLastPushAdsId(app));
        assertEquals(image, SharedPreferencesManager.getLastPushImageUrl(app));
        // The tap intent targets AppMainActivity; starting the activity with it must post ads
        // tracking and open the URL.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppMainActivity.class.getName(), tap.getComponent().getClassName());

        activity = Robolectric.buildActivity(AppMainActivity.class, tap).setup().get();
        await("ads tracking posted", () -> server.last("ads/tracking") != null);
        assertEquals("ad7", server.last("ads/tracking").form.get("ia"));
        assertEquals(image, server.last("ads/tracking").form.get("im"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/promo", browser.getDataString());
    }

    @Test
    public void titlesFallBackToAppNameAndGcmNeedsItsNotificationBundle() {
        // An empty title gives Security as the notification title.
        fcm("", new HashMap<>());
        assertEquals("Security", text(notifications().getNotification(0), Notification.EXTRA_TITLE));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        Bundle data = new Bundle();
        // The image points at port 1 on localhost, where no fetch can succeed, so the notification
        // must show without it.
        data.putString("im", "http://127.0.0.1:1/none.png");
        data.putString("ia", "ad9");
        MyGcmListenerService gcm = Robolectric.buildService(MyGcmListenerService.class).create().get();
        // Without a notification bundle, the GCM message shows nothing.
        gcm.onMessageReceived("sender", data);
        assertEquals(0, notifications().size());

        Bundle shown = new Bundle();
        shown.putString("body", "Come back");
        // The bundle holds only a body, so the title falls back the same way while ia and im reach
        // the tap intent.
        data.putBundle("notification", shown);
        gcm.onMessageReceived("sender", data);
        Notification n = notifications().getNotification(0);
        assertEquals("Security", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("ad9", tap.getStringExtra("ia"));
        assertEquals("http://127.0.0.1:1/none.png", tap.getStringExtra("im"));
        assertEquals("ad9", SharedPreferencesManager.getLastPushAdsId(app));
    }

    @Test
    public void fcmDataOnlyMessageShowsNothing() {
        // With a null title and body, a data-only message shows no notification.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", null, null, new HashMap<>()));
        assertEquals(0, notifications().size());
    }

    @Test
    public void plainStartLogsTheStoredPushIdsAndClearsThem() {
        // Ids stored by an earlier push are posted on a plain start and then cleared; since there
        // is no url, no view intent starts.
        SharedPreferencesManager.setLastPushAdsId(app, "ad3");
        SharedPreferencesManager.setLastPushImageUrl(app, "http://img/3.png");
        startApp();

        await("ads tracking posted", () -> server.last("ads/tracking") != null);
        assertEquals("ad3", server.last("ads/tracking").form.get("ia"));
        assertEquals("http://img/3.png", server.last("ads/tracking").form.get("im"));
        await("push ids cleared", () -> SharedPreferencesManager.getLastPushAdsId(app) == null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tokenRefreshStoresTheFcmToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The stored token must equal the one FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SharedPreferencesManager.getFCMToken(app));
    }

    @Test
    public void xgPushRegistersUnregistersAndPostsLocalNotifications() {
        startApp();
        XGPush.registerPush(7);
        // registerPush(7) sends Lua a line made of 7 and a JSON token object.
        await("token to Lua", () -> lua().stream().anyMatch(l -> l.matches("7 \\{\"token\":\"stub-xg-[0-9a-f-]+\"\\}")));
        XGPush.unregisterPush();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logs("Stub.XGPush").contains("unregisterPush"));
        assertTrue(XGPush.isSupport());

        // Date, hour and minute become the sub text, so 9 and 5 give 09:05; the empty title again
        // falls back to Security.
        XGPush.addLocalNotification("Energy full", "Play now", "20270101", 9, 5);
        XGPush.addLocalNotification("", "Daily gift", "20270102", 21, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Notifications are indexed by body text, so the checks don't depend on the order they
        // were posted.
        Map<String, Notification> byText = new HashMap<>();
        for (Notification n : notifications().getAllNotifications()) {
            byText.put(text(n, Notification.EXTRA_TEXT), n);
        }
        assertEquals("Energy full", text(byText.get("Play now"), Notification.EXTRA_TITLE));
        assertEquals("20270101 09:05", text(byText.get("Play now"), Notification.EXTRA_SUB_TEXT));
        Notification second = byText.get("Daily gift");
        assertEquals("Security", text(second, Notification.EXTRA_TITLE));
        assertEquals("20270102 21:00", text(second, Notification.EXTRA_SUB_TEXT));
    }
}
