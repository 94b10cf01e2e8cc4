/*
 * Receives a Google Wallet top-up's result code, message and Payment.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Payment;

public interface GoogleWalletTopupListener {
    void onTopupComplete(int resultCode, String resultMessage, Payment payment);
}
