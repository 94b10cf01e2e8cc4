/*
 * Checks the order in which the activity's back key is used up: an open web page first, then the
 * unfolded action fan or a popup, and only with nothing left does the activity finish. While
 * loading, back is swallowed, and on the bind reminder back acts like its later button.
 */
package com.velrobex.android.L3K;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The back key goes to the SDK's popup, screen and fan before the game. */
public class BackKeyTest extends AppTestBase {

    @Test
    public void backClosesTheScreenThenFoldsTheFanThenReachesTheGame() {
        startAsGuest();
        assertNotNull(WebPageTest.page(this));
        // Back with a page open closes only that page, and the activity keeps running for the
        // steps below.
        activity.onBackPressed();
        assertNull(WebPageTest.page(this));

        FloatingButtonTest.tap(view("main_action"));
        // The tap before this unfolded the fan, so this back only folds it.
        activity.onBackPressed();
        await("fan folded", () -> FloatingButtonTest.fanShown(this, false));
        assertFalse(activity.isFinishing());

        // Nothing of the SDK is open now, so back reaches the game and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whileLoadingBackIsSwallowedAndAPopupClosesFirst() {
        grantStorage();
        startApp();
        activity.login();
        await("login screen", () -> view("btn_login") != null);
        click("btn_login");
        // Clicking with empty fields raises a popup; back must close the popup and leave the login
        // screen open.
        assertNotNull(popup());
        activity.onBackPressed();
        assertNull(popup());
        assertNotNull(view("btn_login"));

        type("username_textfield", "ann");
        type("password_textfield", "secret");
        view("btn_login").performClick();
        assertTrue(loading());
        // While the loader shows, back neither hides it nor closes the screen.
        activity.onBackPressed();
        assertTrue(loading());
        assertNotNull(view("btn_login"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheBindReminderClosesItAndCompletesTheLoginAsLaterDoes() {
        grantStorage();
        startApp();
        activity.login();
        await("login screen", () -> view("playnow_login_button") != null);
        click("playnow_login_button");
        await("bind reminder", () -> view("bind_later_button") != null);
        activity.onBackPressed();
        assertNull(view("bind_later_button"));
        // Closing the reminder with back must still report the login to Lua, as the later button
        // does.
        await("sdk_login_ok", () -> lua().stream().anyMatch(call -> call.startsWith("sdk_login_ok")));
        assertNull(view("playnow_login_button"));
        assertFalse(activity.isFinishing());
    }
}
