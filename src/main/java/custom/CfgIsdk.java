/*
 * Holds the SDK's shared constants and small static helpers. The constants are SharedPreferences
 * key names, JSON and field names, feature flags, permission request codes and user-facing
 * messages. setget_preference_str is the single read/write path for stored strings; get_result,
 * LoginValue and SetPasswordAndUsername all go through it, with set_id or get_id choosing the
 * direction. The permission helpers check grants one permission at a time and request several at
 * once, passing a request code from the p_ constants. Logging goes through LogCfgIsdk, which
 * writes only when f_show_logx is true.
 */
package custom;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.controller.listener.TopupListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CfgIsdk {
    //HTTP JSON OBJECT PARAMETER STRING
        public static final String str_data="data";
        public static final String str_vi="vi";
        public static final String str_cc="cc";
        public static final String str_goods_code="goods_code";
        /**
         * Values of the strk_ constants are the literal key names used in storage; strk_game_id,
         * strk_username, strk_password and strk_result are used that way below. Changing a value's
         * text means entries saved under the old text are no longer found.
         */
        public static final String strk_tmanagerres="tmanage3345rres";
        public static final String strk_result="re7-3h22";
        public static final String strk_reference="gs64reference73jf2";
            /**
             * Not final, unlike its neighbours; it is process-wide mutable state that starts
             * empty.
             */
            public static String strv_orderidstatic ="";
                public static final String strk_orderIdTopUp="order3224aIdTopUp";

        public static final String strk_hasWindowFocus="yhasWindowFocus76sd";

        public static final String strk_tracker_referrer="tracker_referrer_x2112";
        public static final String strk_floating_x="floating_x2112";
        public static final String strk_floating_y="floating_y32112";
        public static final String strk_is_banner_show="is_banner_showx2112";

        public static final String strk_aCharacterLevel="aCharacter662Level";

        public static final String strk_socmed_id="fbie321";
        public static final String strk_socmed_name="sn6hsd3";
        public static final String strk_socmed_email="ssemyyw23";
        public static final String strk_socmed_token="ftkDD201";

        public static final String strk_gamestate="gs6473jf2";
            public static final String strk_firstinstall="firstinstall9342j";
            public static final String strk_from_update_device="from_update_device21-33";

        public static final String strk_bannerLoginBR="bannerLoginBRxc245";
        public static final String strk_bannerLogin="bannerLoginxc245";


        public static final String strk_is_topup_list="is_topup_listsdfsee2";
        public static final String strk_json_xc="json66fdf";

        public static final String strk_doLogin="doLogin";
        public static final String strk_doCheckAutoLogin="doCheckAutoLogin";

        public static final String strk_is_left="lefts324g";
        public static final String strk_x_float="xs324g";
        public static final String strk_y_float="ys324g";
            public static int onTouch_ACTION_UP_corner = 938293;

        /**
         * Preference entry read below as a JSON object with Id, Token, Username and Password
         * fields and a bound flag, and passed whole as userId by BoilerplateUserDetail.
         */
        public static final String strk_game_id="game_idCheck6675s2";
        public static final String strk_username="userjjo853fnem";
            public static final String strd_try_facebook="Please Try Facebook Login Later";
        public static final String strk_password="pass32sdword";
            public static final String strd_please_tryagainlater="Please try again later";
        public static final String strk_activity_start="st88art";
        public static final String strk_screen_rotation="rota342fees";
        public static final String strk_show_floating_button="sb656234ee";
        public static final String strk_mode_floating="mfl673r";
            public static boolean isShowRemoteFloating = true;

        public static final String str_doClose="doClose";
        public static final String str_doCloseResume="doCloseResume";

        public static final String strk_lc_state="st747ew";
        public static final String strk_lc_prevstate="prevstate747ew";
        public static final String strk_lc_prevstatetime="prevstatetime747ew";
        public static final String strk_lc_create="cr3244ff";
        public static final String strk_lc_resume="res3244ff";
            public static final String strk_resume_login="logbb845r";
        public static final String strk_lc_pause="ps244ff";
        public static final String strk_lc_destroy="des3244ff";

        public static final String strk_activate_read_phone="activate_read_phone2212f3";
        public static final String strk_activate_reading_permission="activate_reading_permission2212f3";


        public static final String strk_Close_UI="Close_UI";
        public static final String strk_InitGarvitiaUI="InitIndofunUIwrite32234";
        public static final String strk_delaytracking_write="delaytracking_write32234";
        public static final String strk_delaytracking_send="delaytracking_send32112";
        public static final String strk_event_tracking_controller="eventewrwer343453454controller";

        public static final String strk_timereport="tr333dfg3";

    //STATIC LISTENER
        public static final String str_onAuthenticated="onAuthenticated";
        public static final String str_onTopupComplete="onTopupComplete";
        public static final String str_typeListener="typeListener";
    //TEST MODE AND DEBUG MODE
        public static final boolean f_test_bypass_id = false;
        public static final boolean f_show_logx = false;
        /**
         * Gate for Alert_. It starts false, so Alert_ returns at once unless something sets this
         * to true.
         */
        public static boolean f_isToast = false;

        public static final boolean f_json_time_send_test = false;
        public static final boolean f_no_loading_test = false;
        public static final boolean f_disable_service_alert_test = false;
        public static final boolean f_test_facebook = false;
        public static final boolean f_test_payment = false;
        public static final boolean f_test_login = false;
        public static final boolean f_test_floating = false;
        public static final boolean f_test_eula = false;
        public static final boolean f_test_bypass = false;
        public static final boolean f_test_binding_account = false;


        public static final boolean f_test_payment_error_log = false;
        public static final boolean f_test_payment_error2 = false;
        public static final boolean f_test_payment_error3 = false;
        public static boolean f_test_login_error2 = false;
        public static boolean f_test_login_fberror = false;
        public static boolean f_test_gc_error = false;
        public static boolean f_test_topup_more = false;
        public static boolean f_test_header_webview = false;

    //LOGIN TEST
        public static final boolean f_login_fb_log = false;
        public static final boolean f_payment_check_l3k = false;
        public static final boolean f_payment_cl3k = false;

        public static boolean f_sms_button_disable = false;

    //NORMAL MODE
        public static final boolean f_topup_improvement = false;

        public static final boolean f_remove_toast = true;
        public static final boolean f_exit_auth = true;

        public static final boolean f_stop_show = true;
        public static final boolean f_checkpermission = true;
            public static final String str_all_permission_is_required_v2="All permissions are required. Thank you for allowing it. Restart application ? ";

        public static final boolean f_event_tracking_controller = true;
        public static final boolean f_json_time_send = true;
            /**
             * Class reference kept as a constant so it can be passed to a Class<?> parameter such
             * as that of isServiceRunning.
             */
            public static final Class<?> Class_ServiceTimeReport=ServiceTimeReport.class;
        public static final boolean f_permission_read_phone = true;
            public static final boolean f_permission_blocking = false;
            public static final boolean f_permission_blocking_exec = true;

        public static final boolean f_floating_hide = true;
        public static final boolean f_floating_nimotv = false;
            public static final boolean f_floating = true;
            public static final boolean f_floating_stable = false;
            public static final boolean f_log_floating = false;
            public static final boolean f_log_floating_fs = true;

        public static final boolean f_open_event_read = true;
            public static final boolean f_open_event_read_bypass = true;

        public static final boolean f_topup_improvement_b = true;

        public static final boolean f_topup_v2_header = true;
        public static final boolean f_topup_v2_loadsvendor = true;
            public static final boolean f_topup_v2_loadsvendor_test = false;
            public static final boolean f_topup_v2_loadsvendor_log = false;

        public static final boolean f_topup_v2 = true;
            public static final boolean f_topup_v2_file = false;
            public static final boolean f_topup_v2_web = true;
            public static final boolean f_topup_v2_web_test = false;
            public static final boolean f_topup_v2_web_slash = false;

        public static final boolean f_topup_v2_click = true;
        public static final boolean f_topup_v2_login = true;
        public static final boolean f_topup_v2_login_fb = true;
        public static final boolean f_topup_error = true;

        public static final boolean f_google_payment = true;

        public static final boolean f_resume_reply = true;
        public static final boolean f_topup = true;
        public static final boolean f_disable_callbackold = true;
        public static final boolean f_login = true;
            public static final boolean f_login_improve = true;
            public static final boolean f_login_auto = true;
            public static final boolean f_login_backpressed = true;

            public static final boolean f_login_new_feature = true;
            public static final boolean f_login_log = false;
            public static final boolean f_login_log2 = false;
            public static final boolean f_test_device_update = true;
            public static final boolean f_disable_service_alert = true;
            public static final boolean f_fix_floating_button = true;
            public static final boolean f_x_mods = true;
            public static final boolean f_user_detail = true;
            public static final boolean f_init_sdk_garvitia = true;

        public static final boolean f_binding_guest = false;
        public static final boolean f_login_garvitia_log = false;
        public static final boolean f_permanent_delay_test = true;
            public static final int int_permanent_delay_test = 5000; //debug
        public static final boolean f_topup_error_false = false;


        /**
         * Direction selectors for setget_preference_str: 1 writes, 0 reads, and any other byte
         * returns "" without touching storage. They are not final, so reassigning either one
         * changes what existing calls do.
         */
        public static byte set_id = 1;
        public static byte get_id = 0;
        public static final int int_permanent_delay =  900000;


    @SuppressWarnings("all")
    public static final void Alert_(String label, Activity activity){
        if(!f_isToast)return;
        AlertDialog.Builder alert_exit_alert = new AlertDialog.Builder(activity);
        alert_exit_alert.setMessage(label)
                .setCancelable(false)
                .setNegativeButton("Ok",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = alert_exit_alert.create();
        alert.show();
    }

    public static void crashtest(){
        // Integer division by zero throws ArithmeticException on every call, so this method never
        // returns normally.
        int i = 1/0;
    }

    public static final String url_rest_api = "http://sdkhost.example/test_mods/rest_api/process.php";


    public static final String stru_autologin="https://pastebin.com/raw/8Ggr6Wr1";

    public static final int i_max_button = 4;
    public static final int i_costume_gap = 10;
    public static final int int_topzone = -25;
    public static final int int_bottomzone = 102;
    public static final int int_left_limit = 0;
    public static final int int_showFloatingActionMode = 8723;


    public void readSms(Activity activity, String get_vendor, String url_webview,
                        String WebResult, TopupListener topupListener) {
    }
    public void topup_form(Activity activity, String get_vendor, String url_webview, String results, String name,
                           String amount, String userd_id,
                           String referrence_email, String url_vendor, String LOCK_code) {
    }


    public static void format_result(JSONObject data_order, String results) {
    }

    public static boolean CheckPermission_readSms(Activity activity){
        return true;
    }


    /**
     * Checks the current grant state of a single permission and never prompts the user. Requesting
     * is done separately through CheckPermission_s2 or CheckPermission_storage_request.
     */
    public static boolean CheckPermission_s2_p(Activity activity, String value, int id){
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                value
        );
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when READ_PHONE_STATE and SEND_SMS are both granted. It stops at the first one
     * missing, so the second is not checked when the first fails.
     */
    public static boolean CheckPermission_v2(Activity activity){

        if(!CheckPermission_s2_p(activity, Manifest.permission.READ_PHONE_STATE,p_READ_PHONE_STATE))return false;

        if(!CheckPermission_s2_p(activity,Manifest.permission.SEND_SMS,p_SEND_SMS))return false;

        return true;

    }

    public static boolean CheckPermission_storage_check(Activity activity){
        return CheckPermission_s2_p(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,p_WRITE_EXTERNAL_STORAGE);
    }
    public static boolean CheckPermission_readstorage(Activity activity){
        return CheckPermission_s2_p(activity, Manifest.permission.READ_EXTERNAL_STORAGE,p_READ_EXTERNAL_STORAGE);
    }
    public static boolean CheckPermission_v2_readPhone(Activity activity){
        return CheckPermission_s2_p(activity, Manifest.permission.READ_PHONE_STATE,p_READ_PHONE_STATE);
    }

    /**
     * Request codes passed to requestPermissions and returned in the activity's permission-result
     * callback. Keeping them distinct lets that callback tell requests apart. READ_PHONE_STATE
     * uses 10, below the 11 to 31 run.
     */
    public static final int p_USE_CREDENTIALS = 11;
    public static final int p_GET_ACCOUNTS = 12;
    public static final int p_CHANGE_WIFI_STATE = 13;
    public static final int p_ACCESS_WIFI_STATE = 14;
    public static final int p_WRITE_SMS = 15;
    public static final int p_READ_SMS = 16;
    public static final int p_RECEIVE_SMS = 17;
    public static final int p_SEND_SMS = 18;
    public static final int p_WRITE_EXTERNAL_STORAGE = 19;
    public static final int p_CHANGE_NETWORK_STATE = 20;
    public static final int p_ACCESS_NETWORK_STATE = 21;
    public static final int p_ACCESS_FINE_LOCATION = 22;
    public static final int p_INTERNET = 23;
    public static final int p_WAKE_LOCK = 24;
    public static final int p_VIBRATE = 25;
    public static final int p_CALL_PHONE = 26;
    public static final int p_GET_TASKS = 27;
    public static final int p_BROADCAST_STICKY = 28;
    public static final int p_SYSTEM_ALERT_WINDOW = 29;
    public static final int p_BATTERY_STATS = 30;
    public static final int p_READ_EXTERNAL_STORAGE = 31;
    public static final int p_READ_PHONE_STATE = 10;

    public static final int p_Global = 215;

    public static final String str_wording_permission = "These permissions are required for sending SMS, Try submit button again ?";
    public static final String str_please_allowed_permission = "Please Allowed Permission";


    /**
     * Asks for every permission in value in one system request tagged with permission_id. An empty
     * array sends nothing, and a null array throws inside the try and ends in the toast.
     */
    public static void CheckPermission_storage_request(Activity activity, String[] value, int permission_id){

        try{
            List<String> permissionsNeeded = new ArrayList<String>();

            for(int i = 0; i < value.length; i++){
                permissionsNeeded.add(value[i]);
            }

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity,permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]),
                        permission_id);
            }
        }
        catch ( Exception e){
            Toast.makeText(activity,"Can't allow required permission",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as CheckPermission_storage_request: copies the names, requests them all under
     * permission_id, and shows a toast if anything throws.
     */
    public static void CheckPermission_s2(Activity activity, String[] value, int permission_id){

        try{
            List<String> permissionsNeeded = new ArrayList<String>();

            for(int i = 0; i < value.length; i++){
                permissionsNeeded.add(value[i]);
            }

            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(activity,permissionsNeeded.toArray
                            (new String[permissionsNeeded.size()]),
                        permission_id);
            }
        }
        catch ( Exception e){
            Toast.makeText(activity,"Can't allow required permission",Toast.LENGTH_LONG).show();
        }
    }


    // stores value under the key when set_get is set_id, reads the key when it is get_id
    public static final String setget_preference_str(String value,
                                              Context context,byte set_get, String key){
        // Also the result when reading a key that was never written, or when any exception is
        // caught below.
        String str_return ="";
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (set_get == set_id){
                // commit() writes before returning and its success flag is not checked. The method
                // returns the value it was given either way, so a round trip is: store "abc" under
                // strk_username, and a later get_id read of that key returns "abc".
                prefs.edit().putString(key,value).commit();
                str_return=value;
            }
            else if (set_get == get_id){
                str_return=prefs.getString(key,"");
            }
            else{
                return str_return;
            }
        }
        catch (Exception e){
        }
        return str_return;
    }

    /**
     * Flattens a JSON array of arrays: items within a row are joined with ",", and rows are joined
     * with "||". For example, [[1,2],[3]] becomes "1,2||3".
     */
    public static final String jsonArray_timeConvert(String jsonArray_){
        String str_result="";
        try{
            JSONArray jsonArray = new JSONArray(jsonArray_);
            LogCfgIsdk("JSONArray_ " + " : " + jsonArray);
            for (int i=0; i < jsonArray.length(); i++) {
                // optJSONArray returns null for a row that is not an array, and the length() call
                // below then throws into the catch.
                JSONArray jsonArray_row = jsonArray.optJSONArray(i);
                LogCfgIsdk("JSONArray_1"+" "+i + " : " + jsonArray_row);
                String str_value="";
                String str_result_1="";
                for(int j=0; j<jsonArray_row.length(); j++){
                    str_value = jsonArray_row.optString(j);
                    str_result_1=str_result_1+","+str_value;
                }

                // Strips the row's leading comma. An empty row makes this throw, and the method
                // then returns the rows joined so far, still starting with "||".
                str_result_1=str_result_1.substring(1,str_result_1.length());
                str_result=str_result+"||"+str_result_1;
                LogCfgIsdk("str_result"+" "+i + " : " + str_result);

            }

            // Strips the "||" before the first row. An empty outer array throws here, and "" is
            // returned.
            str_result=str_result.substring("||".length(),str_result.length());
            LogCfgIsdk("str_"+" result f "+  " : " + str_result);
        }
        catch (Exception e){

        }
        return str_result;
    }
    public static String get_result(Context context){
        // Reads the strk_result entry; "" when it was never stored.
        return setget_preference_str("",context,get_id,
                CfgIsdk.strk_result
        );
    }

    public static void hideKeyboard(Activity activity){
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                (activity.getCurrentFocus() == null ) ? null : activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
        );
    }

    /**
     * Prefills both fields from the credentials SetPasswordAndUsername stored, or empty text if
     * none were stored. It does nothing unless both fields are present.
     */
    public static void LoginValue(EditText et_username,EditText et_password, Activity activity){
        if (et_username != null && et_password != null) {
            String str_username = setget_preference_str("", activity, get_id,
                    CfgIsdk.strk_username
            );
            String str_password = setget_preference_str("", activity, get_id,
                    CfgIsdk.strk_password
            );
            et_username.setText(str_username);
            et_password.setText(str_password);
        }
    }
    public static String get_resource_name(Context context, String var) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException to the caller, since nothing here catches it.
        return res.getString(
                res.getIdentifier(
                        var, "string",
                        context.getPackageName())
        );

    }


    public static void SetPasswordAndUsername(Activity activity) {
        try{
            String str_json_id = setget_preference_str("", activity,
                    CfgIsdk.get_id, CfgIsdk.strk_game_id);

            // An empty or non-JSON stored value throws here, the catch ends the method, and no
            // credentials are written.
            JSONObject jsonObject = new JSONObject(str_json_id);

            String str_Username = jsonObject.optString("Username", "");
            String str_Password = jsonObject.optString("Password", "");
            String is_bond_to_garvitia = jsonObject.optString("IsBoundToGarvitia", "0");

            // Credentials are copied only when the bound flag is "1" and both Username and
            // Password are non-empty. Otherwise any values stored earlier are kept unchanged.
            if( is_bond_to_garvitia.equals("1")){
                if(!(str_Username.equals("")) && !(str_Password.equals(""))){
                    CfgIsdk.setget_preference_str(str_Username, activity, CfgIsdk.set_id, CfgIsdk.strk_username);
                    CfgIsdk.setget_preference_str(str_Password, activity, CfgIsdk.set_id, CfgIsdk.strk_password);

                }
            }
        }
        catch (Exception e){

        }

    }

    public static void doCheckAutoLoginResult(Activity activity, String result){
        CfgIsdk.LogCfgIsdk("doCheckAutoLoginResult");
    }

    /**
     * Compares fully qualified class names with each running service. On newer Android versions
     * getRunningServices reports only the caller's own services.
     */
    public static final boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.v("/b/", "is running");
                return true;
            }
        }
        Log.v("/b/", "is not running");
        return false;
    }
    public static void doInitGarvitiaUI(BoilerplateMain BoilerplateMain_){
        // Hands the prepared BoilerplateMain to WebApi unchanged.
        WebApi.init().doInitGarvitiaUI(BoilerplateMain_);
    }
    public static void printFacebookHashKey(Context context,Activity activity) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    // "SHA" selects SHA-1. Each signing certificate is hashed and Base64-encoded,
                    // and DEFAULT adds a trailing newline. The result reaches the log only when
                    // f_show_logx is true.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                    CfgIsdk.LogCfgIsdk("printFacebookHashKey() Hash Key: " + hashKey);
                }
            } catch (Exception e) {
                CfgIsdk.LogCfgIsdk("printFacebookHashKey()"+ e);
            }
        }

    public static void ForceFacebookLoginTest(final Activity activity) {
        LogCfgIsdk("ForceFacebookLoginTest");

        // Logging out first makes the login start a fresh session instead of reusing one. The
        // callbacks registered below only write log lines.
        LoginManager.getInstance().logOut();
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        final LoginManager loginManager = LoginManager.getInstance();
        final List<String> permissionNeeds = Arrays.asList("email", "public_profile");
        loginManager.logInWithReadPermissions( activity, permissionNeeds);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult loginResult) {
                LogCfgIsdk("onSuccess - doLogin");

            }

            @Override public void onCancel() {
                CfgIsdk.LogCfgIsdk("Facebook login canceled");
            }

            @Override public void onError(FacebookException error) {
                CfgIsdk.LogCfgIsdk("onError - doLogin: " + error.getMessage());
            }
        });
        LogCfgIsdk("ForceFacebookLoginTest E");
    }




    /**
     * Writes to logcat under the tag LogGameSdk only when f_show_logx is true. Since that flag is
     * a final false, every call here does nothing.
     */
    public static final void LogCfgIsdk(String logstring) {
        if(!CfgIsdk.f_show_logx) {
        }
        else{
            String str_trule="xxx";
            if (str_trule.equals("xxx")){
                Log.d("LogGameSdk",logstring);
            }
        }
    }

    public static final String str_display_sms_sent = "SMS Sent";


    public static final String str_floating_button_wording = "To show floating button, please enabled the \"Draw Over Other Apps\" permission";
    public static final String str_APIVersion2 = "APIVersion2";
    public static final String str_BANNER_Url_default = "BANNER_Url_default";
    public static final String str_CS_Url_default = "CS_Url_default";
    public static final String str_CustomParameter = "CustomParameter";
    public static final String str_GoodsName = "GoodsName";
    public static final String str_GoogleOrderId = "GoogleOrderId";
    public static final String str_aCharacterId = "aCharacterId";
    public static final String str_aCharacterLevel = "aCharacterLevel";
    public static final String str_aCharacterName = "aCharacterName";
    public static final String str_aServerId = "aServerId";
    public static final String str_GameProductId = "GameProductId";
    public static final String str_OrderId = "OrderId";
    public static final String str_send_sms_to = "Send SMS to";
    public static final String str_InGameName = "InGameName";
    public static final String str_CharacterName = "CharacterName";
    public static final String str_ServerName = "ServerName";
    public static final String str_Mode = "Mode";
    public static final String str_SetPref = "SetPref";
    public static final String str_please_install_fb = "Please install Facebook application to use this feature";
    public static final String str_please_login_first = "Please Login First";
    public static final String str_cantloadpayment = "Can't load payment";

}
