/*
 * Carries per-destination event or purchase settings for TrackerApp, which reads the fields
 * directly. Each setter stores the name plus either item, currency and price or a Bundle for one
 * destination, then sets that destination's flag. A purchase setter and an event setter for the
 * same destination share the event name field, so the later call's name wins.
 */
package custom;

import android.app.Activity;
import android.os.Bundle;

public class TrackerOption {
    public static TrackerOption init() {
        return new TrackerOption();
    }
    /**
     * Needed only by TrackerApp's isGarvitia event path, which reads the stored controller value
     * through it; when it is null the event is sent.
     */
    public Activity Activity_;
    public boolean isFacebook = false;
    public boolean isKochava = false;
    public boolean isGarvitia = false;
    /**
     * Package-private, like the other unflagged fields, so TrackerApp can read it directly in this
     * package.
     */
    String strEventNameFB;
    String strItemNameFB = "";
    String strCurencyFB = "";
    /**
     * Stays 0 unless trackingPurchaseFacebook has been called; doTrackingPurchase sends this value
     * as it is.
     */
    double dblPriceFB = 0;
    public void trackingPurchaseFacebook(String strEventName,String strItemName,String strCurency,double dblPrice){
        this.strEventNameFB = strEventName;
        this.strItemNameFB = strItemName;
        this.strCurencyFB = strCurency;
        this.dblPriceFB = dblPrice;
        isFacebook = true;
    }
    String strEventNameKochava;
    String strItemNameKochava = "";
    String strCurencyKochava = "";
    double dblPriceKochava = 0;
    public void trackingPurchaseKochava(String strEventName,String strItemName,String strCurency,double dblPrice){
        this.strEventNameKochava = strEventName;
        this.strItemNameKochava = strItemName;
        this.strCurencyKochava = strCurency;
        this.dblPriceKochava = dblPrice;
        isKochava = true;
    }
    String strEventNameGarvitia;
    String strItemNameGarvitia = "";
    String strCurencyGarvitia = "";
    double dblPriceGarvitia = 0;
    public void trackingPurchaseGarvitia(String strEventName,String strItemName,String strCurency,double dblPrice){
        this.strEventNameGarvitia = strEventName;
        this.strItemNameGarvitia = strItemName;
        this.strCurencyGarvitia = strCurency;
        this.dblPriceGarvitia = dblPrice;
        isGarvitia = true;
    }
    public void trackingEventFacebook(String strEventName,Bundle BundleFB){
        this.strEventNameFB = strEventName;
        this.BundleFB = BundleFB;
        isFacebook = true;
    }
    Bundle BundleFB;
    public void trackingEventKochava(String strEventName,Bundle BundleKochava){
        this.strEventNameKochava = strEventName;
        this.BundleKochava = BundleKochava;
        isKochava = true;
    }
    /**
     * Each entry is sent to Kochava as a custom String.valueOf value; when null, the event goes
     * out with no custom values.
     */
    Bundle BundleKochava;
    public void trackingEventGarvitia(String strEventName,Bundle BundleGarvitia){
        this.strEventNameGarvitia = strEventName;
        this.BundleGarvitia = BundleGarvitia;
        isGarvitia = true;
    }
    /**
     * TrackerApp copies these entries as text after event_name into the request Bundle it builds.
     */
    Bundle BundleGarvitia;
}
