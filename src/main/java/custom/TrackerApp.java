/*
 * Sends analytics events and purchases to the Facebook AppEventsLogger, the Kochava Tracker and,
 * through WebApi, the SDK's own tracking endpoint. doInit has to run first: it initializes the
 * Facebook SDK, creates the static logger that every Facebook send checks for null, and configures
 * Kochava. The TrackerOption overloads send only to the destinations whose flags the option has
 * set. The string overloads send to Kochava, send to Facebook when the logger exists, and then
 * call WebApi.doCheckAutoLogin.
 */
package custom;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kochava.base.Tracker;

public class TrackerApp {
    /**
     * Returns a new instance on each call; the state these methods use is static, so any instance
     * behaves the same.
     */
    public static TrackerApp init() {
        return new TrackerApp();
    }
    /**
     * Static so that every instance logs through the logger made in doInit; it is null until then,
     * and each Facebook send is skipped while it is null.
     */
    static public AppEventsLogger AppEventsLogger_;
    /**
     * Set only after every SDK call in doInit has returned, so an exception partway through leaves
     * it false.
     */
    static public boolean isInit = false;
    public void doInit(Context Context_, boolean networkMode, String kochavaKey){
        // Facebook has to be initialized before activateApp, before newLogger, and before its
        // application context is handed to Kochava below.
        FacebookSdk.sdkInitialize(Context_);
        // networkMode only switches the Facebook SDK's automatic logging of app events.
        FacebookSdk.setAutoLogAppEventsEnabled(networkMode);
        AppEventsLogger.activateApp(Context_);
        AppEventsLogger_ = AppEventsLogger.newLogger(Context_);
        // kochavaKey becomes the Kochava app GUID, and the Tracker gets the Facebook SDK's
        // application context, so Context_ itself need not be the application context.
        Tracker.configure(
                new Tracker.Configuration(FacebookSdk.getApplicationContext())
                        .setAppGuid(kochavaKey)
                        .setLogLevel(0));
        isInit = true;
    }

    /**
     * Sends one named event to Facebook with BundleFB and one to Kochava with every BundleKochava
     * entry as a custom value, then calls doCheckAutoLogin with null.
     */
    public void doTrackingEvent(String strEventName, String strEventNameKochava, Bundle BundleFB, Bundle BundleKochava){
        {
            if (AppEventsLogger_ != null) {
                AppEventsLogger_.logEvent(strEventName,BundleFB);
            }
        }

        Tracker.Event event = new Tracker.Event(strEventNameKochava);
        if(BundleKochava != null){
            // Every value is turned into text, for example an int 3 is sent as "3" and a null
            // value as "null".
            for (String key : BundleKochava.keySet()) {
                event.addCustom(key,String.valueOf(BundleKochava.get(key)));
            }
        }
        Tracker.sendEvent(event);

        WebApi.init().doCheckAutoLogin(null);
    }
    /**
     * A null option is ignored; each enabled destination is sent on its own, so an option with no
     * flag set sends nothing.
     */
    public void doTrackingEvent(TrackerOption TrackerOption_){
        if(TrackerOption_ == null){
            return;
        }
        if(TrackerOption_.isFacebook){
            if (AppEventsLogger_ != null) {
                AppEventsLogger_.logEvent(TrackerOption_.strEventNameFB,TrackerOption_.BundleFB);
            }
        }
        if(TrackerOption_.isKochava){
            Tracker.Event event = new Tracker.Event(TrackerOption_.strEventNameKochava);
            if(TrackerOption_.BundleKochava != null){
                for (String key : TrackerOption_.BundleKochava.keySet()) {
                    event.addCustom(key,String.valueOf(TrackerOption_.BundleKochava.get(key)));
                }
            }
            Tracker.sendEvent(event);
        }
        if(TrackerOption_.isGarvitia){
            /**the server config can switch this event tracking off with "0"*/
            boolean f_event_tracking_controller = true;
            CfgIsdk.LogCfgIsdk("TA"+" "+"doTrackingEvent"+" "+"f_event_tracking_controller"+" ");
            if(TrackerOption_.Activity_ != null) {
                String s = CfgIsdk.setget_preference_str("", TrackerOption_.Activity_, CfgIsdk.get_id, "eventewrwer343453454controller");
                CfgIsdk.LogCfgIsdk("TA"+" "+"doTrackingEvent"+" "+"s"+" "+s);
                if (s.equals("0")) {
                    f_event_tracking_controller = false;
                }
            }
            if(f_event_tracking_controller) {
                /**Bundle BundleGarvitia
                 */
                Bundle BundleGarvitia = new Bundle();
                BundleGarvitia.putString("event_name", TrackerOption_.strEventNameGarvitia);
                if (TrackerOption_.BundleGarvitia != null) {
                    for (String key : TrackerOption_.BundleGarvitia.keySet()) {
                        BundleGarvitia.putString(key, String.valueOf(TrackerOption_.BundleGarvitia.get(key)));
                    }
                }
                BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
                BoilerplateMain_.setRequestBody(BundleGarvitia);
                WebApi.init().doTrackingGarvitia(BoilerplateMain_);
            }
        }
    }

