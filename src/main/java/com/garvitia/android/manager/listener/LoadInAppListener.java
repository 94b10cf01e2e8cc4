/*
 * Receives the loaded in-app item list, with its result code and message.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.InApp;

import java.util.List;

public interface LoadInAppListener {
    void onLoadInAppComplete(int resultCode, String resultMessage, List<InApp> inAppList);
}
