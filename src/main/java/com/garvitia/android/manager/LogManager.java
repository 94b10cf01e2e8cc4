/*
 * Sends fire-and-forget logging requests for device details, transactions and push-notification
 * opens, each tagged with the current user id. The user id comes from the PlayNow keys in
 * SharedPreferencesManager when the last user was PlayNow, and from the regular keys otherwise.
 * Logging should therefore follow a stored login, as it does when AccountManager calls
 * doLogDeviceUpdate. Replies are only logged, except for push opens, where the saved push data is
 * cleared on success.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.net.RequestFactory;

import java.util.Locale;

public class LogManager {
    private final String TAG = "Indo.LM";

    /**
     * Lazily created singleton; onDestroy resets it.
     */
    private static LogManager mSingletonInstance = null;

    private LogManager() {

    }

    public static LogManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new LogManager();
        }
        return mSingletonInstance;
    }

    /**
     * Collects the Firebase push token, the locale country, build details and telephony
     * identifiers, then posts them. The telephony values start as empty strings, so if a lookup in
     * the try block throws (for example, without phone-state permission), the request still goes
     * out with whatever was read before the exception.
     */
    public void doLogDeviceUpdate(final Activity aActivity) {
        String userId;

        if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
        } else {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        }

        // getToken() can return null before a token has been generated; in that case null is sent
        // as the push id.
        String pushId = FirebaseInstanceId.getInstance().getToken();
        String country = Locale.getDefault().getCountry();

        String make = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String typeOfAndroid = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

        String deviceId = "";
        String imsi = "";
        String mobileCountryCode = "";
        String mobileNetworkCode = "";

        try {
            TelephonyManager tel = (TelephonyManager) aActivity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tel.getDeviceId();
            imsi = tel.getSubscriberId();

            String networkOperator = tel.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                // The network operator string is MCC followed by MNC: the first three digits are
                // the country code and the rest is the network code. For example, "51010" gives
                // MCC "510" and MNC "10". A string shorter than three characters throws and is
                // caught below.
                mobileCountryCode = networkOperator.substring(0, 3);
                mobileNetworkCode = networkOperator.substring(3);
            }
            ILog.d(TAG, "deviceId: " + deviceId + "\n" +
                    "networkOperator: " + networkOperator + "\n" +
                    "imsi: " + imsi + "\n" +
                    "mobileCountryCode: " + mobileCountryCode + "\n" +
                    "mobileNetworkCode: " + mobileNetworkCode);
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }

        RequestFactory.getInstance(aActivity)
                .postDeviceUpdate(userId, pushId, deviceId, model, brand, androidVersion, mobileCountryCode, mobileNetworkCode, imsi, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doLogDeviceUpdate");
                    }
                });
    }

    /**
     * Posts purchase details with the current user id. The reply is ignored apart from a log line.
     */
    public void doLogTransaction(final Activity aActivity, String aNumber, String aName, String aPrice, String aCurrency, String aPaymentMethod,
                                 String afUpdateResult, String afResponseResult) {
        String userId;

        if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
        } else {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        }

        RequestFactory.getInstance(aActivity).postTransactionLog(userId, aNumber, aName, aPrice, aCurrency, aPaymentMethod, afUpdateResult, afResponseResult,
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] bytes) {
                        ILog.d(TAG, "OnComplete - doLogTransaction");
                    }
                });
    }

    public void doLogPushNotificationOpen(final Activity aActivity, String aAdsId, String aImageUrl) {
        String userId;

        if (SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow()) {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
        } else {
            userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        }

        String pushId = FirebaseInstanceId.getInstance().getToken();

        // The push data is stored before sending, so it stays saved when the request fails or
        // never returns.
        SharedPreferencesManager.setLastPushAdsId(aActivity.getApplicationContext(), aAdsId);
        SharedPreferencesManager.setLastPushImageUrl(aActivity.getApplicationContext(), aImageUrl);

        RequestFactory.getInstance(aActivity).postAdsTrackingLog(userId, pushId, aAdsId, aImageUrl, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] bytes) {
                ILog.d(TAG, "OnComplete - doLogPushNotificationOpen");
                String errorMessage = Util.validateResponse(aActivity, statusCode, bytes);

                // Pending push data is cleared only once the server accepted the log
                if (errorMessage == null) {
                    SharedPreferencesManager.clearLastPushData(aActivity.getApplicationContext());
                }
            }
        });
    }

    /**
     * Drops the singleton; the next getInstance builds a new one.
     */
    public void onDestroy() {
        mSingletonInstance = null;
    }
}
