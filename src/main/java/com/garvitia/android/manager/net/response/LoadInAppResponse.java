/*
 * A platform answer whose data array Gson parses into InApp items; getInAppList returns them, or
 * null when data is absent.
 */
package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.InApp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoadInAppResponse extends BaseResponse {
    @SerializedName("data") private List<InApp> data;

    public List<InApp> getInAppList() { return data; }
}
