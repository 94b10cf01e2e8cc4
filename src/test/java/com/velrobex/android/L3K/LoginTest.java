/*
 * Exercises login() with its screens, and logout(), against the test server: username sign-in,
 * account creation, play-now guests, Facebook and Google sign-ins, forgotten password and the
 * storage-permission gate. Each flow starts from ready(), which waits for the first UI config to
 * be stored, opens the screen, and waits for the popups and Lua calls the SDK reports; the
 * server's recorded requests show what was sent. seed() creates the accounts a test needs straight
 * on the server, and logOut() waits for the server so that the next login starts without a
 * session.
 */
package com.velrobex.android.L3K;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.garvitia.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;

import custom.CfgIsdk;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import platform.PlatformApiServer;
import platform.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** login() and its screens, logout(). */
public class LoginTest extends AppTestBase {
    /**
     * The preference key under which the UI config is stored; ready() waits for it, and one test
     * rewrites it.
     */
    private static final String CONFIG_KEY = "InitIndofunUIwrite32234";

    @Test
    public void signInReportsLoginThenBannerAndFloatingButton() throws Exception {
        // The account is made on the server first, so the sign-in below finds it.
        String id = seed("ann", "pw1", "ann@x.io");
        grantStorage();
        ready();
        openLogin();
        type("username_textfield", "ann");
        type("password_textfield", "pw1");
        click("btn_login");

        String[] ok = awaitLogin(1);
        assertEquals(id, ok[1]);
        // The token must be 32 lowercase hex digits; ok[0] is also the failure message, so a
        // mismatch shows the token.
        assertTrue(ok[0], ok[0].matches("[0-9a-f]{32}"));
        assertEquals("pw1", server.last("auth/login").form.get("p"));
        // The if-sdk header is expected to end with the OS version name and code.
        assertTrue(server.last("auth/login").headers.get("if-sdk").endsWith(";osVersionName=VANILLA_ICE_CREAM;osVersionCode=35"));
        // The signed-in id is also stored in preferences under this key.
        assertEquals(id, CfgIsdk.setget_preference_str("", activity, CfgIsdk.get_id, "game_idCheck6675s2"));
        assertNull("login screen closed", view("btn_login"));
        assertTrue(shadowOf((WebView) view("web_view")).getLastLoadedUrl().endsWith("url/banners/YOUR_GAME_ID"));
        // This test sets no floating_y, so 200 comes from the test server's own config.
        assertEquals("floating button at the config's place", 200f, view("main_action").getY(), 0f);
    }

    @Test
    public void signInRefusesEmptyFieldsShowsServerErrorAndCloseLeaves() throws Exception {
        seed("ann", "pw1", "ann@x.io");
        readyWithoutBanner();
        openLogin();
        // An empty username is refused on the device, before the password is checked, and neither
        // refusal sends a request.
        click("btn_login");
        popupThenClose(activity.getString(R.string.username_must_be_filled));
        type("username_textfield", "ann");
        click("btn_login");
        popupThenClose(activity.getString(R.string.password_must_be_filled));
        assertNull("nothing sent", server.last("auth/login"));

        type("password_textfield", "wrong");
        click("btn_login");
        // A wrong password does reach the server, and the server's error text is shown as it is.
        popupThenClose("Username or password is incorrect");

        click("x_button");
        assertNull("login screen closed", view("btn_login"));
        // Closing the screen without a login reports nothing to Lua.
        assertTrue(luaCalls("sdk_login").isEmpty());
    }

