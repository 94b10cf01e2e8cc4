/*
 * Checks the install-referrer receiver. On the vending INSTALL_REFERRER action it stores the
 * referrer and posts it with the device ids to the tracking endpoint, and a later registration
 * sends the stored value as tracker. Other actions are ignored, and a broadcast without a referrer
 * still posts, only without a tracker field. Broadcasts go through the Robolectric application,
 * and the main looper is idled so the receiver has run before the asserts.
 */
package com.velrobex.android.L3K;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.garvitia.android.service.MyTrackerCampaignListenerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import custom.CfgIsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer broadcast, and the registration that hands the referrer on. */
public class InstallReferrerTest extends AppTestBase {
    private static final String REFERRER = "utm_source=ads&utm_campaign=c1";

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String referrer) {
        // The unrelated extra is always present, so only the referrer extra may be read; a null
        // referrer leaves that extra out entirely.
        Intent intent = new Intent(action).putExtra("other", "x");
        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String storedReferrer() {
        // Reads the stored referrer back with the same preference helper and key.
        return CfgIsdk.setget_preference_str("", app, CfgIsdk.get_id, "tracker_referrer_x2112");
    }

    @Test
    public void referrerIsStoredPostedAndSentWithRegistration() {
        // The device ids are set before the broadcast so the tracking post can carry them;
        // READ_PHONE_STATE is granted for the telephony id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("tel1");

        broadcast("com.android.vending.INSTALL_REFERRER", REFERRER);

        assertEquals(REFERRER, storedReferrer());
        await("campaign post", () -> server.last("tracking") != null);
        Map<String, String> expected = new HashMap<>();
        expected.put("g", "YOUR_GAME_ID");
        expected.put("tracker", REFERRER);
        expected.put("device_id_android", "and1");
        expected.put("device_id_telephony", "tel1");
        // Whole-map equality: the post must hold exactly these four fields and no others.
        assertEquals(expected, server.last("tracking").form);

        grantStorage();
        startApp();
        activity.login();
        await("login screen", () -> view("garvitia_login_button") != null);
        click("garvitia_login_button");
        type("username_textfield", "ann1");
        type("password_textfield", "secret1");
        type("password_confirm_textfield", "secret1");
        type("email_textfield", "ann@x.io");
        ((CheckBox) view("check_eula_button")).setChecked(true);
        click("submit_button");
        await("registration", () -> server.last("auth") != null);
        assertEquals("ann1", server.last("auth").form.get("u"));
        // The referrer stored by the earlier broadcast travels with the registration as tracker.
        assertEquals(REFERRER, server.last("auth").form.get("tracker"));
    }

    @Test
    public void otherActionIsIgnoredAndMissingReferrerPostsNoTracker() {
        // Sent to the receiver by name, which passes the manifest's action filter.
        new MyTrackerCampaignListenerService().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", REFERRER));
        // The other action must store nothing.
        assertEquals("", storedReferrer());

        broadcast("com.android.vending.INSTALL_REFERRER", null);

        await("campaign post", () -> server.last("tracking") != null);
        assertEquals("YOUR_GAME_ID", server.last("tracking").form.get("g"));
        assertNull(server.last("tracking").form.get("tracker"));
        // Exactly one request in total: the ignored action posted nothing, so only the broadcast
        // without a referrer did.
        assertEquals(1, server.received().size());
    }
}
