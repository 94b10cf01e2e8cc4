/*
 * Bridges the game activity and the Garvitia SDK through static members. onCreate stores the
 * activity and the SDK instance, and every lifecycle method then forwards to the SDK; resume,
 * pause and destroy call doTrackingUserTime first. login, logout and pay hand listeners to the
 * SDK, and those listeners report outcomes back as named ReflectionHelper.callLua events. The
 * statistics methods parse role JSON into tracker events and user details, and adjustTrackEvent
 * posts an Adjust event on the UI thread.
 */
package com.velrobex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.velrobex.ReflectionHelper;
import com.velrobex.android.L3K.AppMainActivity;
import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

import custom.BoilerplateUserDetail;
import custom.TrackerOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  SDK 封装接口
 */
public class SdkHelper{

    /**
     * Set by onCreate and replaced by each new activity. Every other method dereferences it or
     * garvitia, so calling one before onCreate throws NullPointerException.
     */
    public static AppMainActivity appActivity;
    /**
     * Obtained once in onCreate. openCS, bindAccount, openProfile, openEvent, openEula and the
     * login success path call Garvitia.getInstance again instead of reading this field.
     */
    public static Garvitia garvitia;
    /**
     * Log tag, used only by the login callback.
     */
    public static String TAG = "SdkHelper-garvitia";

    public static void onCreate(AppMainActivity activity, Bundle savedInstance) {


        appActivity = activity;
        garvitia = Garvitia.getInstance(activity);
        // Resets the interval lists before each lifecycle call records its interval. Also called
        // on resume, pause and destroy, but not on start or stop.
        Garvitia.doTrackingUserTime(appActivity);
        garvitia.onCreate(activity,savedInstance);

        Garvitia.trackerInit(appActivity.getApplicationContext(),true,"YOUR_TRACKER_APP_ID");
    }

    public static void onDestroy() {
        Garvitia.doTrackingUserTime(appActivity);
        garvitia.onDestroy(appActivity);
    }

    public static void onResume() {
        Garvitia.doTrackingUserTime(appActivity);
        garvitia.onResume(appActivity);
    }

    public static void onStart() {
        garvitia.onStart(appActivity);
    }

    public static void onPause() {
        Garvitia.doTrackingUserTime(appActivity);
        garvitia.onPause(appActivity);
    }