    @Test
    public void storagePermissionIsAskedFirstAndScreenOpensOnceGranted() {
        ready();
        activity.login();
        // Without the storage permission, login() asks for it with request code 1101 instead of
        // opening the screen.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied answer leaves the screen closed; the same code with a grant opens the screen,
        // once the permission is really held.
        activity.onRequestPermissionsResult(1101, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull("no screen while denied", view("btn_login"));

        grantStorage();
        activity.onRequestPermissionsResult(1101, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(view("btn_login"));
    }

    @Test
    public void loginBeforeFirstConfigAnswerOpensScreenOnMainThread() {
        grantStorage();
        ready();
        // As if the first config answer had not arrived yet: login() fetches it and continues
        // from OkHttp's thread.
        CfgIsdk.setget_preference_str("", activity, CfgIsdk.set_id, CONFIG_KEY);
        // The screen does not open at once: login() fetches the config again and opens the screen
        // on the main thread when the answer comes.
        activity.login();
        assertNull(view("btn_login"));
        await("login screen after the config answer", () -> view("btn_login") != null);
        // One config request at start plus the one login() made.
        assertEquals(2, requests("config").size());
    }

    @Test
    public void createAccountChecksEachFieldThenRegistersAndSignsIn() throws Exception {
        String taken = seed("taken", "pw", "t@x.io");
        readyWithoutBanner();
        openLogin();
        click("garvitia_login_button");
        // Each row is {field to type or null, value, name of the expected error string}; the rows
        // run in order and each one fixes the previous error. For example, pw2 in the confirm
        // field trips the mismatch, then pw1 moves the check on to the email.
        String[][] steps = {
                {null, null, "username_must_be_filled"},
                {"username_textfield", "taken", "password_must_be_filled"},
                {"password_textfield", "pw1", "confirm_password_must_be_filled"},
                {"password_confirm_textfield", "pw2", "confirm_password_is_incorrect"},
                {"password_confirm_textfield", "pw1", "email_must_be_filled"},
                {"email_textfield", "new@x", "email_is_invalid"},
                {"email_textfield", "new@x.io", "eula_is_unchecked"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                type(step[0], step[1]);
            }
            click("submit_button");
            // The string name is resolved to its resource and then its text, so the popup must
            // match the app's own message.
            popupThenClose(activity.getString(activity.getResources().getIdentifier(step[2], "string", activity.getPackageName())));
        }
        // All these checks run on the device: the only auth request is the one seed() sent.
        assertEquals("only the seed registered", 1, requests("auth").size());

        // The agreement link opens the web view on the eula URL; closing it returns to the form.
        click("eula_button");
        assertTrue(shadowOf((WebView) view("web_view")).getLastLoadedUrl().endsWith("url/eula/YOUR_GAME_ID"));
        click("x_button");
        assertNull(view("web_view"));

        click("check_eula_button");
        click("submit_button");
        // The server refuses the taken username; only the username changes, and the other fields
        // are kept for the retry.
        popupThenClose("Username has already been taken");
        type("username_textfield", "newbie");
        click("submit_button");
        String[] ok = awaitLogin(1);
        Received auth = server.last("auth");
        assertEquals("newbie|pw1|new@x.io", auth.form.get("u") + "|" + auth.form.get("p") + "|" + auth.form.get("e"));
        // The new account gets its own id, not the seeded one.
        assertNotEquals(taken, ok[1]);
        assertNull(view("submit_button"));
        assertNull(view("btn_login"));
        assertEquals("the new account's floating button shows", 200f, view("main_action").getY(), 0f);
    }

    @Test
    public void playNowMakesGuestWarnsToBindAndSignsInSameGuestAgain() throws Exception {
        readyWithoutBanner();
        openLogin();
        click("playnow_login_button");
        String warning = activity.getString(R.string.account_insecure);
        // Play-now stops at the bind warning and reports no login until the warning is answered.
        await("bind warning", () -> warning.equals(popup()));
        assertTrue(luaCalls("sdk_login_ok").isEmpty());
        click("bind_later_button");
        String guest = awaitLogin(1)[1];
        // pn=1 marks the first auth request as a play-now guest registration.
        assertEquals("1", requests("auth").get(0).form.get("pn"));
        assertNull(view("btn_login"));
        assertNull("banner off in config", view("web_view"));

        logOut();
        openLogin();
        click("playnow_login_button");
        await("bind warning again", () -> warning.equals(popup()));
        // The second play-now reads the saved guest by its id instead of registering a new one.
        assertEquals(guest, server.last("user/read/playnow").form.get("i"));
        // Closing the warning with x completes the login, as the later button does.
        click("x_button");
        assertEquals("same guest", guest, awaitLogin(2)[1]);
        assertEquals("no second guest made", 1, requests("auth").size());

        logOut();
        openLogin();
        click("playnow_login_button");
        await("bind warning a third time", () -> warning.equals(popup()));
        // Bind now opens the bind screen, and no third login is reported at this point.
        click("bind_now_button");
        assertNotNull("bind screen", view("garvitia_bind_button"));
        assertEquals(2, luaCalls("sdk_login_ok").size());
    }

    @Test
    public void facebookAndGoogleSignInMakeOrFindAccountsAndReportFailures() throws Exception {
        readyWithoutBanner();
        openLogin();
        // A cancelled Facebook sign-in shows its own message, while an error extra or a cancelled
        // Google sign-in shows connection failed; none of them sends an auth request.
        social("facebook_login_button", 64206, Activity.RESULT_CANCELED, null);
        popupThenClose("Facebook login canceled");
        social("facebook_login_button", 64206, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        popupThenClose(activity.getString(R.string.connection_failed));
        social("google_login_button", 1002, Activity.RESULT_CANCELED, null);
        popupThenClose(activity.getString(R.string.connection_failed));
        assertTrue(luaCalls("sdk_login_ok").isEmpty());
        assertTrue(requests("auth").isEmpty());

        Intent ann = new Intent().putExtra("id", "fb1").putExtra("first_name", "Ann")
                .putExtra("last_name", "Lee").putExtra("email", "ann@x.io");
        social("facebook_login_button", 64206, Activity.RESULT_OK, ann);
        String fbAccount = awaitLogin(1)[1];
        Received fb = server.last("auth");
        // a=2 with ai, e and n taken from the Facebook extras, first and last name joined by a
        // space.
        assertEquals("2|fb1|ann@x.io|Ann Lee", fb.form.get("a") + "|" + fb.form.get("ai") + "|" + fb.form.get("e") + "|" + fb.form.get("n"));

        logOut();
        openLogin();
        social("facebook_login_button", 64206, Activity.RESULT_OK, ann);
        // Signing in again with the same Facebook id reaches the account made before.
        assertEquals("known Facebook id finds its account", fbAccount, awaitLogin(2)[1]);

        logOut();
        openLogin();
        social("google_login_button", 1002, Activity.RESULT_OK, new Intent().putExtra("id", "g1")
                .putExtra("displayName", "Bo Kim").putExtra("email", "bo@x.io"));
        assertNotEquals(fbAccount, awaitLogin(3)[1]);
        Received gg = server.last("auth");
        // Google's request uses a=3 and takes n from displayName.
        assertEquals("3|g1|bo@x.io|Bo Kim", gg.form.get("a") + "|" + gg.form.get("ai") + "|" + gg.form.get("e") + "|" + gg.form.get("n"));
    }

    @Test
    public void forgotPasswordChecksEmailAndReportsServerAnswer() throws Exception {
        seed("ann", "pw1", "ann@x.io");
        readyWithoutBanner();
        openLogin();
        click("btn_forgot_password");
        click("send_button");
        popupThenClose(activity.getString(R.string.email_must_be_filled));
        type("email_textfield", "ann@");
        click("send_button");
        popupThenClose(activity.getString(R.string.email_is_invalid));
        // Empty and malformed emails are refused before any request is sent.
        assertNull("nothing sent", server.last("user/forgot-password"));

        type("email_textfield", "bob@x.io");
        click("send_button");
        // The server refuses an unknown email with this text.
        popupThenClose("Email is not registered");
        type("email_textfield", "ann@x.io");
        click("send_button");
        popupThenClose(activity.getString(R.string.forgot_password_has_been_sent));
    }

    @Test
    public void logoutPostsSessionRemovesFloatingButtonAndTellsLua() throws Exception {
        String id = seed("ann", "pw1", "ann@x.io");
        readyWithoutBanner();
        openLogin();
        type("username_textfield", "ann");
        type("password_textfield", "pw1");
        click("btn_login");
        String token = awaitLogin(1)[0];
        assertEquals("floating button shown", 200f, view("main_action").getY(), 0f);

        activity.logout();
        await("sdk_logout", () -> lua().contains("sdk_logout []"));
        await("server logout", () -> server.last("auth/logout") != null);
        Received out = server.last("auth/logout");
        // The logout form carries the id and token from the login.
        assertEquals(id + "|" + token, out.form.get("i") + "|" + out.form.get("tk"));
        assertNull("floating button gone", view("main_action"));
        // Once, on the server's answer: a second logout, refused as no session is left, tells Lua nothing.
        logOut();
        // Each logout answer logs this line once, so two lines mean the refused second answer has
        // arrived before the Lua calls are counted.
        await("refused logout answered", () -> logs("Indo.AM").stream().filter(m -> m.equals("OnComplete - handleSimpleRequest")).count() == 2);
        assertEquals(1, luaCalls("sdk_logout").size());

        // The next login screen offers the last username and password.
        openLogin();
        assertEquals("ann", ((EditText) view("username_textfield")).getText().toString());
        assertEquals("pw1", ((EditText) view("password_textfield")).getText().toString());

        // Another user's sign-in without a password leaves none behind.
        social("google_login_button", 1002, Activity.RESULT_OK, new Intent().putExtra("id", "g1")
                .putExtra("displayName", "Bo Kim").putExtra("email", "bo@x.io"));
        awaitLogin(2);
        logOut();
        openLogin();
        assertEquals("", ((EditText) view("password_textfield")).getText().toString());
    }

    // ---- helpers ----

    /** Registers a Garvitia account straight on the server and returns its id. */
    private static String seed(String u, String p, String e) throws Exception {
        // a=1 sits beside a=2 and a=3, which the sign-in tests use for Facebook and Google; the
        // values go in unencoded, and the vr header hashes these exact bytes.
        String form = "a=1&u=" + u + "&p=" + p + "&e=" + e + "&s=" + PlatformApiServer.DEFAULT_SDK_KEY
                + "&g=" + PlatformApiServer.DEFAULT_GAME_ID;
        // Hex MD5 of the body. signum 1 keeps the BigInteger positive, and %032x keeps leading
        // zeros, so a digest that starts with byte 0x0a gives "0a…" rather than "a…".
        String vr = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(form.getBytes("UTF-8"))));
        Request req = new Request.Builder().url(server.baseUrl() + "v2.3/auth").header("vr", vr)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            // The new account's id is read from data.Id in the JSON answer.
            return new JSONObject(r.body().string()).getJSONObject("data").getString("Id");
        }
    }

