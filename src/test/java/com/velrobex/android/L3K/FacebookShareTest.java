/*
 * Covers sharing an image file to the Facebook app, and the status popup. A share first needs the
 * storage permission; once it is held, a send intent goes to the Facebook package if the package
 * manager resolves an activity there, and otherwise a toast asks the user to install the app. The
 * tests use Robolectric's package manager to make that activity present.
 */
package com.velrobex.android.L3K;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.garvitia.android.Garvitia;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookShareTest extends AppTestBase {
    private static final String FACEBOOK = "com.facebook.katana";

    @Test
    public void shareSendsTheImageToFacebookOrAsksToInstallIt() throws Exception {
        grantStorage();
        startApp();
        String file = activity.getCacheDir() + "/shot.png";
        // No activity is registered for the Facebook package yet, so the share must end in the
        // install toast and start nothing.
        Garvitia.getInstance(activity).facebookShared(activity, file);
        assertEquals("Please install Facebook application to use this feature", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName composer = new ComponentName(FACEBOOK, FACEBOOK + ".Composer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(composer, filter);
        Garvitia.getInstance(activity).facebookShared(activity, file);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(FACEBOOK, share.getPackage());
        assertEquals("image/*", share.getType());
        // The stream extra is the file Uri of the given path.
        assertEquals(Uri.fromFile(new File(file)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutStoragePermissionAsksForItAndSharesOnTheGrant() {
        startApp();
        Garvitia.getInstance(activity).facebookShared(activity, activity.getCacheDir() + "/shot.png");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without the permission nothing is shared or toasted; the share waits on this request.
        assertEquals(1103, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(ShadowToast.getLatestToast());

        grantStorage();
        // 0 is PERMISSION_GRANTED; the grant resumes the pending share, which ends in the install
        // toast because no Facebook activity is registered, and it opens no login screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertEquals("Please install Facebook application to use this feature", ShadowToast.getTextOfLatestToast());
        assertNull(view("btn_login"));
    }

    @Test
    public void statusPopupShowsTheTextAndRunsTheListenerWhenClosed() {
        startApp();
        AtomicBoolean closed = new AtomicBoolean();
        Garvitia.getInstance(activity).showStatusPopup(activity, "Screenshot saved", () -> closed.set(true));
        assertEquals("Screenshot saved", popup());
        // The listener must not run when the popup is shown, only when it closes.
        assertFalse(closed.get());
        click("x_button");
        assertTrue(closed.get());
        assertNull(popup());
        // With the popup gone nothing of the SDK is open, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
