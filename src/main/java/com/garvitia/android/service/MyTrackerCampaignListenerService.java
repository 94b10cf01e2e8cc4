/*
 * Receives the Play Store INSTALL_REFERRER broadcast, stores the referrer string through CfgIsdk,
 * and posts it with device identifiers to the campaign tracking URL. onReceive reads the
 * "referrer" extra, gets the telephony device ID and ANDROID_ID, then calls postCampaignTracking.
 * postCampaignTracking sends the four values as a form POST on an OkHttp asynchronous call. The
 * referrer field holds the last received value.
 */
package com.garvitia.android.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.HttpMethod;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;

import custom.CfgIsdk;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MyTrackerCampaignListenerService extends BroadcastReceiver {

    /**
     * Timeouts in milliseconds, applied by getClient.
     */
    public static final int HttpConnectionTimeout = 15000; // 15 seconds
    public static final int HttpReadTimeout = 20000; // 20 seconds
    public static final int HttpWriteTimeout = 10000; // 10 seconds
    private static final String TAG = "Indo.Tracker";
    private Activity mActivity;
    private RequestListener mListener;
    private OkHttpClient mOkHttpClient;
    /**
     * Overwritten with each broadcast's "referrer" extra, which may be null if the extra is
     * missing.
     */
    private String referrer = "";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the install-referrer broadcast is handled; other actions do nothing.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            Bundle extras = intent.getExtras();

            // With no extras, nothing is stored or sent.
            if (extras != null) {
                referrer = extras.getString("referrer");
                // The referrer is handed to CfgIsdk under the set_id and strk_tracker_referrer
                // constants before any network work starts.
                CfgIsdk.setget_preference_str(referrer, context, CfgIsdk.set_id, CfgIsdk.strk_tracker_referrer);
                Log.v("/b/", "MyTrackerCampaignListenerService referrer " + referrer);
                String device_id="";
            // Any exception here, such as a SecurityException when the phone-state permission is
            // not granted, leaves device_id as the empty string.
            try {
                TelephonyManager telephonyManager;
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
                }

                // Appending "" turns a null device ID into the text "null", so the server receives
                // "null" rather than an empty field.
                device_id = telephonyManager.getDeviceId()+"";

            }catch (Exception e){}

                String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);

                postCampaignTracking(context,intent, RequestFactory.CAMPAIGN_TRACKING_URL,referrer,android_id,device_id);

            }


        }
    }
    /**
     * Derives a client from mOkHttpClient with the three timeouts and no response cache.
     */
    private OkHttpClient getClient() {
        return mOkHttpClient
                .newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    private void postCampaignTracking(Context context, Intent intent,String url, String referral,String android_id, String device_id) {

        try {

            HttpMethod method = HttpMethod.POST;
            // LinkedHashMap keeps insertion order, so the form fields go out as g, tracker,
            // device_id_android, device_id_telephony.
            Map<String,String> bodyParams = new LinkedHashMap<String,String>();

            bodyParams.put("g", StringResourceReader.getGameId(context));
            bodyParams.put("tracker", referral);
            bodyParams.put("device_id_android", android_id);
            bodyParams.put("device_id_telephony", device_id);

            // A fresh OkHttpClient with default settings sends this request, so the timeout
            // constants are not applied here.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            StringBuilder queryString = new StringBuilder();
            int i = 0;
            for (Map.Entry<String, String> param : bodyParams.entrySet()) {
                queryString.append(param.getKey())
                        .append("=")
                        .append(param.getValue());
                i++;
                if (i < bodyParams.size()) {
                    queryString.append("&");
                }
            }

            // FORCE_NETWORK makes OkHttp skip any cache and always contact the server.
            builder.cacheControl( CacheControl.FORCE_NETWORK);
            builder.url(url);
            if (method == HttpMethod.POST) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> param : bodyParams.entrySet()) {
                    // Entries with a null value, such as a missing referrer or ANDROID_ID, are
                    // left out of the form.
                    if (param != null && param.getKey() != null && param.getValue() != null) {
                        formBuilder = formBuilder.add(param.getKey(), param.getValue());
                    }
                }
                builder.post(formBuilder.build());
            }
            // enqueue runs the request on OkHttp's own threads and returns at once, so onReceive
            // does not wait for the server, and the callbacks may run after the receiver has
            // returned.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are only logged; the post is not retried.
                    Log.v("/b/","onFailure");
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    ResponseBody body = response.body();
                    // The response body is read in full, discarded and closed. Only the delivery
                    // of the post matters here.
                    body.source().readByteArray();
                    body.close();

                }
            });

        } catch (Exception e) {

        }
    }

}
