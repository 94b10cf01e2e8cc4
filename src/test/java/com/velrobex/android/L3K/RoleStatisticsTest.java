/*
 * Checks role statistics. CreateRoleStatistics tracks a Kochava CreateRole event and posts the
 * character, and LevelUpStatistics posts the character only. SdkHelper sends Adjust events, and
 * Garvitia's tracking calls refuse to send before the tracker is set up. Results are read from the
 * Kochava and Adjust log tags and from recorded user/in-game-character requests.
 */
package com.velrobex.android.L3K;

import android.app.Activity;
import android.os.Bundle;

import com.garvitia.android.Garvitia;
import com.velrobex.sdk.SdkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import custom.TrackerOption;
import platform.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Role statistics and Adjust events; the tracker's guard before it is set up. */
public class RoleStatisticsTest extends AppTestBase {
    /**
     * serverIDStr, level and id are JSON numbers here, yet the form carries them as strings.
     */
    private static final String ROLE =
            "{\"gameRoleName\":\"Ann\",\"serverIDStr\":7,\"serverName\":\"S7\",\"gameRoleLevelStr\":3,\"gameRoleID\":42}";

    private List<String> kochavaEvents() {
        return logs("Stub.Kochava").stream().filter(m -> m.startsWith("sendEvent")).collect(Collectors.toList());
    }

    private List<Received> characters() {
        return server.received().stream().filter(r -> r.path.equals("user/in-game-character")).collect(Collectors.toList());
    }

    /**
     * Expected character form; i is sent empty because these tests start without signing in.
     */
    private static Map<String, String> character(String level) {
        Map<String, String> m = new HashMap<>();
        m.put("g", "YOUR_GAME_ID");
        m.put("s", "YOUR_SDK_KEY");
        m.put("i", "");
        m.put("si", "7");
        m.put("sn", "S7");
        m.put("ig", "Ann");
        m.put("lv", level);
        m.put("ci", "42");
        return m;
    }

    @Test
    public void createRoleTracksEventAndPostsCharacter() {
        startApp();

        activity.CreateRoleStatistics(ROLE);

        assertEquals(Collections.singletonList("sendEvent CreateRole {RoleName=Ann}"), kochavaEvents());
        await("character posted", () -> !characters().isEmpty());
        assertEquals(character("3"), new HashMap<>(characters().get(0).form));
        // CreateRole goes only to Kochava; nothing is posted to tracking/event.
        assertNull(server.last("tracking/event"));
    }

    @Test
    public void levelUpPostsCharacterOnlyAndBadRoleJsonIsIgnored() {
        startApp();

        // Bad JSON and a role without gameRoleName send no event, and a level-up that lacks the
        // later keys posts no character.
        activity.CreateRoleStatistics("not json");
        activity.CreateRoleStatistics("{\"serverIDStr\":7}");
        activity.LevelUpStatistics("{\"gameRoleName\":\"Ann\",\"serverIDStr\":7}");
        // CreateRole is tracked before the later keys are read, so it still goes out without them.
        activity.CreateRoleStatistics("{\"gameRoleName\":\"Bob\"}");
        assertEquals(Collections.singletonList("sendEvent CreateRole {RoleName=Bob}"), kochavaEvents());

        // A level given as the string "4" is posted just like the numeric 3.
        activity.LevelUpStatistics(ROLE.replace("\"gameRoleLevelStr\":3", "\"gameRoleLevelStr\":\"4\""));

        await("character posted", () -> !characters().isEmpty());
        assertEquals(1, characters().size());
        assertEquals(character("4"), new HashMap<>(characters().get(0).form));
        assertEquals(1, kochavaEvents().size());
    }

    @Test
    public void adjustEventWithAndWithoutRevenue() {
        startApp();

        // An empty revenue drops both revenue and currency from the logged event.
        SdkHelper.adjustTrackEvent("tok1", "4.99", "USD");
        SdkHelper.adjustTrackEvent("tok2", "", "USD");

        assertEquals(Arrays.asList("trackEvent token=tok1 revenue=4.99 currency=USD", "trackEvent token=tok2"),
                logs("Stub.Adjust"));
    }

    @Test
    public void trackingBeforeTrackerSetUpShowsToastAndSendsNothing() {
        // A plain Activity with no tracker set up: each call shows a toast, two in all, and sends
        // nothing.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        TrackerOption event = TrackerOption.init();
        event.trackingEventKochava("CreateRole", new Bundle());
        TrackerOption purchase = TrackerOption.init();
        purchase.trackingPurchaseKochava("Purchase", "Gems", "USD", 4.99);

        Garvitia.trackingEvent(plain, event);
        Garvitia.trackingPurchase(plain, purchase);

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("TrackerApp Not Initialize", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), kochavaEvents());
    }
}
