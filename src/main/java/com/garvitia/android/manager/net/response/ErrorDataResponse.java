package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Why the platform refused a request; the message is meant for the user.
 */
public class ErrorDataResponse {
    @SerializedName("code") private int code;
    @SerializedName("message") private String message;

    public String getMessage() { return message; }
}
