/*
 * Receives a login's result code, message and the signed-in account.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Account;

public interface LoginListener {
    void onLoginComplete(int result, String message, Account account);
}
