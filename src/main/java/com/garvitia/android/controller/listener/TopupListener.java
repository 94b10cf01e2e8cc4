/*
 * Receives a top-up's result code and the Payment it concerned.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Payment;

public interface TopupListener {
    void onTopupComplete(int code, Payment payment);
}
