/*
 * Receives a request's result code and message, with no data attached.
 */
package com.garvitia.android.manager.listener;

public interface RequestListener {
    void onRequestComplete(int result, String message);
}
