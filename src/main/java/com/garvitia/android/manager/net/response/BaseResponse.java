package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Every platform answer: status 1 on success, 0 with an error on failure.
 */
public class BaseResponse {
    @SerializedName("status") private int status;
    @SerializedName("error") private ErrorDataResponse error;

    public int getStatus() { return status; }
    public ErrorDataResponse getErrorDataResponse() { return error; }
}
