/*
 * Sends the SDK's HTTP requests with OkHttp. Most public methods build a Callback and usually a
 * POST Request from the RequestBody prepared on a BoilerplateMain, then pass both to
 * okHttpClient_call, which enqueues the call asynchronously. Responses arrive on OkHttp's callback
 * thread and are mostly only logged. doInitGarvitiaUI also stores two config flags and the raw
 * body in preferences and forwards the body to the caller's InterfaceCallbackSdk_. A new
 * OkHttpClient is built per call, so requests share no connection pool.
 */
package custom;

import com.garvitia.android.manager.net.RequestFactory;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class WebApi {
    /**
     * Returns a new instance on each call; the class keeps no state.
     */
    public static WebApi init() {
        return new WebApi();
    }
    /**
     * Posts the prepared body to the config URL; the response's is_tracking_event_time becomes the
     * switch that TrackerApp.doTrackingEvent checks. BoilerplateMain_.Activity_ is used for every
     * preference write.
     */
    public void doInitGarvitiaUI(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doInitGarvitiaUI");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, so InterfaceCallbackSdk_ gets no callback on a network
                // error.
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // body().string() reads the whole body and can be called only once, which is why
                // the text is kept in this local.
                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);
                /**store the config flags from the response
                 */
                try {
                    JSONObject jsonObjParent = new JSONObject(responseBody);

                    // A missing is_banner_show stores "", while a missing is_tracking_event_time
                    // stores "1", which keeps event tracking on; a body that is not JSON skips
                    // both writes.
                    String sdk_is_banner_show = jsonObjParent.optString("is_banner_show","");
                    CfgIsdk.setget_preference_str(sdk_is_banner_show,BoilerplateMain_.Activity_,CfgIsdk.set_id,"is_banner_showx2112");

                    String is_tracking_event_time = jsonObjParent.optString("is_tracking_event_time","1");
                    CfgIsdk.setget_preference_str(is_tracking_event_time,BoilerplateMain_.Activity_,CfgIsdk.set_id,"eventewrwer343453454controller");
                } catch (Exception e) {
                }

                /**store the raw response
                 */
                try {
                    // Kept in a separate try so the raw body is stored even when it is not JSON.
                    CfgIsdk.setget_preference_str(responseBody,BoilerplateMain_.Activity_,CfgIsdk.set_id,"InitIndofunUIwrite32234");
                } catch (Exception e) {
                }

                // The callback receives a new BoilerplateMain with flag "doLogin" and the raw
                // body, on OkHttp's thread rather than the UI thread.
                BoilerplateMain valUrl_result_InitGarvitiaUI = new BoilerplateMain();
                valUrl_result_InitGarvitiaUI.flag = "doLogin";
                valUrl_result_InitGarvitiaUI.url_result = responseBody;
                if(BoilerplateMain_.InterfaceCallbackSdk_ != null) {
                    BoilerplateMain_.InterfaceCallbackSdk_.onCallbackSdk(valUrl_result_InitGarvitiaUI);
                }
            }
        };

        RequestBody RequestBody_ = BoilerplateMain_.RequestBody_;
        CfgIsdk.LogCfgIsdk("doInitGarvitiaUI"
                +" "
                +"query"
                +" "
                +BoilerplateMain_.query);

        String url = RequestFactory.url_config;

        // FORCE_NETWORK makes OkHttp bypass any cache. Because a complete Request is passed on,
        // okHttpClient_call uses it as is and only logs the url argument.
        final Request reqSSLParam = new Request.Builder()
                .url(url)
                .post(RequestBody_)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        okHttpClient_call(url,CallbackParam, null,reqSSLParam);
    }

    /**
     * Posts the lifecycle time report built by ServiceTimeReport; the response is only logged.
     */
    public void doTimeTracking(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doTimeTracking");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);
            }
        };

        RequestBody RequestBody_ = BoilerplateMain_.RequestBody_;

        CfgIsdk.LogCfgIsdk("doTimeTracking"+" "
                +"query"+" "
                +BoilerplateMain_.query);

        String url = RequestFactory.url_userTrackingTime;

        // An empty header set; headers() replaces every header set on the builder before it.
        Headers headers = new Headers.Builder()
                .build() ;
        final Request reqSSLParam = new Request.Builder()
                .url(url)
                .post(RequestBody_)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headers)
                .build();
        okHttpClient_call(url,CallbackParam, null,reqSSLParam);
    }
    /**
     * Returns without a request when no BoilerplateUserDetail is attached; otherwise it posts that
     * detail's own RequestBody_ rather than the main one.
     */
    public void doUserDetail(BoilerplateMain BoilerplateMain_) {
        BoilerplateUserDetail BoilerplateUserDetail_ = BoilerplateMain_.BoilerplateUserDetail_;
        if(BoilerplateUserDetail_ == null){
            return;
        }
        CfgIsdk.LogCfgIsdk("doUserDetail");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);
            }
        };

        RequestBody RequestBody_ = BoilerplateUserDetail_.RequestBody_;

        CfgIsdk.LogCfgIsdk("doUserDetail"+" "
                +"query"+" "
                +BoilerplateUserDetail_.query);

        String url = RequestFactory.url_userInGameData;

        Headers headers = new Headers.Builder()
                .build() ;
        final Request reqSSLParam = new Request.Builder()
                .url(url)
                .post(RequestBody_)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headers)
                .build();
        okHttpClient_call(url,CallbackParam, null,reqSSLParam);
    }

    /**
     * Posts the event Bundle that TrackerApp set through setRequestBody to the event tracking URL.
     */
    public void doTrackingGarvitia(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doTrackingGarvitia");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);

            }
        };

        RequestBody RequestBody_ = BoilerplateMain_.RequestBody_;

        CfgIsdk.LogCfgIsdk("doTrackingGarvitia"+" "
                +"query"+" "
                +BoilerplateMain_.query);

        String url = RequestFactory.url_userTrackingEvent;

        final Request reqSSLParam = new Request.Builder()
                .url(url)
                .post(RequestBody_)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        okHttpClient_call(url,CallbackParam,null,reqSSLParam);
    }

    /**
     * Posts a fixed two-field form with a custom header to a fixed test URL; the BoilerplateMain
     * argument is not read.
     */
    public void doClickTracking(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doClickTrackings");
        RequestBody formBody = new FormBody.Builder()
                .add("name", "AName")
                .add("email", "AnEmail")
                .build();
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);

            }
        };
        String url = "http://test-host.example/test_mods/rest_api/process.php";
        Headers headers = new Headers.Builder()
                        .add("htest","htesti")
                        .build() ;
        final Request reqSSL = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .headers(headers)
                        .build();

        RequestBody formBody_ = new FormBody.Builder()
        .build();
        final Request reqSSLr = new Request.Builder()
                .url(url)
                .post(formBody_)
                .build();
        okHttpClient_call(url,CallbackParam, null,reqSSL);
    }

    /**
     * With neither a request nor a body given, okHttpClient_call builds a plain GET for this URL.
     */
    public void doUserTracking(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doUserTracking");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);
            }
        };

        String url = "http://test-host.example/test_mods/rest_api/process.php";

        okHttpClient_call(url,CallbackParam, null,null);
    }
    public void doCheckAutoLogin(BoilerplateMain BoilerplateMain_){
        CfgIsdk.LogCfgIsdk("doCheckAutoLogin");
        Callback CallbackParam = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onFailure"+" "
                        +e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseBody = response.body().string();
                CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                        +"onResponse"+" "
                        +responseBody);
            }
        };
    }
    /**
     * Enqueues the given request; without one, builds a GET (or a POST when a body is given) for s_u.
     */
    public void okHttpClient_call(final String s_u, final Callback callback, RequestBody RequestBody_, final Request Requestx){
        // A null callback means nothing is sent; every caller here passes one.
        boolean hasCallback = callback != null;
        if(!hasCallback){
            return;
        }
        // A fresh client for each request. The call is enqueued, so this method returns before any
        // network work and results come only through the callback.
        OkHttpClient OkHttpClient_ = new OkHttpClient();
        CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                +"s_u"+" "
                + s_u);
        try {
            // A prebuilt request is used as is; otherwise a body gives a POST and no body a GET,
            // both to s_u.
            if(Requestx == null) {
                Request request = null;
                if(RequestBody_ == null) {
                    request = new Request.Builder()
                            .url(s_u)
                            .build();
                }else{
                    request = new Request.Builder()
                            .url(s_u)
                            .post(RequestBody_)
                            .build();
                }
                Call call = OkHttpClient_.newCall(request);
                call.enqueue(callback);

            }else{
                Call call = OkHttpClient_.newCall(Requestx);
                call.enqueue(callback);
            }
        }catch (Exception e){
            CfgIsdk.LogCfgIsdk("test_OkHttpClient"+" "
                    +"e"+" "
                    + e);

        }
    }
}
