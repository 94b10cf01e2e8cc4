/*
 * Stand-in for Android and for the Lua game: a host program that runs AppMainActivity under
 * Robolectric against the platform stand-in server on 127.0.0.1. It reads typed commands from
 * standard input, one a line, and after each prints what the screen shows and every Lua callback.
 * Commands (args are separated by spaces; "quoted text" and a trailing {json} are one arg):
 *   <method> [args]                 a game call on AppMainActivity, e.g. login, pay {...}
 *   SdkHelper.<m> | Utils.<m> | XGPush.<m> [args]   a game call on those classes
 *   type <id> <text>  click <id> [n-th child]  tap <id>  drag <id> <x> <y>  back   the user's touches
 *     (the screen is 320x470; the trash that a drag of main_action shows sits at 136 374)
 *   grant | deny                     answer the pending permission request
 *   result ok|cancel [key=value...]  answer the pending activity result (e.g. a sign-in)
 *   dialog yes|no  date <y> <m> <d>  answer the open dialog / date picker
 *   push fcm|gcm <title> <body> [key=value...]  token  referrer <text>  open-notification
 *   pause  resume  destroy  wait <ms>  server vendors <code...>  server config <key> <value>  quit
 */
package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitia.android.controller.ActionFrameLayout;
import com.garvitia.android.service.MyFirebaseInstanceIDService;
import com.garvitia.android.service.MyFirebaseMessagingService;
import com.garvitia.android.service.MyGcmListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.velrobex.android.L3K.AppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final Pattern ARG = Pattern.compile("\\{.*|\"[^\"]*\"|\\S+");
    private PlatformApiServer server;
    private ActivityController<AppMainActivity> controller;
    private Activity activity;
    private ShadowActivity.IntentForResult pendingResult;
    private ShadowActivity.PermissionsRequest shownPermission;
    private Dialog shownDialog;
    private String shownScreen = "";
    private int shownLogs, shownToasts;
    private final List<Notification> shownNotifications = new ArrayList<Notification>();
    private Notification lastNotification;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    @Test
    public void run() throws Exception {
        server = PlatformApiServer.start(Integer.getInteger("platform.port", 0), System.out);
        System.setProperty("platform.api.url", server.baseUrl());
        System.out.println("platform stand-in at " + server.baseUrl());
        controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        activity = controller.get();
        report();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(args(line.trim()));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            report();
        }
        server.stop();
    }

    private void command(List<String> a) throws Exception {
        String c = a.get(0);
        if (c.equals("type")) {
            ((EditText) view(a.get(1))).setText(a.size() > 2 ? a.get(2) : "");
        } else if (c.equals("click")) {
            View v = view(a.get(1));
            (a.size() > 2 ? ((ViewGroup) v).getChildAt(Integer.parseInt(a.get(2)) - 1) : v).performClick();
        } else if (c.equals("tap")) {
            touch(view(a.get(1)), 0, 0, false);
        } else if (c.equals("drag")) {
            touch(view(a.get(1)), Float.parseFloat(a.get(2)), Float.parseFloat(a.get(3)), true);
        } else if (c.equals("back")) {
            activity.onBackPressed();
        } else if (c.equals("grant") || c.equals("deny")) {
            String[] permissions = shownPermission.requestedPermissions;
            int[] results = new int[permissions.length];
            if (c.equals("grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            activity.onRequestPermissionsResult(shownPermission.requestCode, permissions, results);
        } else if (c.equals("result")) {
            Intent data = a.size() > 2 ? new Intent() : null;
            for (String pair : a.subList(2, a.size())) {
                data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            int code = a.get(1).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            shadowOf(activity).receiveResult(pendingResult.intent, code, data);
            pendingResult = null;
        } else if (c.equals("dialog")) {
            ((AlertDialog) shownDialog).getButton(a.get(1).equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (c.equals("date")) {
            ((DatePickerDialog) shownDialog).updateDate(Integer.parseInt(a.get(1)), Integer.parseInt(a.get(2)) - 1, Integer.parseInt(a.get(3)));
            ((DatePickerDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (c.equals("push")) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle bundle = new Bundle();
            for (String pair : a.subList(4, a.size())) {
                data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            if (a.get(1).equals("fcm")) {
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                        .onMessageReceived(new RemoteMessage("host", a.get(2), a.get(3), data));
            } else {
                Bundle notification = new Bundle();
                notification.putString("title", a.get(2));
                notification.putString("body", a.get(3));
                bundle.putBundle("notification", notification);
                Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("host", bundle);
            }
        } else if (c.equals("token")) {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        } else if (c.equals("referrer")) {
            activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(activity.getPackageName()).putExtra("referrer", a.get(1)));
        } else if (c.equals("open-notification")) {
            Intent intent = shadowOf(lastNotification.contentIntent).getSavedIntent();
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(AppMainActivity.class, intent).setup();
            activity = controller.get();
        } else if (c.equals("pause")) {
            controller.pause();
        } else if (c.equals("resume")) {
            controller.resume();
        } else if (c.equals("destroy")) {
            controller.pause().stop().destroy();
        } else if (c.equals("wait")) {
            settle(Long.parseLong(a.get(1)));
        } else if (c.equals("server")) {
            if (a.get(1).equals("vendors")) {
                server.setVendors(a.subList(2, a.size()).toArray(new String[0]));
            } else {
                server.setConfig(a.get(2), a.get(3));
            }
        } else {
            call(c, a.subList(1, a.size()));
        }
    }

    /** A game call: AppMainActivity's method, or Class.method on SdkHelper, Utils or XGPush. */
    private void call(String name, List<String> args) throws Exception {
        Class<?> owner = AppMainActivity.class;
        Object target = activity;
        if (name.contains(".")) {
            String cls = name.substring(0, name.indexOf('.'));
            owner = Class.forName(cls.equals("SdkHelper") ? "com.velrobex.sdk.SdkHelper" : "com.velrobex." + cls);
            name = name.substring(name.indexOf('.') + 1);
            target = null;
        }
        for (Method m : owner.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    String arg = args.get(i);
                    values[i] = type == int.class ? Integer.valueOf(arg) : type == long.class ? Long.valueOf(arg)
                            : type == Activity.class ? activity : arg;
                }
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(owner.getSimpleName() + "." + name + " with " + args.size() + " args");
    }

    /**
     * A finger down on the view, moved so the view ends at (x, y) when dragging, then up. A frame
     * passes between moves, as a finger's moves are spread over time.
     */
    private void touch(View v, float x, float y, boolean drag) {
        long t = SystemClock.uptimeMillis();
        float startX = v.getX() + 1, startY = v.getY() + 1;
        float dx = drag ? x - v.getX() : 0, dy = drag ? y - v.getY() : 0;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, startY, 0));
        for (int i = 1; drag && i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, startX + dx * i / 10, startY + dy * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, startX + dx, startY + dy, 0));
    }

    /** Lets the app's HTTP answers, animations and posted work arrive. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            startRequestedServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Android's part: a service the app starts is created once and started; one it stops is destroyed.
     * Stops go first, as an activity that ends stops it before the next one starts it again.
     */
    private void startRequestedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i = app.getNextStoppedService(); i != null; i = app.getNextStoppedService()) {
            ServiceController<? extends Service> running = services.remove(i.getComponent().getClassName());
            if (running != null) {
                running.destroy();
                System.out.println("service destroyed: " + i.getComponent().getClassName());
            }
        }
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            String name = i.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
                System.out.println("service created: " + name);
            }
            // Every start passes flags 0 and start id 1, unlike Android, which gives each new
            // start of a running service a higher start id.
            services.get(name).startCommand(0, 1);
        }
    }

    private void report() throws Exception {
        settle(600);
        String screen = describe();
        if (!screen.equals(shownScreen)) {
            System.out.println("screen: " + screen);
            shownScreen = screen;
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; shownLogs < logs.size(); shownLogs++) {
            ShadowLog.LogItem item = logs.get(shownLogs);
            if (item.tag.startsWith("Stub.")) {
                System.out.println((item.tag.equals("Stub.Lua") ? "lua: " : item.tag + ": ") + item.msg);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (shownToasts < toasts.size()) {
            shownToasts = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult(); r != null;
                r = shadowOf(activity).getNextStartedActivityForResult()) {
            System.out.println("activity started: " + r.intent + (r.intent.getExtras() != null ? " " + r.intent.getExtras() : "")
                    + (r.requestCode >= 0 ? " for result " + r.requestCode : ""));
            if (r.requestCode >= 0) {
                pendingResult = r;
            }
        }
        ShadowActivity.PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
        if (p != null && p != shownPermission) {
            System.out.println("permission request " + p.requestCode + ": " + java.util.Arrays.toString(p.requestedPermissions));
            shownPermission = p;
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d != shownDialog && d.isShowing()) {
            shownDialog = d;
            System.out.println("dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage() : d.getClass().getSimpleName()));
        }
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!shownNotifications.contains(n)) {
                shownNotifications.add(n);
                lastNotification = n;
                Bundle e = n.extras;
                Intent tap = n.contentIntent != null ? shadowOf(n.contentIntent).getSavedIntent() : null;
                System.out.println("notification: " + e.get(Notification.EXTRA_TITLE) + " / " + e.get(Notification.EXTRA_TEXT)
                        + (e.get(Notification.EXTRA_SUB_TEXT) != null ? " / " + e.get(Notification.EXTRA_SUB_TEXT) : "")
                        + (tap != null ? " -> " + tap + (tap.getExtras() != null ? " " + tap.getExtras() : "") : ""));
            }
        }
    }

    /** The SDK's layers over the game view, bottom to top: screens, popups, loading, floating button. */
    private String describe() {
        ViewGroup game = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < game.getChildCount(); i++) {
            View layer = game.getChildAt(i);
            if (!(layer instanceof ActionFrameLayout) || !layer.isShown()) {
                continue;
            }
            View fab = layer.findViewById(com.garvitia.android.R.id.main_action);
            if (fab != null) {
                if (fab.isShown() && fab.getX() >= 0) {
                    out.append(" [floating button at ").append((int) fab.getX()).append(',').append((int) fab.getY());
                    View bind = layer.findViewById(com.garvitia.android.R.id.action_bind);
                    out.append(bind.isShown() ? ", fanned out: bind profile event cs payment-history]" : "]");
                }
            } else {
                out.append(" [");
                texts(layer, out);
                out.append("]");
            }
        }
        return out.length() == 0 ? "game only" : out.toString().trim();
    }

    private void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() > 0 ? activity.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof ProgressBar && id == null) {
            out.append(" (loading)");
        } else if (v instanceof WebView) {
            out.append(" web view ").append(shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof EditText) {
            out.append(' ').append(id).append("='").append(((EditText) v).getText()).append('\'');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v instanceof android.widget.ImageButton && id == null) {
            out.append(" (image button)");
        } else if (v.getId() == com.garvitia.android.R.id.x_button || v.isClickable() && id != null && !id.startsWith("background")) {
            out.append(' ').append(id);
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The shown view with that id that was added last, i.e. the one on top. */
    private View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> found = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).isShown()) {
                return found.get(i);
            }
        }
        throw new IllegalArgumentException("no " + idName + " on screen");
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

    private static List<String> args(String line) {
        List<String> out = new ArrayList<String>();
        Matcher m = ARG.matcher(line);
        while (m.find()) {
            String s = m.group();
            out.add(s.startsWith("\"") ? s.substring(1, s.length() - 1) : s);
        }
        return out;
    }
}
