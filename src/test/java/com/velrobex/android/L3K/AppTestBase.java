/*
 * Before each test, resetPlatformAndSdk nulls the static mSingletonInstance field of eight SDK
 * classes by reflection and clears the tracker's static state, so the next access builds fresh
 * instances. The helpers drive the UI. They find views by resource id name in the decor view,
 * click and type, and pump the main looper with await until a condition holds. They also read what
 * the app logged, including Lua calls captured under the Stub.Lua tag. startAsGuest chains these
 * into a full play-now sign-in.
 */
package com.velrobex.android.L3K;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.util.GGUtils;
import com.garvitia.android.manager.util.GoogleWalletManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import custom.TrackerApp;
import platform.PlatformApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the platform stand-in server once per test sandbox (the SDK reads its URL once), resets
 * it and the SDK's singletons before each test, and drives the app the way a player does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server is started once and then reused and reset for later tests in the same
     * class loader.
     */
    protected static PlatformApiServer server;
    protected ActivityController<AppMainActivity> controller;
    protected AppMainActivity activity;

    @Before
    public void resetPlatformAndSdk() throws Exception {
        if (server == null) {
            server = PlatformApiServer.start(0, null);
            // The URL is set only on the first start, which is why the server object is kept and
            // reset rather than recreated.
            System.setProperty("platform.api.url", server.baseUrl());
        }
        // The reset runs before every test, including the first, so each test starts from the
        // server's initial state.
        server.reset();
        for (Class<?> c : new Class<?>[] {Garvitia.class, RequestFactory.class, SharedPreferencesManager.class,
                AccountManager.class, TopupManager.class, GoogleWalletManager.class, GGUtils.class, LogManager.class}) {
            // Each listed class must declare a static field with exactly this name; otherwise
            // getDeclaredField throws NoSuchFieldException and the test fails in setup.
            Field f = c.getDeclaredField("mSingletonInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        TrackerApp.isInit = false;
        TrackerApp.AppEventsLogger_ = null;
    }

    protected AppMainActivity startApp() {
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers arrive. */
    protected void await(String what, Callable<Boolean> condition) {
        // Polls for up to 10 seconds of real time, because answers arrive from other threads. Each
        // pass idles the main looper so posted callbacks run, checks the condition, then sleeps 10
        // ms.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The shown view with that id that was added last, i.e. the one on top. */
    protected View view(String idName) {
        // getIdentifier returns 0 for an unknown name, so an unknown name normally matches nothing
        // and the method returns null.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), id, found);
        // collect adds views in depth-first pre-order, so scanning from the end returns the last
        // shown match in that order.
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).isShown()) {
                return found.get(i);
            }
        }
        return null;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    protected void click(String idName) {
        View v = view(idName);
        if (v == null) {
            // fail throws, so performClick never runs on a null view.
            fail("no " + idName + " on screen");
        }
        v.performClick();
        // Idling after the click runs any work the click posted before the caller checks the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events; the field must be shown, otherwise view returns
     * null and the cast fails.
     */
    protected void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    /** The text of the popup on top, or null when none shows. */
    protected String popup() {
        View v = view("popup_text");
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected List<String> lua() {
        return logs("Stub.Lua");
    }

    /** Starts the app and signs in as a play-now guest; the guest's id. */
    protected String startAsGuest() {
        grantStorage();
        startApp();
        return playNow();
    }

    /** Signs in from the login screen as a play-now guest, declining the bind reminder; the guest's id. */
    protected String playNow() {
        // Counting the sdk_login_ok calls first lets the wait tell this sign-in's call apart from
        // earlier ones.
        final int before = logins().size();
        activity.login();
        await("login screen", () -> view("playnow_login_button") != null);
        click("playnow_login_button");
        await("bind reminder", () -> view("bind_later_button") != null);
        click("bind_later_button");
        await("sdk_login_ok", () -> logins().size() > before);
        String ok = logins().get(logins().size() - 1);
        // Takes the last argument from the logged call, between the last ," and the final two
        // characters, so the logged text must end with "]; for example, ...,"1001"] gives 1001.
        return ok.substring(ok.lastIndexOf(",\"") + 2, ok.length() - 2);
    }

    private List<String> logins() {
        List<String> logins = new ArrayList<String>();
        for (String call : lua()) {
            if (call.startsWith("sdk_login_ok")) {
                logins.add(call);
            }
        }
        return logins;
    }

    protected void awaitPopup(String text) {
        // The whole popup text must be equal, so a partial message never matches.
        await("popup " + text, () -> text.equals(popup()));
    }

    protected void awaitPopup(int id) {
        awaitPopup(activity.getString(id));
    }

    /** Whether the SDK's loading overlay (a shown spinner with no id) is up. */
    protected boolean loading() {
        return hasLoading(activity.getWindow().getDecorView());
    }

    private static boolean hasLoading(View v) {
        // The overlay is told apart from other spinners only by having no id and being shown.
        if (v instanceof ProgressBar && v.getId() == View.NO_ID && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasLoading(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
