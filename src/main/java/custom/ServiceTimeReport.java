/*
 * Keeps timestamp arrays in CfgIsdk preferences and reports them from a background service. A
 * writer thread appends the current time to the array for whichever lifecycle state is stored
 * under "st747ew". A sender thread periodically posts all four arrays with the sdk_key and game_id
 * resources through WebApi. The static helpers start the service only when CfgIsdk reports it is
 * not running, and stop it after writing the stop value. onCreate builds both HandlerThreads and
 * onDestroy sets isDestroyed and quits them. The loops share state with the rest of the code only
 * through preferences and the volatile isDestroyed flag.
 */
package custom;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.garvitia.android.R;

import org.json.JSONArray;

/**
 * Started service that runs two endless loops on their own threads: one records a timestamp for
 * the current lifecycle state, the other posts all stored timestamps. Both loops read "tr333dfg3"
 * on every pass and end once it is non-empty or this service is destroyed; their threads then quit.
 */
public class ServiceTimeReport extends Service {
    /**
     * Class object used to build the explicit Intents and to ask CfgIsdk whether this service is
     * already running.
     */
    private static final Class<?> ClassName = ServiceTimeReport.class;
    /**
     * One binder is returned to every onBind caller; its getService hands back this very instance.
     */
    private final IBinder mBinder = new MyLocalBinder();

