/*
 * Runs the session time report service and reads what it posts to tracking/time, each post as a
 * form map. One test expects exactly one report before the activity and service end and one after,
 * then all loop threads gone. The other checks that a quick restart still lets the stopped
 * service's loops end. The after-hook ends any loop threads left over so they cannot post into a
 * later test.
 */
package com.velrobex.android.L3K;

import android.os.HandlerThread;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import custom.ServiceTimeReport;
import platform.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session time report service posts the lifecycle intervals until the activity ends. */
public class TimeReportTest extends AppTestBase {

    /**
     * Looks at every live thread in the JVM by name prefix, so it also finds loops left by an
     * earlier service instance.
     */
    private static List<HandlerThread> loops() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof HandlerThread && t.getName().startsWith("ServiceTimeReport"))
                .map(t -> (HandlerThread) t).collect(Collectors.toList());
    }

    private static List<Map<String, String>> reports() {
        return server.received().stream().filter(r -> r.path.equals("tracking/time"))
                .map(r -> r.form).collect(Collectors.toList());
    }

    @After
    public void endLoops() throws InterruptedException {
        // The interrupt wakes a loop that is sleeping rather than waiting on its queue; the join
        // is capped at five seconds per thread.
        for (HandlerThread t : loops()) {
            t.quit();
            t.interrupt();
            t.join(5000);
        }
    }

    @Test
    public void reportsIntervalsAndStopsAfterActivityDestroyed() throws InterruptedException {
        startApp();
        ServiceController<ServiceTimeReport> service = startService();

        await("first report", () -> reports().size() == 1);
        Map<String, String> first = reports().get(0);
        assertEquals("YOUR_SDK_KEY", first.get("s"));
        assertEquals("YOUR_GAME_ID", first.get("g"));
        assertEquals("", first.get("i"));
        assertEquals("0", first.get("first_install"));
        // Each lifecycle call resets the lists and then records its own interval [previous, now].
        assertTrue(first.get("r"), first.get("r").matches("\\d+,\\d+"));
        assertEquals("", first.get("d") + first.get("p") + first.get("c"));

        controller.pause().stop().destroy();
        service.destroy();

        // The stop comes while the sender sleeps, so one more report goes out, then both loops end.
        await("report after destroy", () -> reports().size() == 2);
        Map<String, String> last = reports().get(1);
        assertEquals("1", last.get("first_install"));
        assertTrue(last.get("d"), last.get("d").matches("\\d+,\\d+"));
        assertEquals("", last.get("r") + last.get("p") + last.get("c"));
        await("loop threads ended", () -> loops().isEmpty());
        assertEquals(2, reports().size());
    }

    @Test
    public void aStartAfterAStopEndsTheStoppedServicesLoops() {
        startApp();
        ServiceController<ServiceTimeReport> service = startService();
        // Taken before the stop so the await below watches these exact threads after the new ones
        // start.
        List<HandlerThread> stopped = loops();
        controller.pause().stop().destroy();
        service.destroy();

        // The new start clears the stop value that the old loops have not read yet.
        startApp();
        startService();
        await("stopped service's loops ended", () -> stopped.stream().noneMatch(Thread::isAlive));
        // Two loop threads per running service, as in the first test, so only the new service's
        // pair may remain.
        assertEquals(2, loops().size());
    }

    private ServiceController<ServiceTimeReport> startService() {
        return Robolectric.buildService(ServiceTimeReport.class, shadowOf(activity).getNextStartedService()).create();
    }
}
