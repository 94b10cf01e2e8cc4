package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Account;
import com.google.gson.annotations.SerializedName;

/**
 * An answer about an account: sign-in, read, bind, profile and password changes.
 */
public class LoginResponse extends BaseResponse {
    @SerializedName("data") private Account data;

    public Account toAccount() { return data; }
}
