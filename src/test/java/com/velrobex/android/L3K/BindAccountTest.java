/*
 * Drives the account-binding screen for a guest made by play-now: binding a username and password,
 * binding a Facebook or Google sign-in, and the refused cases. Sign-in activities are answered
 * through Robolectric's shadow activity, and the test server's recorded requests show which fields
 * each bind sent. Each binding works once; a second try shows an already-bound popup and starts no
 * sign-in.
 */
package com.velrobex.android.L3K;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvitia.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BindAccountTest extends AppTestBase {
    /**
     * Stands for a Facebook sign-in result; as the expected bind form shows, id becomes ai, email
     * becomes e, and the first and last names are joined into n.
     */
    private static Intent facebookAnn() {
        return new Intent().putExtra("id", "fb1").putExtra("first_name", "Ann").putExtra("last_name", "Lee")
                .putExtra("email", "ann@x.io");
    }

    /** Taps the channel, checks the sign-in it starts and answers it with the given result. */
    private void signIn(String button, String action, int resultCode, Intent result) {
        click(button);
        // The click must have started an activity for result; checking its action makes sure the
        // right channel ran before its answer is delivered.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
    }

    private void submitBind(String username, String password, String email) {
        // Opens the username form first so the fields typed next exist; the same password goes
        // into both password fields so the match check passes, and the agreement box is ticked
        // directly.
        click("garvitia_bind_button");
        type("username_textfield", username);
        type("password_textfield", password);
        type("password_confirm_textfield", password);
        type("email_textfield", email);
        ((CheckBox) view("check_eula_button")).setChecked(true);
        click("submit_button");
    }

    @Test
    public void guestBindsGarvitiaLoginThatLaterSignsIn() {
        grantStorage();
        startApp();
        activity.bindAccount();
        // Before any login there is no user, so the bind screen is not expected to open.
        assertNull(view("garvitia_bind_button"));

        String guest = playNow();
        activity.bindAccount();
        submitBind("ann", "pw1", "ann@x.io");
        awaitPopup("Binding account successful!");
        Map<String, String> bind = server.last("bindGarvitia").form;
        // The bind carries the guest id as i, which ties the new username to the existing account.
        assertEquals(guest, bind.get("i"));
        assertEquals("ann pw1 ann@x.io", bind.get("u") + " " + bind.get("p") + " " + bind.get("e"));
        click("x_button");
        assertNull(view("garvitia_bind_button"));

        activity.logout();
        await("logged out", () -> lua().contains("sdk_logout []"));
        activity.login();
        await("login screen", () -> view("btn_login") != null);
        // After logout the login screen is expected to come up filled with the bound username and
        // password.
        assertEquals("ann", ((EditText) view("username_textfield")).getText().toString());
        assertEquals("pw1", ((EditText) view("password_textfield")).getText().toString());
        click("btn_login");
        // The last Lua call ends with the guest id, so the bound login signs in to the same
        // account, not a new one.
        await("signed in again", () -> lua().get(lua().size() - 1).endsWith("\"" + guest + "\"]"));
        assertEquals("ann", server.last("auth/login").form.get("u"));

        activity.bindAccount();
        click("garvitia_bind_button");
        awaitPopup(R.string.account_has_been_bound);
        // Binding a second time shows the already-bound popup and no form.
        assertNull(view("password_confirm_textfield"));
    }

    @Test
    public void facebookAndGoogleBindThroughSignInOnceEach() {
        grantStorage();
        startApp();
        String guest = playNow();
        activity.bindAccount();
        signIn("facebook_bind_button", "com.facebook.stub.LOGIN", Activity.RESULT_OK, facebookAnn());
        awaitPopup(R.string.account_binding_successful);
        // a=2 marks the Facebook bind here, and a=3 marks the Google one below.
        assertEquals("{a=2, i=" + guest + ", ai=fb1, e=ann@x.io, n=Ann Lee}", bindForm());
        click("x_button");
        assertNull(view("facebook_bind_button"));

        activity.bindAccount();
        click("facebook_bind_button");
        awaitPopup(R.string.account_has_been_bound_to_facebook);
        // A second Facebook bind stops at the popup and starts no sign-in activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click("x_button");

        signIn("google_bind_button", "com.google.android.gms.stub.SIGN_IN", Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("displayName", "Ann G").putExtra("email", "ann@g.io"));
        awaitPopup(R.string.account_binding_successful);
        assertEquals("{a=3, i=" + guest + ", ai=g1, e=ann@g.io, n=Ann G}", bindForm());
        click("x_button");

        activity.bindAccount();
        click("google_bind_button");
        awaitPopup(R.string.account_has_been_bound_to_google);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The user/bind fields that name the account and the signed-in user. */
    private String bindForm() {
        // Builds one fixed-order string so that a single assertEquals checks five fields; a
        // missing field shows up as null.
        Map<String, String> f = server.last("user/bind").form;
        return "{a=" + f.get("a") + ", i=" + f.get("i") + ", ai=" + f.get("ai") + ", e=" + f.get("e") + ", n=" + f.get("n") + "}";
    }

    @Test
    public void refusedOrCancelledBindShowsWhyAndKeepsScreen() {
        grantStorage();
        startApp();
        playNow();
        activity.bindAccount();
        // After server.reset() the bind is expected to be refused with a session-expired message,
        // and the form must stay open for another try.
        server.reset();
        submitBind("ann", "pw1", "ann@x.io");
        awaitPopup("Session has expired, please login again");
        click("x_button");
        assertNotNull(view("password_confirm_textfield"));

        click("x_button");
        signIn("facebook_bind_button", "com.facebook.stub.LOGIN", Activity.RESULT_OK, facebookAnn());
        awaitPopup("Session has expired, please login again");
        click("x_button");
        assertNotNull(view("facebook_bind_button"));

        // A cancelled Google sign-in shows connection failed and is not sent to the server.
        signIn("google_bind_button", "com.google.android.gms.stub.SIGN_IN", Activity.RESULT_CANCELED, null);
        awaitPopup(R.string.connection_failed);
        click("x_button");
        assertNotNull(view("google_bind_button"));
        // Only the Facebook attempt reaches user/bind: the username bind posts to its own path,
        // and the cancelled Google sign-in sends nothing.
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("user/bind")).count());
    }
}
