/* Stand-in for the Facebook SDK callback manager: hands activity results to the callbacks
 * registered with it (see com.facebook.internal.CallbackManagerImpl). */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /**
     * Returns true when a callback registered for requestCode took the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
