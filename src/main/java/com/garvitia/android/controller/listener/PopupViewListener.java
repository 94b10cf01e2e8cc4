/*
 * A single no-argument callback that popup views notify through.
 */
package com.garvitia.android.controller.listener;

public interface PopupViewListener {
    void onCallback();
}
