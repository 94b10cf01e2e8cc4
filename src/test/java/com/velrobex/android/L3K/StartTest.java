/*
 * Checks that starting the app sets TrackerApp.isInit, asks for the time report service, stores
 * the UI config preference and sends the game id as form field g of the config request.
 */
package com.velrobex.android.L3K;

import android.content.Intent;

import org.junit.Test;

import custom.ServiceTimeReport;
import custom.TrackerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void startSetsUpSdkFetchesConfigAndStartsTimeReport() {
        startApp();

        assertTrue(TrackerApp.isInit);
        // This only reads the recorded start request; the service itself is not created here.
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(ServiceTimeReport.class.getName(), service.getComponent().getClassName());
        await("UI config stored", () -> !custom.CfgIsdk.setget_preference_str("", activity, custom.CfgIsdk.get_id, "InitIndofunUIwrite32234").isEmpty());
        assertEquals("YOUR_GAME_ID", server.last("config").form.get("g"));
    }
}