    public ServiceTimeReport() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.v("/b/", "ServiceTimeReport onBind");
        return mBinder;
    }

    /**a non-empty "tr333dfg3" value makes both worker loops stop*/
    public static final void StopService(Activity Activity_){
        // Written before stopService. The loops stop when they next read this value or see that
        // onDestroy has run, as they must once a new start clears it again.
        CfgIsdk.setget_preference_str("1",Activity_,CfgIsdk.set_id,"tr333dfg3");
        CfgIsdk.LogCfgIsdk("isServiceRunning" + " -> " + "StopService ");
        Intent IntentForService = new Intent(Activity_, ClassName);
        // stopService leads to onDestroy, whose isDestroyed flag is the second exit condition both
        // loops test on their next pass.
        Activity_.stopService(IntentForService);
    }

    /**
     * Private so that callers go through StartServiceOne, which clears the stop value before
     * starting.
     */
    private static final void StartService(Activity Activity_){
        Intent IntentForService = new Intent(Activity_, ClassName);
        Activity_.startService(IntentForService);
    }
    public static final void StartServiceOne(Activity Activity_){
        // Cleared before anything else; if a "1" were left from an earlier StopService, a newly
        // created service's loops would return on their first pass.
        CfgIsdk.setget_preference_str("",Activity_,CfgIsdk.set_id,"tr333dfg3");

        // The service is started only when no running instance is reported; otherwise this call
        // does nothing beyond clearing the stop value.
        boolean res = CfgIsdk.isServiceRunning(ClassName,Activity_);
        CfgIsdk.LogCfgIsdk("isServiceRunning" + " -> " + res);
        if(!res) {
            StartService(Activity_);
        }
    }
    /**
     * Parses jsonTime as a JSON array, appends the current epoch milliseconds and returns the
     * serialized text; for example "[1000]" becomes "[1000,T]", where T is now. If the input does
     * not parse as a JSON array, JSONArray throws and the result is "".
     */
    public String setJSONArrayTime(String jsonTime) {
        String strRes = "";
        try{
            JSONArray arrayCurrent = new JSONArray(jsonTime);
            /**setTime*/
            arrayCurrent.put(System.currentTimeMillis());
            strRes = arrayCurrent.toString();
        }catch (Exception e){
            strRes = "";
        }
        return strRes;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand sets this back to true on the first start of this instance.
        isServiceRunning = false;
        // The Bundle parameter is not read, so null is enough; this call builds and starts both
        // loop threads.
        onCreate_p(null);
    }

    public void onCreate_p(Bundle bundleAct) {
        // Both delays come from resources as text and are parsed with Integer.valueOf inside each
        // loop; a non-numeric value throws there, and that loop ends.
        String delaytracking_writeres = getResources().getString(R.string.delaytracking_write);
        String  delaytracking_sendres = getResources().getString(R.string.delaytracking_send);
        CfgIsdk.LogCfgIsdk("ori : "
                + "delaytracking_writeres "
                + " " + delaytracking_writeres
                + " "
                + "delaytracking_sendres "
                + delaytracking_sendres
        );
        CfgIsdk.LogCfgIsdk("mod  : "
                        + "delaytracking_writeres "
                        + " " + delaytracking_writeres
                        + " "
                        + "delaytracking_sendres "
                        + delaytracking_sendres
        );
        // Read once and captured in final locals, so every report from the sender loop carries the
        // same key and id.
        String sdk_key = getResources().getString(R.string.sdk_key);
        String game_id = getResources().getString(R.string.game_id);

        /**writer loop: stamps the current lifecycle state time
         */
        HandlerThread_ = new HandlerThread("ServiceTimeReport");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        HandlerThread_.start();
        Handler Handler_ = new Handler(HandlerThread_.getLooper());
        final String finaldelaytracking_write = delaytracking_writeres;
        // The posted runnable loops inside run, so this HandlerThread handles no other message
        // meanwhile; quitSafely in onDestroy takes effect only after run has returned.
        Handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true) {
                        /**strk_gamestate
                         */
                        String strk_gamestateStop = CfgIsdk.setget_preference_str("1",ServiceTimeReport.this, CfgIsdk.get_id, "gs6473jf2");
                        // The game state read just above is only logged; it plays no part in
                        // deciding whether the loop goes on.
                        CfgIsdk.LogCfgIsdk("ServiceTimeReport" + " " + "strk_gamestate" + strk_gamestateStop);

                        String str_keyStop = CfgIsdk.setget_preference_str("1",ServiceTimeReport.this, CfgIsdk.get_id, "tr333dfg3");
                        // The empty then-branch lets the pass continue; a non-empty stop value or
                        // a set isDestroyed returns from run, which ends the only task this thread
                        // has.
                        if(android.text.TextUtils.isEmpty(str_keyStop) && !isDestroyed){

                        }else{
                            return;
                        }
                        /**delay in ms, parsed from the resource on each pass
                         */
                        int delay = Integer.valueOf(finaldelaytracking_write);
                        CfgIsdk.LogCfgIsdk("ServiceTimeReport" + " " + "delay" + " " + delay);

                        /**next write time tracking
                         */

                        String strk_lc_stateCurrent = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "st747ew");
                        CfgIsdk.LogCfgIsdk("ServiceTimeReport" + " " + "strk_lc_state" + " " + strk_lc_stateCurrent);

                        // Stamps the state read just above; an empty state writes nothing.
                        doLc_state(strk_lc_stateCurrent);

                        // Because the sleep comes after the write, the first stamp is taken as
                        // soon as the thread starts and one follows per delay; an interrupt during
                        // the sleep is caught below and ends the loop.
                        Thread.sleep(delay);
                    }
                }
                catch (Exception e) {
                    // Any exception, whether from parsing the delay, an interrupt or a preference
                    // call, ends this loop with no log.
                    return;
                }
            }

            // Maps a lifecycle name to the key of its timestamp array, for example "onPause" to
            // "ps244ff", then reads that array, appends now and writes it back.
            public void doLc_state(String stateCurrent){
                String strk_keyUlti = "";
                if(stateCurrent.equals("onDestroy")){
                    strk_keyUlti = "des3244ff";
                }else if(stateCurrent.equals("onPause")){
                    strk_keyUlti = "ps244ff";
                }else if(stateCurrent.equals("onCreate")){
                    strk_keyUlti = "cr3244ff";
                }else if(stateCurrent.equals("onResume")){
                    strk_keyUlti = "res3244ff";
                }
                /**doSave
                 */
                if(android.text.TextUtils.isEmpty(stateCurrent)){

                }else {
                    // A read-modify-write, so each pass of the writer loop adds one element to the
                    // array of the current state.
                    String jsonTimeCurrent = CfgIsdk.setget_preference_str("", ServiceTimeReport.this,CfgIsdk.get_id,strk_keyUlti);
                    jsonTimeCurrent = setJSONArrayTime(jsonTimeCurrent);
                    CfgIsdk.setget_preference_str(jsonTimeCurrent, ServiceTimeReport.this, CfgIsdk.set_id, strk_keyUlti);
                    // Read back after the write for the log line only.
                    String str_keyUlti = CfgIsdk.setget_preference_str("", ServiceTimeReport.this, CfgIsdk.get_id, strk_keyUlti);
                    CfgIsdk.LogCfgIsdk("ServiceTimeReport" + " " + "str_keyUlti" + " " + str_keyUlti);
                }
            }
        });

        /**sender loop: reports the stored times to the server
         */
        HandlerThread__ = new HandlerThread("ServiceTimeReportSend");
        HandlerThread__.start();
        Handler Handler__ = new Handler(HandlerThread__.getLooper());
        final String finaldelaytracking_send = delaytracking_sendres;
        final String finaludsdk_key = sdk_key;
        final String finaligame_id = game_id;
        // Like the writer, this runnable occupies its HandlerThread until a stop condition returns
        // from run.
        Handler__.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true) {
                        /**gameIdCheck
                         */
                        String gameIdCheck = "";
                        // Read on every pass so that each report sends whatever value is stored at
                        // that moment, as parameter "i".
                        gameIdCheck = CfgIsdk.setget_preference_str(gameIdCheck, ServiceTimeReport.this, CfgIsdk.get_id, "game_idCheck6675s2");

                        /**strk_gamestate
                         */
                        String strk_gamestateStop = CfgIsdk.setget_preference_str("1",ServiceTimeReport.this, CfgIsdk.get_id, "gs6473jf2");
                        // Logged only, as in the writer loop.
                        CfgIsdk.LogCfgIsdk("ServiceimeReport" + " " + "strk_gamestate" + " " + strk_gamestateStop);

                        String str_keyStop = CfgIsdk.setget_preference_str("1",ServiceTimeReport.this, CfgIsdk.get_id, "tr333dfg3");
                        // Same exit rule as the writer loop: go on only while the stop value is
                        // empty and onDestroy has not run.
                        if(android.text.TextUtils.isEmpty(str_keyStop) && !isDestroyed){

                        }else{
                            return;
                        }
                        /**delay in ms, parsed from the resource on each pass
                         */
                        int delay = Integer.valueOf(finaldelaytracking_send);
                        CfgIsdk.LogCfgIsdk("ServiceTimeReport" + " " + "delay" + " " + delay);

                        /**sleep*/
                        Thread.sleep(delay);

                        /**Start doServerReport*/
                        String str_keyUltiXDes = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "des3244ff");
                        // These reads follow the sleep, so the first report goes out one delay
                        // after start and each report carries the arrays as they stand then,
                        // including writes made meanwhile by the writer thread.
                        String str_keyUltiXPs = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "ps244ff");
                        String str_keyUltiXRes = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "res3244ff");
                        String str_keyUltiXCr = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "cr3244ff");
                        /**first install: "0" on the first report, then the flag is stored
                         * */
                        String firstinstall = CfgIsdk.setget_preference_str("",ServiceTimeReport.this, CfgIsdk.get_id, "firstinstall9342j");
                        // The first pass that finds the flag empty sends "0" and stores "1"; later
                        // passes send the stored value. The flag is stored before the request is
                        // queued, so a failed request does not make the next report send "0"
                        // again.
                        if(android.text.TextUtils.isEmpty(firstinstall)){
                            firstinstall = "0";
                            CfgIsdk.setget_preference_str("1",ServiceTimeReport.this, CfgIsdk.set_id, "firstinstall9342j");
                        }else{

                        }

                        // The one-letter keys d, p, r and c carry the arrays for onDestroy,
                        // onPause, onResume and onCreate, each converted by
                        // CfgIsdk.jsonArray_timeConvert.
                        Bundle parameters_ = new Bundle();
                        parameters_.putString("d", CfgIsdk.jsonArray_timeConvert(str_keyUltiXDes));
                        parameters_.putString("p", CfgIsdk.jsonArray_timeConvert(str_keyUltiXPs));
                        parameters_.putString("r", CfgIsdk.jsonArray_timeConvert(str_keyUltiXRes));
                        parameters_.putString("c", CfgIsdk.jsonArray_timeConvert(str_keyUltiXCr));
                        /**s sdk key*/
                        parameters_.putString("s", finaludsdk_key);
                        /**g gameId*/
                        parameters_.putString("g", finaligame_id);
                        /**i checkLogin*/
                        parameters_.putString("i", gameIdCheck);
                        parameters_.putString("first_install", firstinstall);
                        // A new BoilerplateMain per pass carries the Bundle; doTimeTracking posts
                        // the RequestBody_ found on it.
                        BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
                        BoilerplateMain_.setServiceTimeReport(parameters_);
                        CfgIsdk.LogCfgIsdk("doTimeTracking" + " " + "query" + " " + BoilerplateMain_.query);
                        // The request is queued without waiting for its response. The stored
                        // arrays are left as they are, so each report also includes every earlier
                        // timestamp.
                        WebApi.init().doTimeTracking(BoilerplateMain_);
                        /**next doServerReport time tracking
                         */

                    }
                }
                catch (Exception e) {
                    return;
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the threads are told to quit, since quitSafely cannot interrupt a runnable
        // that is already looping; each loop sees this flag at its next check.
        isDestroyed = true;
        HandlerThread_.quitSafely();
        HandlerThread__.quitSafely();
    }

    /**
     * Set to true by the first onStartCommand of this instance.
     */
    private boolean isServiceRunning = false;
    /**
     * Volatile because the main thread writes it in onDestroy while both loop threads read it.
     */
    private volatile boolean isDestroyed = false;
    /**
     * Writer loop thread, created in onCreate_p; onDestroy relies on onCreate having run first.
     */
    private HandlerThread HandlerThread_;
    /**
     * Sender loop thread, also created in onCreate_p.
     */
    private HandlerThread HandlerThread__;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isServiceRunning) {
            isServiceRunning = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Local binder: a caller casts the IBinder from onBind to this type and calls getService to
     * reach the running service directly.
     */
    public class MyLocalBinder extends Binder {
        public ServiceTimeReport getService() {
            return ServiceTimeReport.this;
        }
    }

}
