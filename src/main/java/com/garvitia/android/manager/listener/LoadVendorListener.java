/*
 * Receives the loaded vendor list, with its result code and message.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Vendor;

import java.util.List;

public interface LoadVendorListener {
    void onLoadVendorComplete(int resultCode, String resultMessage, List<Vendor> vendorList);
}