    private void readyWithoutBanner() {
        // Turns the banner off in config, so no banner web view opens after login, as the play-now
        // test checks.
        server.setConfig("is_banner_show", "0");
        grantStorage();
        ready();
    }

    /** Starts the app and waits for the first UI config answer to be stored. */
    private void ready() {
        startApp();
        // Polls until the config stored under CONFIG_KEY is non-empty.
        await("UI config stored", () -> !CfgIsdk.setget_preference_str("", activity, CfgIsdk.get_id, CONFIG_KEY).isEmpty());
    }

    private void openLogin() {
        activity.login();
        await("login screen", () -> view("btn_login") != null);
    }

    private void popupThenClose(String text) {
        // Waits for this exact popup text, then closes the popup and checks that none is left.
        await("popup \"" + text + "\"", () -> text.equals(popup()));
        click("x_button");
        assertNull(popup());
    }

    /** Logs out and waits until the server has ended the session, so the next screen can't sign it in again. */
    private void logOut() {
        // Counts the logout requests first, so the wait needs a new one and an earlier logout
        // can't satisfy it.
        int before = requests("auth/logout").size();
        activity.logout();
        await("server logout", () -> requests("auth/logout").size() > before);
    }

    /** Taps a sign-in button and answers the sign-in activity it starts. */
    private void social(String button, int requestCode, int resultCode, Intent data) {
        click(button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks the request code the button used before it delivers the result; idling then runs
        // what the result posted.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<String> luaCalls(String prefix) {
        // Lua calls are recorded as the name followed by the arguments, so a prefix picks out one
        // function.
        return lua().stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    private List<Received> requests(String path) {
        return server.received().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** Waits for the n-th sdk_login_ok and returns its {token, id}. */
    private String[] awaitLogin(int n) throws Exception {
        // The trailing space keeps longer names from matching, and the exact count check below
        // fails if more logins were reported than expected.
        await("sdk_login_ok #" + n, () -> luaCalls("sdk_login_ok ").size() >= n);
        List<String> oks = luaCalls("sdk_login_ok ");
        assertEquals(n, oks.size());
        // The arguments after the name form a JSON array; for example, sdk_login_ok ["t","7"]
        // gives {"t", "7"}.
        JSONArray args = new JSONArray(oks.get(n - 1).substring("sdk_login_ok ".length()));
        return new String[] {args.getString(0), args.getString(1)};
    }
}
