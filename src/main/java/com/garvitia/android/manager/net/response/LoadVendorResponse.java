/*
 * A platform answer whose data array Gson parses into Vendor items; getVendorList returns them, or
 * null when data is absent.
 */
package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Vendor;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoadVendorResponse extends BaseResponse {
    @SerializedName("data") private List<Vendor> data;

    public List<Vendor> getVendorList() { return data; }
}
