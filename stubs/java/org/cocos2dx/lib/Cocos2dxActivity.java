/* Stand-in for the Cocos2d-x game activity: a plain FrameLayout stands for the GL view and
 * "GL thread" work runs on the main looper; no native engine. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Stub.Cocos2dx";

    private static Context sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Log.i(TAG, "onCreate " + getClass().getName());
        // Stands for the game's GL view. It becomes the first child of android.R.id.content,
        // where the SDK adds its own screens.
        setContentView(new FrameLayout(this));
    }

    /**
     * The most recently created game activity, or null before any onCreate.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * There is no GL thread here, so the work is queued on the main looper instead.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
