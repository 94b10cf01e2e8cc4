/* Stand-in for the Facebook SDK's callback manager implementation: keeps one callback per request
 * code and hands matching activity results to it. */
package com.facebook.internal;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {
    private static final String TAG = "Stub.Facebook";

    /**
     * Request code of the login activity started by LoginManager (0xface, as in the real SDK).
     */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        return callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
