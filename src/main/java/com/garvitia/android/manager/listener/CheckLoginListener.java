/*
 * Receives a login check's result code, message and the account found.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Account;

public interface CheckLoginListener {
    void onCheckLoginComplete(int result, String message, Account account);
}
