/*
 * Receives an authentication result code and the account it concerned.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Account;

public interface AuthenticationListener {
    void onAuthenticated(int code, Account account);
}
