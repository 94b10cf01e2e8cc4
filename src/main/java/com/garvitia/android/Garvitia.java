/*
 * Acts as the host app's single entry point for login, top-up, web pages, tracking and lifecycle
 * forwarding. getInstance builds the one instance and sends a remote UI-config request. login
 * applies that config, read from preferences or fetched and delivered back through onCallbackSdk,
 * and then calls loginp. Each screen gets a new NavigationController appended to mNavigatorList,
 * and back presses, configuration changes and activity results are routed to those controllers.
 * Storage-permission requests park a listener or filename in fields and resume under request code
 * 1101 or 1103, while lifecycle hooks record timestamp intervals in preferences through
 * doTimeTracking.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.FacebookSharedController;
import com.garvitia.android.controller.GarvitiaLoginChannelViewController;
import com.garvitia.android.controller.GarvitiaLogoutViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;

import custom.BoilerplateMain;
import custom.BoilerplateUserDetail;
import custom.CfgIsdk;
import custom.InterfaceCallbackSdk;
import custom.ServiceTimeReport;
import custom.TrackerApp;
import custom.TrackerOption;
import custom.WebApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Garvitia  implements InterfaceCallbackSdk{
    private String TAG = "Garvitia";
    /**
     * Shared by every caller of getInstance. onDestroy sets it back to null, so the next
     * getInstance builds a fresh instance and repeats the startup steps.
     */
    private static Garvitia mSingletonInstance;
    private ActionManager mActionManager;
    private ArrayList<NavigationController> mNavigatorList;
    /**
     * Set by loginp when storage permission is missing. onActivityResult and
     * onRequestPermissionsResult pass it back to loginp after a grant under 1101.
     */
    private AuthenticationListener mTempAuthenticationListener;
    /**
     * Holds the share waiting on a 1103 grant. It is non-null only between the permission request
     * and the grant handled in onRequestPermissionsResult.
     */
    private String mTempShareFilename;
    /**
     * Private so that instances come only from getInstance.
     */
    private Garvitia() {}

    String is_banner_show = "";
    /**
     * Holds "1" only after config_ui has parsed a config whose "s" field is "1". It stays empty
     * otherwise, and showFloatingController acts only on "1".
     */
    String is_floating_show = "";

    /**
     * Saved by login so that config_ui and the asynchronous onCallbackSdk can reach the caller's
     * activity and listener. Both are null until login has run.
     */
    Activity Activitylg ;
    AuthenticationListener AuthenticationListenerlg;

    /**
     * Only the first call builds and initializes the instance. Later calls return the same object
     * and ignore the activity passed in.
     */
    public static Garvitia getInstance(Activity activity){

        if(mSingletonInstance == null){
            mSingletonInstance = new Garvitia();
            mSingletonInstance.init(activity);

            // Stored floating x/y are cleared to empty strings at startup so an earlier position
            // is not reused. config_ui writes new values when a config with "s" equal to "1"
            // arrives.
            CfgIsdk.isShowRemoteFloating = false;
            CfgIsdk.setget_preference_str("",activity, CfgIsdk.set_id,CfgIsdk.strk_floating_x);
            CfgIsdk.setget_preference_str("",activity, CfgIsdk.set_id,CfgIsdk.strk_floating_y);
            // Unlike the request in login, this one sets no InterfaceCallbackSdk_ or listener on
            // the holder, only the activity.
            BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
            BoilerplateMain_.Activity_ = activity;
            BoilerplateMain_.setInitGarvitiaUI();
            WebApi.init().doInitGarvitiaUI(BoilerplateMain_);

        }
        return mSingletonInstance;
    }


    /**
     * Runs once from getInstance. It binds the first ActionManager to the activity and starts an
     * empty navigator list that the open* methods append to.
     */
    private void init(Activity activity){
        Log.v("/b/","9o18:1258");
        ILog.d(TAG, "Initialize Garvitia SDK. version: 2, name: 1.0.2-without-try-catch");
        FacebookSdk.setIsDebugEnabled(true);
        mActionManager = new ActionManager();
        mActionManager.init(activity);
        mNavigatorList = new ArrayList<NavigationController>();
    }

    public void addNavigationController(NavigationController controller) {
        mNavigatorList.add(controller);
    }

    public void removeNavigationController(NavigationController controller) {
        mNavigatorList.remove(controller);
    }

    /**
     * Nothing happens unless a game id is stored in preferences. Otherwise any existing
     * ActionManager is torn down before a new one is built and shown, so the old one is not left
     * running alongside it.
     */
    public void showFloatingAction(Activity activity) {

        // In this class, calls with get_id are used as reads of the named key and calls with
        // set_id store the first argument under it.
        if (TextUtils.isEmpty(CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,CfgIsdk.strk_game_id))) {

        } else {
            if (mActionManager != null) {
                mActionManager.onDestroy();
            }
            mActionManager = new ActionManager();
            mActionManager.init(activity);
            mActionManager.show();
        }
    }


    /**
     * Overwrites the four per-state interval lists with "[]" and then starts ServiceTimeReport.
     * doTimeTracking can only append to a stored value that parses as a JSON array, so recording
     * needs this reset first. Calling it again discards all recorded intervals.
     */
    public static void doTrackingUserTime(Activity activity) {
        JSONArray array_cr = new JSONArray();
        CfgIsdk.setget_preference_str(array_cr.toString(),activity, CfgIsdk.set_id,CfgIsdk.strk_lc_create);

        JSONArray array_des = new JSONArray();
        CfgIsdk.setget_preference_str(array_des.toString(),activity, CfgIsdk.set_id,CfgIsdk.strk_lc_destroy);

        JSONArray array_ps = new JSONArray();
        CfgIsdk.setget_preference_str(array_ps.toString(),activity, CfgIsdk.set_id,CfgIsdk.strk_lc_pause);

        JSONArray array_res = new JSONArray();
        CfgIsdk.setget_preference_str(array_res.toString(),activity, CfgIsdk.set_id,CfgIsdk.strk_lc_resume);

        ServiceTimeReport.StartServiceOne(activity);
    }

    /**
     * If trackerInit has not run, the purchase is dropped and only a toast is shown.
     */
    public static void trackingPurchase(Activity activity , TrackerOption trackerOption) {
        if (!TrackerApp.isInit){
            Toast.makeText(activity, "TrackerApp Not Initialize", Toast.LENGTH_LONG).show();
        }else {
            TrackerApp.init().doTrackingPurchase(trackerOption);
        }
    }


    /**
     * Same initialization check as trackingPurchase. A non-null option also gets the activity
     * attached before it is handed to TrackerApp.
     */
    public static void trackingEvent(Activity activity , TrackerOption trackerOption) {
        if (!TrackerApp.isInit){
            Toast.makeText(activity, "TrackerApp Not Initialize", Toast.LENGTH_LONG).show();
        }else {
            if (trackerOption != null){
                trackerOption.Activity_ = activity;
            }
            CfgIsdk.LogCfgIsdk("TA trackingEvent ");
            TrackerApp.init().doTrackingEvent(trackerOption);
        }
    }


    /**
     * Sends the user detail through WebApi without any initialization or login check.
     */
    public  static void user_detail(Activity activity , BoilerplateUserDetail boilerplateUserDetail) {

        BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
        BoilerplateMain_.BoilerplateUserDetail_ = boilerplateUserDetail;
        WebApi.init().doUserDetail(BoilerplateMain_);
    }

    /**
     * Must be called before trackingPurchase or trackingEvent, which otherwise only show a toast.
     */
    public static void trackerInit(Context context,  boolean isDebug , String appId) {
        TrackerApp.init().doInit(context, isDebug, appId);
    }


    /**
     * Two paths. If no UI config is cached under strk_InitGarvitiaUI, a request is sent with this
     * object as callback and the method returns; onCallbackSdk later caches the result, applies it
     * and calls loginp. If a config is cached, it is applied here and loginp runs at once.
     * Example: the first login fetches the config, and a second login reads it from preferences
     * and goes straight to loginp.
     */
    public void login(Activity activity, AuthenticationListener authenticationListener) {
        Activitylg = activity;
        AuthenticationListenerlg = authenticationListener;
        String s ="";
        // Exceptions in this block are swallowed. Execution then falls through to config_ui and
        // loginp with whatever s holds at that point, possibly the empty initial value.
        try {

           s = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,CfgIsdk.strk_InitGarvitiaUI);
            CfgIsdk.LogCfgIsdk("login config "+s);

            if(TextUtils.isEmpty(s)){

                BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
                BoilerplateMain_.Activity_ = activity;
                BoilerplateMain_.InterfaceCallbackSdk_ = this;
                BoilerplateMain_.AuthenticationListener_ = authenticationListener;
                BoilerplateMain_.setInitGarvitiaUI();

                WebApi.init().doInitGarvitiaUI(BoilerplateMain_);
                return;
            }


        }catch (Exception e){

        }

        config_ui(s);

        loginp(activity, authenticationListener);
    }



    /**
     * Parses the config JSON and changes state only when "s" is "1". Example:
     * {"s":"1","is_floating_show":"1","floating_x":"10"} sets is_floating_show to "1", stores "10"
     * as x and "" as y. An empty or malformed string throws inside the try and leaves the earlier
     * flags unchanged.
     */
    private void config_ui(String s){

        try {

            JSONObject config=new JSONObject(s);

            if(config.optString("s","").equals("1")){
                is_banner_show = config.optString("is_banner_show","");
                is_floating_show = config.optString("is_floating_show","");
                String  floating_x = config.optString("floating_x","");
                String  floating_y = config.optString("floating_y","");
                // The positions are written through Activitylg, so this depends on login having
                // stored the activity first.
                CfgIsdk.setget_preference_str(floating_x,Activitylg, CfgIsdk.set_id,CfgIsdk.strk_floating_x);
                CfgIsdk.setget_preference_str(floating_y,Activitylg, CfgIsdk.set_id,CfgIsdk.strk_floating_y);
            }

        }catch (Exception e){

        }


    }

    /**
     * Shows the floating action on the activity saved by login, and only after config_ui has set
     * is_floating_show to "1". Any exception is swallowed.
     */
    public void  showFloatingController (){

        try {

            if (is_floating_show.equals("1") ){
                showFloatingAction(Activitylg);
            }

        }catch (Exception e){

        }
    }



    /**
     * Without write-storage permission, this shows nothing: it parks the listener and asks under
     * 1101, and the grant handlers call it again. With permission, the new navigation controller
     * is added to mNavigatorList before the push, so onBackPressed and result forwarding reach the
     * login screen.
     */
    private void loginp(Activity activity, AuthenticationListener authenticationListener) {
        if(!Util.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            mTempAuthenticationListener = authenticationListener;
            Util.askingForStoragePermissions(activity, 1101);
        } else{
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);

            GarvitiaLoginChannelViewController viewController = new GarvitiaLoginChannelViewController(activity);
            viewController.setAuthenticationListener(authenticationListener);
            viewController.init();
            navigationController.pushViewController(viewController);
        }
    }

    /**
     * The ActionManager is torn down but the field keeps the reference until showFloatingAction
     * replaces it or onDestroy clears it. The logout controller is only initialized and is not
     * pushed onto a navigation controller.
     */
    public void logout(Activity activity, AuthenticationListener authenticationListener) {
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }
        GarvitiaLogoutViewController viewController = new GarvitiaLogoutViewController(activity);
        viewController.setAuthenticationListener(authenticationListener);
        viewController.init();
    }

    public void facebookShared(Activity activity, final String filename) {
        // The share asks under its own request code 1103, so its grant resumes the share (parked
        // here) and not the login, which asks under 1101.
        if(!Util.isPermissionGranted(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // Parked for onRequestPermissionsResult, which resumes the share after a 1103 grant.
            mTempShareFilename = filename;
            Util.askingForStoragePermissions(activity, 1103);
        } else {
            // This read-permission request also uses 1103, but the share proceeds at once without
            // waiting. Its result finds mTempShareFilename null and does not start the share
            // again.
            Util.askingForPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1103);

            FacebookSharedController facebookSharedController = new FacebookSharedController(activity);
            facebookSharedController.setFilename(filename);
            facebookSharedController.init();
        }
    }

    /**
     * Opens the bind-account screen only when preferences report a logged-in user. Otherwise it
     * returns without any feedback.
     */
    public void bindAccount(Activity activity) {
        if (SharedPreferencesManager.getInstance(activity).isUserLoggedIn()) {
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);

            ChooseBindAccountViewController viewController = new ChooseBindAccountViewController(activity);
            viewController.init();
            navigationController.pushViewController(viewController);
        }
    }


    /**
     * The page URL is the customer-service base constant with the game id from string resources
     * appended directly; no separator is added here.
     */
    public void openCS(Activity activity) {
        NavigationController navigationController = new NavigationController(activity);
        mNavigatorList.add(navigationController);

        WebViewViewController viewController = new WebViewViewController(activity);
        String gameId = StringResourceReader.getGameId(activity);
        String url = RequestFactory.CUSTOMER_SERVICE_URL + gameId;

        viewController.setUrl(url);
        viewController.init();
        navigationController.pushViewController(viewController);
    }

    /**
     * Same web-page pattern as openCS. Here any exception is caught and reported with a short
     * toast instead of reaching the caller.
     */
    public void openPaymentHistory(Activity activity) {
        try {
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);

            WebViewViewController viewController = new WebViewViewController(activity);
            String gameId = StringResourceReader.getGameId(activity);
            String url = RequestFactory.PAYMENT_HISTORY_URL + gameId;
            viewController.setUrl(url);
            viewController.init();
            navigationController.pushViewController(viewController);
        } catch (Exception e) {
            Toast.makeText(activity, "Can't open WebView", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guarded web-page pattern as openPaymentHistory, using the NIMO_URL base.
     */
    public void openNimo(Activity activity) {
        try {
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);

            WebViewViewController viewController = new WebViewViewController(activity);
            String gameId = StringResourceReader.getGameId(activity);
            String url = RequestFactory.NIMO_URL + gameId;
            viewController.setUrl(url);
            viewController.init();
            navigationController.pushViewController(viewController);
        } catch (Exception e) {
            Toast.makeText(activity, "Can't open WebView", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag comes from the strk_is_banner_show preference. Any non-empty value other than "0"
     * opens the banner, so "1" or "yes" opens it while "" or "0" does not.
     */
    public void openBanner(Activity activity) {

        boolean isBannerShow = false;
        String str_is_banner_show = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,CfgIsdk.strk_is_banner_show);

        if (!TextUtils.isEmpty(str_is_banner_show)) {
            if (!str_is_banner_show.equals("0")) {
                isBannerShow = true;
            } else {
                isBannerShow = false;
            }
        } else {
            isBannerShow = false;
        }

        if (isBannerShow) {
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);
            WebViewViewController viewController = new WebViewViewController(activity);
            String gameId = StringResourceReader.getGameId(activity);
            String url = RequestFactory.BANNER_URL + gameId;
            viewController.setUrl(url);
            viewController.init();
            navigationController.pushViewController(viewController);
        }
    }

    /**
     * The popup itself is handled by NavigationController. The controller is still recorded in
     * mNavigatorList so back presses and results reach it.
     */
    public void showStatusPopup(Activity activity, String url, PopupViewListener popupViewListener) {
        NavigationController navigationController = new NavigationController(activity);
        mNavigatorList.add(navigationController);

        navigationController.showStatusPopup(url, popupViewListener);
    }

    /**
     * Same pattern as openCS with EVENT_URL. There is no try, so failures propagate to the caller.
     */
    public void openEvent(Activity activity) {
        NavigationController navigationController = new NavigationController(activity);
        mNavigatorList.add(navigationController);

        WebViewViewController viewController = new WebViewViewController(activity);
        String gameId = StringResourceReader.getGameId(activity);
        String url = RequestFactory.EVENT_URL + gameId;
        viewController.setUrl(url);
        viewController.init();
        navigationController.pushViewController(viewController);
    }

    /**
     * Same pattern as openEvent with EULA_URL.
     */
    public void openEula(Activity activity) {
        NavigationController navigationController = new NavigationController(activity);
        mNavigatorList.add(navigationController);

        WebViewViewController viewController = new WebViewViewController(activity);
        String gameId = StringResourceReader.getGameId(activity);
        String url = RequestFactory.EULA_URL + gameId;
        viewController.setUrl(url);
        viewController.init();
        navigationController.pushViewController(viewController);
    }

    /**
     * Like bindAccount, does nothing unless preferences report a logged-in user.
     */
    public void openProfile(Activity activity) {
        if (SharedPreferencesManager.getInstance(activity).isUserLoggedIn()) {
            NavigationController navigationController = new NavigationController(activity);
            mNavigatorList.add(navigationController);

            ProfileViewController viewController = new ProfileViewController(activity);
            viewController.init();
            navigationController.pushViewController(viewController);
        }
    }

    /**
     * The order data goes to the controller twice. Order id, server id and name, character id,
     * in-game name and goods name are copied into BoilerplateMain_ and also passed through
     * setters. Character level, goods id and custom parameters are passed only through setters.
     * Everything is set before init.
     */
    public void topup(Activity activity, String sGameOrderId, String sServerId, String sServerName, String sCharacterLevel, String sCharacterId, String sInGameName, String sGoodsId, String sGoodsName, String customParameters, TopupListener topupListener) {
        NavigationController navigationController = new NavigationController(activity);
        mNavigatorList.add(navigationController);

        ChooseVendorViewController viewController = new ChooseVendorViewController(activity);

        viewController.BoilerplateMain_ = BoilerplateMain.init();
        viewController.BoilerplateMain_.sGameOrderId = sGameOrderId;
        viewController.BoilerplateMain_.sServerId = sServerId;
        viewController.BoilerplateMain_.sServerName = sServerName;
        viewController.BoilerplateMain_.sCharacterId = sCharacterId;
        viewController.BoilerplateMain_.sInGameName = sInGameName;
        viewController.BoilerplateMain_.sGoodsName = sGoodsName;

        viewController.setTopupListener(topupListener);
        viewController.setOrderId(sGameOrderId);
        viewController.setServerId(sServerId);
        viewController.setServerName(sServerName);
        viewController.setCharacterLevel(sCharacterLevel);
        viewController.setCharacterId(sCharacterId);
        viewController.setCharacterName(sInGameName);
        viewController.setGoodsId(sGoodsId);
        viewController.setGoodsName(sGoodsName);
        viewController.setCustomParameters(customParameters);
        viewController.init();
        navigationController.pushViewController(viewController);
    }

    /**
     * Reads "ia", "im" and "url" first from the given bundle and then from the activity's intent
     * extras. When the extras exist, they replace all three values, even with null when a key is
     * missing there.
     */
    public void logPushNotificationOpen(Activity activity, Bundle bundle) {
        ILog.d(TAG, "logPushNotificationOpen. bundle: " + bundle + ", intent: " + activity.getIntent());

        Intent intent = activity.getIntent();
        String adsId = null;
        String imageUrl = null;
        String url = null;


        if (bundle != null) {
            for (String key : bundle.keySet()) {
                ILog.d(TAG, "key=" + key + ", value=" + bundle.get(key));
            }
            adsId = bundle.getString("ia");
            imageUrl = bundle.getString("im");
            url = bundle.getString("url");
        }
        if (intent != null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle != null) {
                for (String key : intentBundle.keySet()) {
                    ILog.d(TAG, "extras: key=" + key + ", value=" + intentBundle.get(key));
                }

                adsId = intentBundle.getString("ia");
                imageUrl = intentBundle.getString("im");
                url = intentBundle.getString("url");

            }
        }

        // A missing or empty ad id or image URL falls back to the last stored push values. The URL
        // has no such fallback.
        if (adsId == null || adsId.isEmpty()) {
            adsId = SharedPreferencesManager.getLastPushAdsId(activity.getApplicationContext());
        }
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageUrl = SharedPreferencesManager.getLastPushImageUrl(activity.getApplicationContext());
        }

        // The open is logged when either the ad id or the image URL is non-empty.
        if ((adsId != null && !adsId.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
            LogManager.getInstance().doLogPushNotificationOpen(activity, adsId, imageUrl);
        }

        if(url != null && !url.isEmpty()){
            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }
    }

    /**
     * The most recently added navigation controller decides the back press. The ActionManager is
     * asked only when the list is empty, and false tells the host to handle the press itself.
     */
    public boolean onBackPressed() {
        ILog.d(TAG, "onBackPressed");
        if(mNavigatorList.size() > 0){
            NavigationController navigationController = mNavigatorList.get(mNavigatorList.size() - 1);
            return navigationController.onBackPressed();
        } else if (mActionManager != null) {
            return mActionManager.onBackPressed();
        }
        return false;
    }


    /* ***** life cycle ***** */
    public void onConfigurationChanged(Configuration newConfig) {
        // Every tracked controller is notified, not just the top one, and then the ActionManager.
        for (NavigationController navigationController : mNavigatorList) {
            navigationController.onConfigurationChanged(newConfig);
        }
        mActionManager.onConfigurationChanged(newConfig);
    }


    /**
     * Records the create timestamp and then checks the saved-state bundle and the launch intent
     * for a push notification open.
     */
    public void onCreate(Activity activity, Bundle argbundle) {
        doTimeTracking(activity, "onCreate");
        ILog.d(TAG, "onCreate");

        logPushNotificationOpen(activity, argbundle);

    }


    /**
     * Start and stop are passed straight to AccountManager.
     */
    public void onStart(Activity activity) {
        ILog.d(TAG, "onStart");
        AccountManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        ILog.d(TAG, "onStop");
        AccountManager.getInstance().onStop(activity);
    }

    /**
     * The destroy interval is recorded and the game state is marked before the report service
     * stops. Clearing the singleton makes the next getInstance rebuild everything, and the
     * ActionManager is torn down and dropped.
     */
    public void onDestroy(Activity activity) {
        doTimeTracking(activity, "onDestroy");
        CfgIsdk.setget_preference_str("onDestroy",activity, CfgIsdk.set_id,CfgIsdk.strk_gamestate);
        ServiceTimeReport.StopService(activity);


        ILog.d(TAG, "onDestroy");

        mSingletonInstance = null;
        if(mActionManager != null){
            mActionManager.onDestroy();
        }
        mActionManager = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        AccountManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);

        // Results go to every tracked controller, not only the top one.
        for (NavigationController navigationController : mNavigatorList) {
            navigationController.onActivityResult(requestCode, resultCode, intent);
        }

        // A grant under request code 1101 starts login with the listener last parked by loginp.
        if(requestCode == 1101){
            if(Util.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                loginp(activity, mTempAuthenticationListener);
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        ILog.d(TAG, "onRequestPermissionsResult::requestCode: " +  requestCode);
        // Same resume rule as onActivityResult: a grant under 1101 continues the login parked in
        // loginp, and a grant under 1103 the share parked in facebookShared.
        if(requestCode == 1101) {
            if(Util.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                loginp(activity, mTempAuthenticationListener);
            }
        } else if(requestCode == 1103 && mTempShareFilename != null) {
            if(Util.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                String filename = mTempShareFilename;
                // Cleared before facebookShared runs, so a later 1103 result finds nothing parked
                // and cannot start the share a second time.
                mTempShareFilename = null;
                facebookShared(activity, filename);
            }
        }
    }

    /**
     * Pause and resume only record timestamps.
     */
    public void onPause(Activity activity) {
        doTimeTracking(activity, "onPause");
    }

    public void onResume(Activity activity) {
        doTimeTracking(activity, "onResume");
    }


    /* ***** track time ****** */

    public void doTimeTracking(Activity activity, String state) {

        String str_key = "";
        String str_key_isi = "";
        String strk_lc_state = "";

        JSONArray array;
        JSONArray arrayNew;

        String state_previous_time = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,CfgIsdk.strk_lc_prevstatetime);
        String state_previous = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,CfgIsdk.strk_lc_prevstate);

        CfgIsdk.LogCfgIsdk("doTimeTracking  state_previous_time "+state_previous_time);
        CfgIsdk.LogCfgIsdk("doTimeTracking  state_previous "+state_previous);

        // The stored previous state is only logged. It is replaced with the current state and then
        // cleared again at the end of the call.
        state_previous = state;
        CfgIsdk.setget_preference_str(state_previous,activity, CfgIsdk.set_id,CfgIsdk.strk_lc_prevstate);

        CfgIsdk.LogCfgIsdk("doTimeTracking  state_now "+state_previous);


        strk_lc_state = state;


        // track time
        CfgIsdk.LogCfgIsdk("ServiceTimeReport "+"strk_lc_state "+strk_lc_state);
        if (state.equals("onDestroy")) {
            str_key = CfgIsdk.strk_lc_destroy;
        } else if (state.equals("onPause")) {
            str_key = CfgIsdk.strk_lc_pause;
        } else if (state.equals("onCreate")) {
            str_key = CfgIsdk.strk_lc_create;
        } else if (state.equals("onResume")) {
            str_key = CfgIsdk.strk_lc_resume;
        }

        CfgIsdk.LogCfgIsdk("doTimeTracking "+"str_key "+str_key);
        CfgIsdk.LogCfgIsdk("doTimeTracking "+"strk_lc_state "+strk_lc_state);

        if (TextUtils.isEmpty(strk_lc_state)) {

        } else {
            String action_duration_array = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,str_key.trim());

            long milliseconds = System.currentTimeMillis();

            // The current time is saved before the list is parsed, so the next call measures from
            // this call even if this interval is not recorded.
            CfgIsdk.setget_preference_str(String.valueOf(milliseconds),activity, CfgIsdk.set_id,CfgIsdk.strk_lc_prevstatetime);


            CfgIsdk.LogCfgIsdk("doTimeTracking "+"ServiceTimeReport "+"time "+
                    CfgIsdk.setget_preference_str(String.valueOf(milliseconds),activity, CfgIsdk.get_id,CfgIsdk.strk_lc_prevstatetime));

            // append the [previous time, now] interval to the stored list for this state
            parsing:
            try {
                // If the stored value is empty or not a JSON array, the constructor throws and the
                // swallowed exception leaves action_duration_array unchanged, so this interval is
                // lost.
                array = new JSONArray(action_duration_array);
                arrayNew = new JSONArray();

                if (TextUtils.isEmpty(state_previous_time)) {
                    // With no previous time, as on the first tracked call, the labeled break skips
                    // appending and leaves the list untouched.
                    break parsing;
                }

                // A non-numeric stored time throws here, and the swallowed exception drops the
                // interval.
                long previous_time = Long.valueOf(state_previous_time).longValue();
                arrayNew.put(previous_time);
                arrayNew.put(milliseconds);
                array.put(arrayNew);
                action_duration_array = array.toString();

            } catch (Exception e) {

            }

            // The list is written back only when a previous time existed. A failed parse writes
            // back the unchanged value.
            if (!TextUtils.isEmpty(state_previous_time)) {
                CfgIsdk.setget_preference_str(action_duration_array,activity, CfgIsdk.set_id,str_key.trim());
            }

            CfgIsdk.LogCfgIsdk("doTimeTracking "+"ServiceTimeReport "+"str_key "+
                CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,str_key.trim()));
        }

        CfgIsdk.setget_preference_str("",activity, CfgIsdk.set_id,CfgIsdk.strk_lc_prevstate);

        // This read-back only feeds the log lines below.
        str_key_isi = CfgIsdk.setget_preference_str("",activity, CfgIsdk.get_id,str_key.trim());

        CfgIsdk.LogCfgIsdk("doTimeTracking "+"strk_lc_state "+strk_lc_state);
        CfgIsdk.LogCfgIsdk("doTimeTracking "+"str_key "+str_key);
        CfgIsdk.LogCfgIsdk("doTimeTracking "+"str_key_isi "+str_key_isi);

    }



    /* ***** call back ****** */
    @Override
    public void onCallbackSdk(BoilerplateMain BoilerplateMain_) {
        // A null holder and any flag other than strk_doLogin are ignored.
        if(BoilerplateMain_ ==null){
            return;
        }
        if(CfgIsdk.strk_doLogin.equals(BoilerplateMain_.flag)){
            CfgIsdk.LogCfgIsdk("SDK Garvitia onCallbackSdk strk_doLogin BoilerplateMain_.url_result "+BoilerplateMain_.url_result);
            // Caching the result under strk_InitGarvitiaUI lets the next login skip the request
            // and apply the config directly.
            CfgIsdk.setget_preference_str(BoilerplateMain_.url_result,BoilerplateMain_.Activity_, CfgIsdk.set_id,CfgIsdk.strk_InitGarvitiaUI);
            CfgIsdk.LogCfgIsdk("SDK Garvitia onCallbackSdk s "+BoilerplateMain_.url_result);
            config_ui(BoilerplateMain_.url_result);
            // This callback runs on OkHttp's thread; the login screen must be built on the UI thread.
            Activitylg.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Continues the login with the activity and listener that login saved in
                    // fields.
                    loginp(Activitylg,AuthenticationListenerlg);
                }
            });
        }
    }
}