    /**
     * Sends a fixed sample purchase and a sample registration event through the string overloads.
     */
    public void testMethod(){

        doTrackingPurchase("fb_mobile_add_payment_info","Purchase","Helmet","USD",9.9);
        {
            Bundle BundleFB = new Bundle();
            BundleFB.putString("fb_registration_method","treg1");
            Bundle BundleKochava = new Bundle();
            BundleKochava.putString("registration","treg1");
            doTrackingEvent("fb_mobile_complete_registration","completed_registration",BundleFB,BundleKochava);
        }

    }

    /**
     * Unlike doTrackingEvent, this isGarvitia path sends without reading the stored controller
     * value, and it marks the body with type "purchase".
     */
    public void doTrackingPurchase(TrackerOption TrackerOption_){
        if(TrackerOption_ == null){
            return;
        }
        if(TrackerOption_.isKochava) {
            Tracker.Event purchaseEvent = new Tracker.Event(TrackerOption_.strEventNameKochava)
                    .setName(TrackerOption_.strItemNameKochava)
                    .setPrice(TrackerOption_.dblPriceKochava)
                    .setCurrency(TrackerOption_.strCurencyKochava);
            Tracker.sendEvent(purchaseEvent);
        }
        {
            if(TrackerOption_.isFacebook){
                Bundle purchaseBundle = new Bundle();
                purchaseBundle.putString("fb_currency", TrackerOption_.strCurencyFB);
                purchaseBundle.putString("fb_content_id", TrackerOption_.strItemNameFB);
                if (AppEventsLogger_ != null) {
                    // The price goes as the numeric value of the Facebook event, with currency and
                    // item name as parameters.
                    AppEventsLogger_.logEvent(TrackerOption_.strEventNameFB, TrackerOption_.dblPriceFB,purchaseBundle);
                }
            }
        }
        {
            if(TrackerOption_.isGarvitia){
                /**Bundle BundleGarvitia
                 */
                Bundle BundleGarvitia = new Bundle();
                BundleGarvitia.putString("event_name", TrackerOption_.strEventNameGarvitia);
                BundleGarvitia.putString("item_name", TrackerOption_.strItemNameGarvitia);
                // The price is sent as text, so 9.9 becomes "9.9".
                BundleGarvitia.putString("price",String.valueOf(TrackerOption_.dblPriceGarvitia));
                BundleGarvitia.putString("currency",TrackerOption_.strCurencyGarvitia);
                BundleGarvitia.putString("type", "purchase");
                BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
                BoilerplateMain_.setRequestBody(BundleGarvitia);
                WebApi.init().doTrackingGarvitia(BoilerplateMain_);
            }
        }
    }
    /**
     * Sends the same purchase to Kochava and, when the logger exists, to Facebook, with a separate
     * event name for each SDK.
     */
    public void doTrackingPurchase(String strEventName, String strEventNameKochava,String strItemName,String strCurency,double dblPrice){
        Tracker.Event purchaseEvent = new Tracker.Event(strEventNameKochava)
                .setName(strItemName)
                .setPrice(dblPrice)
                .setCurrency(strCurency);
        Tracker.sendEvent(purchaseEvent);

        {
            Bundle purchaseBundle = new Bundle();
            purchaseBundle.putString("fb_currency", strCurency);
            purchaseBundle.putString("fb_content_id", strItemName);
            if (AppEventsLogger_ != null) {
                AppEventsLogger_.logEvent(strEventName,dblPrice,purchaseBundle);
            }
        }

        WebApi.init().doCheckAutoLogin(null);
    }
}
