/*
 * Persists the last signed-in account, one pending purchase and push-notification values as
 * key/value pairs under a single preferences name. Instance methods go through four private
 * helpers that write every value to the app's private SharedPreferences and, when external-storage
 * write permission is granted, also into a JSON object kept in a file on external storage; reads
 * prefer that file's non-empty value. Account and payment objects are flattened into one key per
 * field and rebuilt from those keys on load. Static push methods take any Context and touch only
 * SharedPreferences. The instance is a lazily created singleton bound to the first Activity passed
 * in.
 */
package com.garvitia.android.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesManager {

    /**
     * Tag passed to every ILog call in this class.
     */
    private final String TAG = "Indo.SPM";

    /**
     * Created on the first getInstance call and kept afterwards, together with the Activity that
     * call supplied.
     */
    private static SharedPreferencesManager mSingletonInstance = null;

    /**
     * Prefix shared by every key, so all of them live in one namespace inside the same storage.
     */
    private static final String BASE_KEY = "shared_preferences.garvitia.";
    /**
     * Used both as the SharedPreferences file name and as the external-storage file name handed to
     * Util.
     */
    private static final String PREFERENCES_NAME = "shared.preferences.garvitia";

    // ===================================================
    // Activity
    //====================================================
    private Activity mActivity;

    // ==================================================
    // Key
    // =================================================
    private final String KEY_LOG_ENABLED = BASE_KEY + "key_enabled";
    /**
     * The presence of this key is what isUserLoggedIn tests, so it acts as the logged-in marker.
     */
    private final String KEY_LAST_USER_ID = BASE_KEY + "last_user_id";
    private final String KEY_LAST_USERNAME = BASE_KEY + "last_username";
    private final String KEY_LAST_PASSWORD = BASE_KEY + "last_password";
    private final String KEY_LAST_TOKEN = BASE_KEY + "last_token";
    private final String KEY_LAST_SECURITY_TOKEN = BASE_KEY + "last_security_token";
    private final String KEY_LAST_IS_PLAYNOW = BASE_KEY + "last_user_is_playnow";
    /**
     * The play-now token and play-now user id are written only by the play-now branch of
     * setLastAccount.
     */
    private final String KEY_LAST_PLAYNOW_TOKEN = BASE_KEY + "last_play_now_token";
    private final String KEY_LAST_PLAYNOW_USER_ID = BASE_KEY + "last_play_now_user_id";
    /**
     * These key strings are what existing stored data is looked up by; changing their text would
     * leave old values unreadable.
     */
    private final String KEY_LAST_IS_BOUND_WITH_GARVITIA = BASE_KEY + "last_user_is_binded_with_garvitia";
    private final String KEY_LAST_IS_BOUND_WITH_FACEBOOK = BASE_KEY + "last_user_is_binded_with_facebook";
    private final String KEY_LAST_IS_BOUND_WITH_GOOGLE = BASE_KEY + "last_user_is_binded_with_google";

    // =================================================
    // Key for Payment
    // =================================================
    private final String KEY_UNCONSUMED_PAYMENT_VENDOR_ID = BASE_KEY + "ut_vendor_id";
    /**
     * Each payment key maps to exactly one Payment field in setUnconsumedPayment,
     * getUnconsumedPayment and clearUnconsumedPayment, so a new field must be added to all three.
     */
    private final String KEY_UNCONSUMED_PAYMENT_USER_ID = BASE_KEY + "ut_user_id";
    private final String KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID = BASE_KEY + "ut_game_order_id";
    private final String KEY_UNCONSUMED_PAYMENT_SERVER_ID = BASE_KEY + "ut_server_id";
    private final String KEY_UNCONSUMED_PAYMENT_SERVER_NAME = BASE_KEY + "ut_server_name";
    private final String KEY_UNCONSUMED_PAYMENT_CHARACTER_LEVEL = BASE_KEY + "ut_character_level";
    private final String KEY_UNCONSUMED_PAYMENT_CHARACTER_ID = BASE_KEY + "ut_character_id";
    private final String KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME = BASE_KEY + "ut_in_game_name";
    private final String KEY_UNCONSUMED_PAYMENT_GOODS_ID = BASE_KEY + "ut_goods_id";
    private final String KEY_UNCONSUMED_PAYMENT_GOODS_NAME = BASE_KEY + "ut_goods_name";
    private final String KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS = BASE_KEY + "ut_custom_parameters";
    private final String KEY_UNCONSUMED_PAYMENT_SKU = BASE_KEY + "ut_sku";
    private final String KEY_UNCONSUMED_PAYMENT_ORDER_ID = BASE_KEY + "ut_order_id";
    private final String KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN = BASE_KEY + "ut_purchase_token";
    /**
     * Holds the purchase date string despite its key text; the text must stay as it is for stored
     * purchases to be found.
     */
    private final String KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME = BASE_KEY + "ut_purchase_name";

    /**
     * Private so instances come only from getInstance.
     */
    private SharedPreferencesManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The activity argument is used only on the first call; later calls ignore it and keep working
     * against the earlier Activity.
     */
    public static SharedPreferencesManager getInstance(final Activity activity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new SharedPreferencesManager(activity);
        }

        return mSingletonInstance;
    }

    // =======================================================
    // Public Getter/Setter
    //=======================================================

    public void setLogEnabled(boolean isLogEnabled) {
        // Stored as a boolean; isLogEnabled returns false when nothing was ever saved.
        saveBooleanData(KEY_LOG_ENABLED, isLogEnabled);
    }

    public boolean isLogEnabled() {
        return loadBooleanData(KEY_LOG_ENABLED);
    }

    public void setLastUserId(String userId) {
        saveStringData(KEY_LAST_USER_ID, userId);
    }
    
    /**
     * Returns null when the key is absent from both the external file and the preferences.
     */
    public String getLastUserId() {
        return loadStringData(KEY_LAST_USER_ID);
    }

    public void setLastUsername(String username) {
        saveStringData(KEY_LAST_USERNAME, username);
    }

    public String getLastUsername() {
        return loadStringData(KEY_LAST_USERNAME);
    }

    /**
     * Saved as given; setLastAccount may instead remove this key when a different user signs in
     * without a password.
     */
    public void setLastPassword(String password) {
        saveStringData(KEY_LAST_PASSWORD, password);
    }

    public String getLastPassword() {
        return loadStringData(KEY_LAST_PASSWORD);
    }

    public void setLastToken(String token) {
        saveStringData(KEY_LAST_TOKEN, token);
    }

    public String getLastToken() {
        return loadStringData(KEY_LAST_TOKEN);
    }
    
    public void setLastSecurityToken(String securityToken) {
        saveStringData(KEY_LAST_SECURITY_TOKEN, securityToken);
    }

    public String getLastSecurityToken() {
        return loadStringData(KEY_LAST_SECURITY_TOKEN);
    }

    public void setLastPlayNowToken(String token){
        saveStringData(KEY_LAST_PLAYNOW_TOKEN, token);
    }

    public String getLastPlayNowToken(){
        return loadStringData(KEY_LAST_PLAYNOW_TOKEN);
    }

    public void setLastPlayNowUserId(String userId) {
        saveStringData(KEY_LAST_PLAYNOW_USER_ID, userId);
    }

    public String getLastPlayNowUserId() {
        return loadStringData(KEY_LAST_PLAYNOW_USER_ID);
    }

    public void setLastUserIsPlayNow(boolean isPlayNow) {
        saveBooleanData(KEY_LAST_IS_PLAYNOW, isPlayNow);
    }

    /**
     * Rebuilds a pending purchase from fifteen stored fields; only sku, order id and purchase
     * token are required, the other fields may come back null.
     */
    public Payment getUnconsumedPayment() {
        String vendorId = loadStringData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID);
        String userId = loadStringData(KEY_UNCONSUMED_PAYMENT_USER_ID);
        String gameOrderId = loadStringData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID);
        String serverId = loadStringData(KEY_UNCONSUMED_PAYMENT_SERVER_ID);
        String serverName = loadStringData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME);
        String characterLevel = loadStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_LEVEL);
        String characterId = loadStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID);
        String inGameName = loadStringData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME);
        String goodsId = loadStringData(KEY_UNCONSUMED_PAYMENT_GOODS_ID);
        String goodsName = loadStringData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME);
        String customParameters = loadStringData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS);
        String sku = loadStringData(KEY_UNCONSUMED_PAYMENT_SKU);
        String orderId = loadStringData(KEY_UNCONSUMED_PAYMENT_ORDER_ID);
        String purchaseToken = loadStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN);
        String purchaseDate = loadStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME);

        // All three required fields must be non-empty, e.g. sku "x", order id "" and token "t"
        // give null; after clearUnconsumedPayment every load is null, so this also returns null.
        if (sku == null ||
                orderId == null ||
                purchaseToken == null ||
                sku.isEmpty() ||
                orderId.isEmpty() ||
                purchaseToken.isEmpty()) return null;

        Payment payment = new Payment();
        payment.setVendorId(vendorId);
        payment.setUserId(userId);
        payment.setGameOrderId(gameOrderId);
        payment.setServerId(serverId);
        payment.setServerName(serverName);
        payment.setCharacterLevel(characterLevel);
        payment.setCharacterId(characterId);
        payment.setInGameName(inGameName);
        payment.setGoodsId(goodsId);
        payment.setGoodsName(goodsName);
        payment.setCustomParameters(customParameters);
        payment.setSku(sku);
        payment.setOrderId(orderId);
        payment.setPurchaseToken(purchaseToken);
        payment.setPurchaseDate(purchaseDate);

        // A fresh BoilerplateMain from init() is attached and its sReference restored from the
        // extra key; any exception from that load is swallowed, so the payment is still returned
        // with sReference left as init() set it.
        payment.BoilerplateMain_ = BoilerplateMain.init();
        try {
            payment.BoilerplateMain_.sReference = loadStringData("gs64reference73jf2");
        } catch (Exception e){

        }


        return payment;
    }

    /**
     * Each field is saved under its own key. With the Android org.json and SharedPreferences,
     * putting a null value removes the key, so a null field ends up absent in both stores.
     */
    public void setUnconsumedPayment(Payment payment) {
        saveStringData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID, payment.getVendorId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_USER_ID, payment.getUserId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID, payment.getGameOrderId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SERVER_ID, payment.getServerId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME, payment.getServerName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_LEVEL, payment.getCharacterLevel());
        saveStringData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID, payment.getCharacterId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME, payment.getInGameName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GOODS_ID, payment.getGoodsId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME, payment.getGoodsName());
        saveStringData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS, payment.getCustomParameters());
        saveStringData(KEY_UNCONSUMED_PAYMENT_SKU, payment.getSku());
        saveStringData(KEY_UNCONSUMED_PAYMENT_ORDER_ID, payment.getOrderId());
        saveStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN, payment.getPurchaseToken());
        saveStringData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME, payment.getPurchaseDate());

        // The extra reference is saved only when a BoilerplateMain with a non-null Activity is
        // attached; the same value and key string are then also passed to
        // CfgIsdk.setget_preference_str.
        if(payment.BoilerplateMain_ != null && payment.BoilerplateMain_.Activity_ != null){
            try {
                saveStringData("gs64reference73jf2", payment.BoilerplateMain_.sReference);
            } catch (Exception e){

            }
            CfgIsdk.setget_preference_str(
                    payment.BoilerplateMain_.sReference,
                    payment.BoilerplateMain_.Activity_,
                    CfgIsdk.set_id,
                    "gs64reference73jf2");
        }
    }

    /**
     * Removes every payment key plus the extra reference key, so a later getUnconsumedPayment
     * returns null.
     */
    public void clearUnconsumedPayment() {
        removeData(KEY_UNCONSUMED_PAYMENT_VENDOR_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_USER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_GAME_ORDER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_SERVER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_SERVER_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_CHARACTER_LEVEL);
        removeData(KEY_UNCONSUMED_PAYMENT_CHARACTER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_IN_GAME_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_GOODS_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_GOODS_NAME);
        removeData(KEY_UNCONSUMED_PAYMENT_CUSTOM_PARAMETERS);
        removeData(KEY_UNCONSUMED_PAYMENT_SKU);
        removeData(KEY_UNCONSUMED_PAYMENT_ORDER_ID);
        removeData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TOKEN);
        removeData(KEY_UNCONSUMED_PAYMENT_PURCHASE_TIME);
        try {
            removeData("gs64reference73jf2");
        } catch (Exception e){

        }
    }

    /**
     * False when the flag was never saved.
     */
    public boolean isLastUserPlayNow() {
        return loadBooleanData(KEY_LAST_IS_PLAYNOW);
    }

    public void setLastUserIsBoundWithGarvitia(boolean isBound) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_GARVITIA, isBound);
    }

    public boolean isLastUserBoundWithGarvitia() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_GARVITIA);
    }

    public void setLastUserIsBoundWithFacebook(boolean isBound) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_FACEBOOK, isBound);
    }

    public boolean isLastUserBoundWithFacebook() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_FACEBOOK);
    }

    public void setLastUserIsBoundWithGoogle(boolean isBound) {
        saveBooleanData(KEY_LAST_IS_BOUND_WITH_GOOGLE, isBound);
    }

    public boolean isLastUserBoundWithGoogle() {
        return loadBooleanData(KEY_LAST_IS_BOUND_WITH_GOOGLE);
    }

    /**
     * Branches on getIsPlayNow: 0 takes the username/password path and any other value the
     * play-now path. For example, 1 sets the flag true, saves the token under both the play-now
     * and the regular token key, stores the id as play-now user id, and leaves username and
     * password untouched.
     */
    public void setLastAccount(Account account) {
        if (account.getIsPlayNow() == 0) {
            setLastUserIsPlayNow(false);
            setLastUsername(account.getUsername());

            // A non-empty password replaces the stored one. When it is null or empty and the
            // account id differs from the stored one, the old password is removed. This comparison
            // must run before setLastUserId below, which overwrites the id it compares against.
            if (account.getPassword() != null && !account.getPassword().isEmpty()) {
                setLastPassword(account.getPassword());
            } else if (!TextUtils.equals(account.getId(), getLastUserId())) {
                // another user: the stored password was the previous user's
                removeData(KEY_LAST_PASSWORD);
            }

            setLastToken(account.getToken());
        } else {
            setLastUserIsPlayNow(true);
            setLastPlayNowToken(account.getToken());
            setLastToken(account.getToken());
            setLastPlayNowUserId(account.getId());
        }

        // Logs only whether a security token exists, never its value.
        ILog.d(TAG, "ACCOUNT:: : " + (account.getSecurityToken() != null ? "[hidden]" : null));
        // Written on both branches, so any saved account makes isUserLoggedIn true.
        setLastUserId(account.getId());
        setLastSecurityToken(account.getSecurityToken());

        // Account holds ints and only 1 counts as bound, e.g. 2 is saved as false.
        setLastUserIsBoundWithGarvitia(account.getIsBoundToGarvitia() == 1);
        setLastUserIsBoundWithFacebook(account.getIsBoundToFacebook() == 1);
        setLastUserIsBoundWithGoogle(account.getIsBoundToGoogle() == 1);
    }

    /**
     * Returns null when no user id is stored. Otherwise fills the Account from the stored values;
     * the play-now flag, play-now token and play-now user id are not copied into it.
     */
    public Account getLastAccount() {
        Account account = null;

        if (isUserLoggedIn()) {
            account = new Account();
            account.setUsername(getLastUsername());
            account.setPassword(getLastPassword());
            account.setToken(getLastToken());
            account.setSecurityToken(getLastSecurityToken());
            account.setId(getLastUserId());
            account.setIsBoundToGarvitia(isLastUserBoundWithGarvitia() ? 1 : 0);
            account.setIsBoundToFacebook(isLastUserBoundWithFacebook() ? 1 : 0);
            account.setIsBoundToGoogle(isLastUserBoundWithGoogle()? 1 : 0);
        }

        return account;
    }

    /**
     * Only null is tested, so a stored empty id still counts as logged in.
     */
    public boolean isUserLoggedIn() {
        return getLastUserId() != null;
    }

    /**
     * Clears the account keys listed here; the play-now token and play-now user id keys are not in
     * the list and remain stored.
     */
    public void clearUserData() {
        removeData(KEY_LAST_USER_ID);
        removeData(KEY_LAST_USERNAME);
        removeData(KEY_LAST_PASSWORD);
        removeData(KEY_LAST_TOKEN);
        removeData(KEY_LAST_SECURITY_TOKEN);
        removeData(KEY_LAST_IS_PLAYNOW);
        removeData(KEY_LAST_IS_BOUND_WITH_GARVITIA);
        removeData(KEY_LAST_IS_BOUND_WITH_FACEBOOK);
        removeData(KEY_LAST_IS_BOUND_WITH_GOOGLE);
    }

    // ========================================================
    // Push Keys
    // ========================================================

    private static final String KEY_FCM_TOKEN = BASE_KEY + "fcm_token";
    private static final String KEY_LAST_PUSH_ADS_ID = BASE_KEY + "last_push_ads_id";
    private static final String KEY_LAST_PUSH_IMAGE_URL = BASE_KEY + "last_push_image_url";

    /**
     * Static push methods need no getInstance call and read or write only SharedPreferences, never
     * the external JSON file.
     */
    public static void setFCMToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_FCM_TOKEN, token);

        editor.apply();
    }

    public static String getFCMToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_FCM_TOKEN, null);
    }

    public static void setLastPushAdsId(Context context, String adsId){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_LAST_PUSH_ADS_ID, adsId);

        editor.apply();
    }

    public static String getLastPushAdsId(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LAST_PUSH_ADS_ID, null);
    }

    public static void setLastPushImageUrl(Context context, String imageUrl){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_LAST_PUSH_IMAGE_URL, imageUrl);

        editor.apply();
    }

    public static String getLastPushImageUrl(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LAST_PUSH_IMAGE_URL, null);
    }

    /**
     * Both keys are removed in one apply; the push token is kept.
     */
    public static void clearLastPushData(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove(KEY_LAST_PUSH_IMAGE_URL);
        editor.remove(KEY_LAST_PUSH_ADS_ID);

        editor.apply();
    }

    // ========================================================
    // Helper
    // ========================================================

    // With storage permission, values are also kept in a JSON file on external storage,
    // which takes precedence over the shared preferences when reading.
    private String loadStringData(String key){

        // Falls back to SharedPreferences unless permission is granted, the file parses and the
        // key holds a non-empty value.
        String result = null;

        // Permission is checked and the file re-read on every call, so a grant or revocation takes
        // effect on the next read.
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);

            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(savedData);
                    // A missing key throws JSONException, which is logged before falling through,
                    // e.g. a file holding only {"a":"1"} gives the preferences value for any other
                    // key. An empty string in the file also falls through.
                    result = jo.getString(key);
                    if (result != null && !result.isEmpty()) return result;
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }

        SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }

    /**
     * Mirrors loadStringData but takes any boolean found in the file, including false, without
     * falling back.
     */
    private boolean loadBooleanData(String key){
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String savedData = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);

            if (savedData != null && !savedData.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(savedData);
                    // A missing key or a value that is not a boolean or the string "true"/"false"
                    // throws, and the preferences value is used instead, default false.
                    return jo.getBoolean(key);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }

        SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return prefs.getBoolean(key, false);
    }

    /**
     * Updates the external JSON file first, then always writes the preferences.
     */
    private void saveStringData(String key, String content){
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String storedValue = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);

            // Starts empty so that the first string save creates the file when none exists yet.
            JSONObject jo = new JSONObject();

            try {
                if (storedValue != null && !storedValue.isEmpty()) {
                    jo = new JSONObject(storedValue);
                }
                // Replaces only this key and rewrites the whole file, keeping every other stored
                // key.
                jo.put(key, content);
                Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, jo.toString(), false);
            } catch (JSONException e) {
                ILog.e(TAG, "Convert saved data to JSONObject exception raised");
            }
        }

        // Runs even when the file step is skipped or fails, so the preferences always receive
        // every value.
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, content);

        editor.apply();
    }

    /**
     * Unlike saveStringData, this touches the external file only when it already has content; with
     * no file the flag lives only in the preferences, and loadBooleanData falls back to them.
     */
    private void saveBooleanData(String key, boolean content){
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String storedValue = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);

            if (storedValue != null && !storedValue.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(storedValue);
                    jo.put(key, content);
                    Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, jo.toString(), false);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }

        SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, content);

        editor.apply();
    }

    /**
     * Deletes the key from the external file, when present and parseable, and always from the
     * preferences, so neither load helper finds it afterwards.
     */
    private void removeData(String key){
        if (Util.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String storedValue = Util.loadFromExternalStorage(mActivity, PREFERENCES_NAME);

            if (storedValue != null && !storedValue.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(storedValue);
                    jo.remove(key);
                    Util.saveToExternalStorage(mActivity, PREFERENCES_NAME, jo.toString(), false);
                } catch (JSONException e) {
                    ILog.e(TAG, "Convert saved data to JSONObject exception raised");
                }
            }
        }

        SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Removing a key that does not exist has no effect, so clearing methods can be called
        // repeatedly.
        editor.remove(key);

        editor.apply();
    }

}