    public static void onStop() {
        garvitia.onStop(appActivity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        garvitia.onActivityResult(appActivity,requestCode,resultCode,data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        garvitia.onRequestPermissionsResult(appActivity,requestCode,permissions,grantResults);
    }

    /**
     * The boolean goes straight back to AppMainActivity, where true suppresses the default back
     * behaviour.
     */
    public static boolean onBackPressed() {
        return garvitia.onBackPressed();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        garvitia.onConfigurationChanged(newConfig);
    }

    public static void login() {
        garvitia.login(appActivity,new AuthenticationListener(){
            @Override
            public void onAuthenticated(int code,Account account){
                // A code of 1 is the only success value checked; any other code counts as failure.
                if (code == 1){
                    garvitia.openBanner(appActivity);
                    Log.d(TAG, "Successfully logged in");
                    // Sends the account token and id as arguments, whereas the failure event below
                    // carries no arguments.
                    ReflectionHelper.callLua("sdk_login_ok",account.getToken(), account.getId());
                    Garvitia.getInstance(appActivity).showFloatingAction(appActivity);
                } else {
                    Log.d(TAG, "Log in fail");
                    ReflectionHelper.callLua("sdk_login_failed");
                }
            }
        });
    }

    public static void loginStatistics(){
    }

    /**
     * Sends a "CreateRole" event whose bundle holds only the role name, then sends the five-field
     * user detail. Each getString throws JSONException when its key is missing, and the single
     * catch stops the method at that point. For example, if serverIDStr is absent, the CreateRole
     * event has already gone out but user_detail is never sent. Android's org.json getString turns
     * numbers into text, so a level of 0 becomes "0".
     */
    public static void CreateRoleStatistics(String roleInfo){
        try {
            TrackerOption option = TrackerOption.init();
            JSONObject jsonObject = new JSONObject(roleInfo);
            Bundle bundleCreateRole = new Bundle();
            bundleCreateRole.putString("RoleName",jsonObject.getString("gameRoleName"));//角色名称
            option.trackingEventKochava("CreateRole", bundleCreateRole);
            Garvitia.trackingEvent(appActivity, option);

            BoilerplateUserDetail userDetail = BoilerplateUserDetail.init();
            userDetail.user_detail(
                    appActivity,
                    jsonObject.getString("serverIDStr"),//服务器ID
                    jsonObject.getString("serverName"),//服务器名称
                    jsonObject.getString("gameRoleName"),//角色名称
                    jsonObject.getString("gameRoleLevelStr"),//等级
                    jsonObject.getString("gameRoleID")//角色ID
            );

            Garvitia.user_detail(appActivity,userDetail);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the same user-detail path as CreateRoleStatistics but sends no event. The argument
     * order is server ID, server name, role name, level, then role ID.
     */
    public static void LevelUpStatistics(String roleInfo){
        try{
            JSONObject jsonObject = new JSONObject(roleInfo);
            BoilerplateUserDetail userDetail = BoilerplateUserDetail.init();
            userDetail.user_detail(appActivity, jsonObject.getString("serverIDStr"),
                    jsonObject.getString("serverName"),
                    jsonObject.getString("gameRoleName"),
                    jsonObject.getString("gameRoleLevelStr"),
                    jsonObject.getString("gameRoleID"));
            Garvitia.user_detail(appActivity,userDetail);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public static void UpdataStatistics(){
    }

    public static void insertPayProduct(String productID, String productName) {
    }

    /**
     * Each of these screen openers fetches the SDK instance again through getInstance(appActivity)
     * instead of reading the garvitia field.
     */
    public static void openCS() {
        Garvitia.getInstance(appActivity).openCS(appActivity);
    }

    public static void bindAccount() {
        Garvitia.getInstance(appActivity).bindAccount(appActivity);
    }

    public static void openProfile() {
        Garvitia.getInstance(appActivity).openProfile(appActivity);
    }

    public static void openEvent() {
        Garvitia.getInstance(appActivity).openEvent(appActivity);
    }

    public static void openEula() {
        Garvitia.getInstance(appActivity).openEula(appActivity);
    }

    public static void pay(String orderInfo) {
        try {
            // Declared final so that the listener below can read amount and goodsName later.
            final JSONObject jsonObjectOrder = new JSONObject(orderInfo);

            // All nine fields are read before topup is called, so a missing key throws
            // JSONException and no payment starts. The amount field is not among them; it is read
            // only inside the callback.
            garvitia.topup(appActivity,
                    jsonObjectOrder.getString("cpOrderID"),//CP订单号
                    jsonObjectOrder.getString("serverIDStr"),//服务器ID
                    jsonObjectOrder.getString("serverName"),//服务器名称
                    jsonObjectOrder.getString("gameRoleLevel"),//玩家等级
                    jsonObjectOrder.getString("gameRoleID"),//玩家ID
                    jsonObjectOrder.getString("gameRoleName"),//玩家名称
                    jsonObjectOrder.getString("goodsID"), //充值商品ID
                    jsonObjectOrder.getString("goodsName"),//充值商品名称
                    jsonObjectOrder.getString("Ext") //扩展信息
                    ,new TopupListener(){
                        public void onTopupComplete(int code,Payment payment){
                            if (code == 1) {
                                // The game is told of success before purchase tracking runs. If
                                // amount is missing or not numeric, the catch below skips
                                // tracking, but sdk_pay_ok has already been sent.
                                ReflectionHelper.callLua("sdk_pay_ok",payment.getOrderId());
                                try {
                                    TrackerOption option = TrackerOption.init();
                                    double amount = jsonObjectOrder.getDouble("amount");
                                    // Currency is fixed to "USD" whatever the order contains; for
                                    // example, an amount of 4.99 is tracked as 4.99 USD.
                                    option.trackingPurchaseKochava("Purchase", jsonObjectOrder.getString("goodsName"), "USD", amount);
                                    Garvitia.trackingPurchase(appActivity,option);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            } else {
                                //failed

                                ReflectionHelper.callLua("sdk_pay_failed");
                            }
                        }
                           }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void logout() {
        garvitia.logout(appActivity,new AuthenticationListener(){
            @Override
            public void onAuthenticated(int code,Account account){
                // Only code 1 produces a callback. Any other code ends silently, so the game is
                // not told that logout failed.
                if (code == 1){
                    ReflectionHelper.callLua("sdk_logout");
                }
            }

        });
    }
    public static void consume(int number) {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void queryInventory(int number) {

        appActivity.runOnUiThread(new Runnable() {
            public void run() {

            }

        });
    }

    public static void adjustTrackEvent(String eventToken,String revenue,String currency){
        // Copies the arguments into final locals so that the anonymous Runnable can capture them.
        final String revTemp = revenue;
        final String eventTemp = eventToken;
        final String currTemp = currency;
        appActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                AdjustEvent event = new AdjustEvent(eventTemp);
                // An empty revenue string tracks the event with no revenue. A non-empty string
                // such as "4.99" with "EUR" becomes setRevenue(4.99, "EUR"). A string that is not
                // a number makes parseDouble throw NumberFormatException inside run on the UI
                // thread, where nothing catches it.
                if(revTemp.length() > 0){
                    double revenue = Double.parseDouble(revTemp);
                    event.setRevenue(revenue,currTemp);
                }
                Adjust.trackEvent(event);

            }
        });
    }
}
