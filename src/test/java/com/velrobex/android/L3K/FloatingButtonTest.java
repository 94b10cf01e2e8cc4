/*
 * Tests the floating action button shown after login: its place taken from config, the fan of
 * action views that a tap opens and folds, the snap to a side wall after a drag, hiding it by a
 * drop on the trash, and that a later login adds no second button. Touches are raw MotionEvents
 * dispatched to the button, followed by idling the main looper so that posted work and animations
 * run. The static helpers are also used by other tests, such as the back key test.
 */
package com.velrobex.android.L3K;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating action button. */
public class FloatingButtonTest extends AppTestBase {
    /**
     * The view names fanShown checks; action_nimo is opened by id in a test but is not part of
     * this check.
     */
    static final String[] FAN = {"action_bind", "action_profile", "action_event", "action_cs", "action_paymenth"};

    static void touch(View v, int action, float rawX, float rawY) {
        // Down time and event time are both now, so each event stands alone; the coordinates
        // become the event's x and y, and recycle returns the event to the pool after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void tap(View fab) {
        // Down and up at the button's own position with no move between them, which the button
        // takes as a tap; idling then runs what the tap posted.
        touch(fab, MotionEvent.ACTION_DOWN, fab.getX(), fab.getY());
        touch(fab, MotionEvent.ACTION_UP, fab.getX(), fab.getY());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean fanShown(AppTestBase t, boolean shown) {
        for (String a : FAN) {
            // Returns true only when every fan view's presence equals shown, so a half-folded fan
            // counts as neither shown nor folded.
            if ((t.view(a) != null) != shown) {
                return false;
            }
        }
        return true;
    }

    /** Views anywhere in the window that match, shown or not. */
    static List<View> find(AppTestBase t, Predicate<View> match) {
        List<View> found = new ArrayList<View>();
        List<View> todo = new ArrayList<View>();
        // Breadth-first from the decor view: remove(0) takes the oldest entry, and only ViewGroups
        // add children, so a matching view is found even when it is hidden.
        todo.add(t.activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (match.test(v)) {
                found.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }

    /** Drags the button from where it is to (x, y) and lets go there. */
    void drag(View fab, float x, float y) {
        // One move from the current position straight to the target, then release there.
        touch(fab, MotionEvent.ACTION_DOWN, fab.getX(), fab.getY());
        touch(fab, MotionEvent.ACTION_MOVE, x, y);
        touch(fab, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void showsAfterLoginAtTheConfigPositionAndATapFansOutTheActions() {
        server.setConfig("floating_x", "40");
        server.setConfig("floating_y", "120");
        startAsGuest();
        View fab = view("main_action");
        // x and y come straight from floating_x and floating_y in the config.
        assertEquals(40f, fab.getX(), 0f);
        assertEquals(120f, fab.getY(), 0f);
        assertNull(view("action_bind"));

        tap(fab);
        assertTrue(fanShown(this, true));
        tap(fab);
        await("fan folded", () -> fanShown(this, false));
    }

    @Test
    public void releasedAfterADragItSnapsToTheNearestSideWall() {
        startAsGuest();
        View fab = view("main_action");
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Just right of the middle (for example, width 1080 drops at 570), so the right wall is
        // nearer and x becomes width minus the button's width; y stays where it was released.
        drag(fab, width / 2 + 30, 150);
        await("snapped to the right wall", () -> Math.round(fab.getX()) == width - fab.getWidth());
        assertEquals(150f, fab.getY(), 0f);
        drag(fab, width / 2 - 30, 100);
        await("snapped to the left wall", () -> Math.round(fab.getX()) == 0);
        assertEquals(100f, fab.getY(), 0f);
    }

    @Test
    public void eachActionOpensItsScreen() {
        startAsGuest();
        tap(view("main_action"));
        click("action_event");
        assertEquals(WebPageTest.pageUrl("event"), WebPageTest.page(this).getLastLoadedUrl());
        click("action_cs");
        assertEquals(WebPageTest.pageUrl("cs"), WebPageTest.page(this).getLastLoadedUrl());
        click("action_paymenth");
        assertEquals(WebPageTest.pageUrl("history/payments"), WebPageTest.page(this).getLastLoadedUrl());
        int tv = activity.getResources().getIdentifier("action_nimo", "id", activity.getPackageName());
        activity.findViewById(tv).performClick();
        assertEquals(WebPageTest.pageUrl("tv"), WebPageTest.page(this).getLastLoadedUrl());
        click("action_bind");
        assertNotNull(view("garvitia_bind_button"));
        click("action_profile");
        assertNotNull(view("profile_body"));
    }

    @Test
    public void droppedOnTheTrashItHides() {
        startAsGuest();
        View fab = view("main_action");
        // Looked up before the drag starts; find also sees views that are not shown yet.
        View trash = find(this, v -> "Trash".equals(v.getContentDescription())).get(0);
        touch(fab, MotionEvent.ACTION_DOWN, fab.getX(), fab.getY());
        touch(fab, MotionEvent.ACTION_MOVE, 100, 100);
        // The first move shows the trash; it gets its place at the next layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After that layout, the trash's left and top give a point on it to drop at.
        float x = trash.getLeft(), y = trash.getTop();
        touch(fab, MotionEvent.ACTION_MOVE, x, y);
        touch(fab, MotionEvent.ACTION_UP, x, y);
        // Lets the fade-out animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(view("main_action"));
    }

    @Test
    public void aNewLoginShowsOneButtonNotTwo() {
        startAsGuest();
        activity.login();
        // The second login stops at the bind reminder, and its later button completes the login.
        await("signed in again", () -> view("bind_later_button") != null);
        click("bind_later_button");
        await("second sdk_login_ok", () -> lua().size() == 2);
        int id = activity.getResources().getIdentifier("main_action", "id", activity.getPackageName());
        // find also counts hidden views, so a button left over from the first login would make
        // this 2.
        assertEquals(1, find(this, v -> v.getId() == id).size());
        assertNotNull(view("main_action"));
    }
}
