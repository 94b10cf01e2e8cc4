/*
 * Builds and sends the SDK's HTTP requests for accounts, account binding, payments, tracking and
 * device updates through OkHttp, and forms web page URLs keyed by the game id. Each public post
 * method fills an insertion-ordered LinkedHashMap with short field keys. All of them except the
 * campaign tracking request pass it through signParams, which appends the SDK key and game id, and
 * then hand it to okHttpPost. okHttp turns the map into a form body and an MD5 checksum header
 * over the same fields, adds version and token headers, and enqueues the call. Results reach a
 * MOkHttpListener on the main thread as the HTTP code and body bytes, or as -1 and a one-byte
 * array on failure. One shared instance keeps the Activity used for resources and stored tokens,
 * and the base OkHttpClient from which each call derives its configured client.
 */
package com.garvitia.android.manager.net;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class RequestFactory {

    private static final String		TAG							= "Indo.RF";

    /**
     * Ends in a slash, as BASE_URL does, so each endpoint below is built by plain concatenation,
     * e.g. BASE_URL + "v2.3/" + "auth/login".
     */
    private static final String		API_VERSION					= "v2.3/";
    // The system property "platform.api.url" points the SDK at another server, e.g. a local one.
    private static final String		BASE_URL					= System.getProperty("platform.api.url", "https://api.platform.example/");

    // HTTP Configuration
    public static final int			HttpConnectionTimeout		= 15000;									// millisecs
    /**
     * getClient applies the connection, read and write timeouts to every call made through okHttp;
     * all values are in milliseconds.
     */
    public static final int			HttpReadTimeout				= 20000;									// millisecs
    public static final int			HttpWriteTimeout			= 10000;									// millisecs
    public static final int			TopupHttpConnectionTimeout	= 20000;									// millisecs
    public static final int			TopupHttpReadTimeout		= 120000;									// millisecs

    // other constants
    private static final String		CACHE_CONTROL				= "Cache-Control";
    /**
     * Content-Type is added by getHeaders to every request, GET included, and matches the FormBody
     * that okHttp builds for POST.
     */
    private static final String		CONTENT_TYPE_HEADER_NAME	= "Content-Type";
    private static final String		CONTENT_TYPE_HEADER_VALUE	= "application/x-www-form-urlencoded";
    /**
     * The sk and tk headers carry the security token and session token last stored in
     * SharedPreferencesManager; each is added only when it is non-empty.
     */
    private static final String		SECURITY_TOKEN_HEADER_NAME	= "sk";
    private static final String		TOKEN_HEADER_NAME			= "tk";
    private static final String		VERSION_HEADER_NAME			= "IF-SDK";
    /**
     * The vr header carries Util.MD5 of the ampersand-joined key=value string that okHttp builds
     * from the request parameters.
     */
    private static final String		CHECKSUM_HEADER_NAME		= "vr";

    // custom constants
    private static final String		REGISTER_URL				= BASE_URL + API_VERSION + "auth";

    /**
     * Only the guest login posts here; Facebook, Google, Garvitia and play-now registration all
     * post to REGISTER_URL.
     */
    private static final String		LOGIN_URL					= BASE_URL + API_VERSION + "auth/login";

    private static final String		READ_USER_DATA				= BASE_URL + API_VERSION + "user/read";

    private static final String		READ_USER_PLAYNOW_DATA		= BASE_URL + API_VERSION + "user/read/playnow";

    private static final String		LOGOUT_URL					= BASE_URL + API_VERSION + "auth/logout";

    private static final String		CHANGE_PASSWORD_URL			= BASE_URL + API_VERSION + "user/change_password";

    private static final String		FORGOT_PASSWORD_URL			= BASE_URL + API_VERSION + "user/forgot-password";

    private static final String		UPDATE_PROFILE_URL			= BASE_URL + API_VERSION + "user/update_profile";

    private static final String		BIND_ACCOUNT_URL			= BASE_URL + API_VERSION + "user/bind";

    /**
     * This path sits directly under the API version, not under user/ as BIND_ACCOUNT_URL does; the
     * Garvitia bind uses it, while the Facebook and Google binds use BIND_ACCOUNT_URL.
     */
    private static final String		BIND_GARVITIA_ACCOUNT_URL	= BASE_URL + API_VERSION + "bindGarvitia";

    private static final String		DEVICE_UPDATE_URL			= BASE_URL + API_VERSION + "user/update/device";

    private static final String		LOG_TRANSACTION_URL			= BASE_URL + API_VERSION + "transaction/log";

    private static final String		LOG_ADS_TRACKING_URL		= BASE_URL + API_VERSION + "ads/tracking";

    private static final String		LOAD_VENDOR_URL				= BASE_URL + API_VERSION + "payment/vendors/load";

    private static final String		LOAD_IN_APP_URL				= BASE_URL + API_VERSION + "payment/gems/load";

    private static final String		PAYMENT_URL					= BASE_URL + API_VERSION + "transaction/sdk";

    public static final String		url_userTrackingTime		= BASE_URL + API_VERSION + "tracking/time";

    public static final String		url_userTrackingEvent		= BASE_URL + API_VERSION + "tracking/event";

    public static final String		url_userInGameData			= BASE_URL + API_VERSION + "user/in-game-character";

    public static final String		url_config					= BASE_URL + API_VERSION + "config";

    /**
     * This base and the EVENT and CUSTOMER_SERVICE bases end in a slash because their static
     * getters append the game id directly, e.g. EULA_URL + "G" for game id G.
     */
    public static final String		EULA_URL					= BASE_URL + API_VERSION + "url/eula/";

    public static final String		EVENT_URL					= BASE_URL + API_VERSION + "url/event/";

    public static final String		CUSTOMER_SERVICE_URL		= BASE_URL + API_VERSION + "url/cs/";

    public static final String		BANNER_URL					= BASE_URL + API_VERSION + "url/banners/";

    public static final String		NIMO_URL					= BASE_URL + API_VERSION + "url/tv/";

    public static final String		PAYMENT_HISTORY_URL		= BASE_URL + API_VERSION + "url/history/payments/";

    /**
     * getWebPaymentUrl appends a query string to this base; nothing in this class sends a request
     * to it.
     */
    public static final String		WEB_PAYMENT_URL				= BASE_URL + API_VERSION + "url/payment/web";

    /**
     * postTrackerCampaignRequest posts here without signParams, so neither the SDK key nor the
     * game id is added to its fields.
     */
    public static final String		CAMPAIGN_TRACKING_URL		= BASE_URL + API_VERSION + "tracking";

    // custom variable
    private static RequestFactory								mSingletonInstance;
    /**
     * Used for resource reads and SharedPreferences lookups; it is set once, by the getInstance
     * call that creates the instance.
     */
    private Activity											mActivity;
    /**
     * Base client. getClient calls newBuilder on it for each request, and OkHttp shares the
     * connection pool and dispatcher between clients derived this way.
     */
    private OkHttpClient										mOkHttpClient;

    /**
     * Chooses whether okHttp builds a form body. A GET carries its parameters in the URL that
     * okHttpGet prepares.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    private RequestFactory(Activity activity) {
        mActivity = activity;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Creates the instance lazily on the first call. Later calls return that same instance, and
     * the activity they pass is not stored.
     */
    public static RequestFactory getInstance(Activity activity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new RequestFactory(activity);
        }

        return mSingletonInstance;
    }

    // Helper functions
    private String constructVersionHeader() {
        // Builds the semicolon-separated IF-SDK header value, e.g.
        // "versionName=1.0;versionCode=5;gameId=G;locale=ID;...;osVersionCode=30". Any exception
        // while reading resources or build fields yields an empty value instead, so the request
        // still goes out.
        String version;
        // Any reflection or resource error inside this block falls through to the empty-header
        // fallback below.
        try {
            // osVersionName is the name of the Build.VERSION_CODES constant whose value is SDK_INT.
            String osVersionName = null;
            // Scans every public field of Build.VERSION_CODES. When no int constant equals
            // SDK_INT, osVersionName stays null and the header reads "osVersionName=null" through
            // string concatenation.
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                // getInt(null) reads the static field. If several constants share the value, the
                // last one in getFields order wins.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    osVersionName = field.getName();
                }
            }
            version = "" +
                    "versionName=" + StringResourceReader.getGameVersionName(mActivity) + ";" +
                    "versionCode=" + StringResourceReader.getGameVersionCode(mActivity) + ";" +
                    "gameId=" + StringResourceReader.getGameId(mActivity) + ";" +
                    "locale=" + Locale.getDefault().getCountry() + ";" +
                    "manufacturer=" + Build.MANUFACTURER + ";" +
                    "model=" + Build.MODEL + ";" +
                    "brand=" + Build.BRAND + ";" +
                    "product=" + Build.PRODUCT + ";" +
                    "osVersionName=" + osVersionName + ";" +
                    "osVersionCode=" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception ex) {
            version = "";
            ILog.e(TAG, "Failed to extract version from manifest.\n" + ex.getMessage());
        }

        return version;
    }

    /**
     * Builds a fresh header set for each request, reading the stored tokens at call time, so a
     * token saved after login is used by the next request. The checksum header is added only for a
     * non-empty query, so a GET, which reaches okHttp without a params map, carries no vr header.
     */
    private Headers getHeaders(String query) {
        String version = constructVersionHeader();
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE)
                .add(VERSION_HEADER_NAME, version)
                .add(CACHE_CONTROL, "no-cache");
        SharedPreferencesManager spManager = SharedPreferencesManager.getInstance(mActivity);
        String token = spManager.getLastToken();
        String securityToken = spManager.getLastSecurityToken();

        if (token != null && !token.isEmpty()) {
            headerBuilder = headerBuilder.add(TOKEN_HEADER_NAME, token);
        }

        if (securityToken != null && !securityToken.isEmpty()) {
            headerBuilder = headerBuilder.add(SECURITY_TOKEN_HEADER_NAME, securityToken);
        }

        if (query != null && !query.isEmpty()) {
            // Util.MD5 hashes the raw query exactly as okHttp built it, with no URL encoding, so
            // its key order and values must match the body fields for the two to agree.
            headerBuilder = headerBuilder.add(CHECKSUM_HEADER_NAME, Util.MD5(query));
        }

        return headerBuilder.build();
    }

    /**
     * Returns a new client configured from mOkHttpClient on each call. cache(null) turns off
     * OkHttp's response cache for these requests.
     */
    private OkHttpClient getClient() {
        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    /**
     * okHttp calls OnOkComplete once per request. It passes the HTTP status with the full body
     * bytes, or -1 with a single zero byte when the request could not be built, sent or read.
     */
    public interface MOkHttpListener {

        public void OnOkComplete(int nHttpCode, byte[] response);
    }

    /**
     * Overload used for GET. It passes a null params map, so okHttp builds neither a form body nor
     * a checksum query.
     */
    private Call okHttp(HttpMethod httpMethod, final String aUrl, final String tagStr, final Map<String, String> header, final MOkHttpListener aListener) {
        return okHttp(httpMethod, aUrl, null, tagStr, header, aListener);
    }

    /**
     * Copies the request and writes its body into an okio Buffer, then decodes it as UTF-8; an
     * IOException while writing yields null.
     */
    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends one request asynchronously. The steps are: optional form body, checksum query, URL,
     * headers, cache policy, then enqueue. The returned Call can be used to cancel the request,
     * and is null when building failed.
     */
    private Call okHttp(HttpMethod httpMethod, final String aUrl, final Map<String, String> aParams, final String tagStr, final Map<String, String> header, final MOkHttpListener aListener) {
        Call call = null;
        try {
            final Request.Builder builder = new Request.Builder();
            
            // Only POST gets a body; without builder.post the Request.Builder defaults to GET.
            if (httpMethod == HttpMethod.POST) {
                // add form fields
                final FormBody.Builder bodyBuilder = new FormBody.Builder();

                // Entries whose key or value is null are left out of the form body.
                for (Map.Entry<String, String> entry : aParams.entrySet()) {
                    if (entry != null) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            bodyBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }
                }

                final RequestBody body = bodyBuilder.build();
                builder.post(body);
            }

            // ampersand-delimited query string used for the checksum header
            final StringBuilder queryBuilder = new StringBuilder();
            // The checksum string follows the map's iteration order, which for the LinkedHashMap
            // callers is the order of put calls. The guest login map {a=1, u=D, p=P, s=K, g=G}
            // gives "a=1&u=D&p=P&s=K&g=G". A null value appears here as "key=null", even though
            // the body leaves it out.
            if (aParams != null) {
                int t = 0;
                for (Map.Entry<String, String> entry : aParams.entrySet()) {
                    queryBuilder.append(entry.getKey());
                    queryBuilder.append("=");
                    queryBuilder.append(entry.getValue());
                    
                    t++;
                    // t counts the entries written so far, so "&" goes between entries and never
                    // after the last one; a one-entry map gives just "a=1".
                    if (t < aParams.size()) {
                        queryBuilder.append("&");
                    }
                }
            }

            // For GET the URL already holds the encoded query from okHttpGet. A malformed URL
            // throws here, and the outer catch reports it.
            builder.url(aUrl);

            final Headers headers = getHeaders(queryBuilder.toString());
            CfgIsdk.LogCfgIsdk("rf o aUrl : "+aUrl);
            CfgIsdk.LogCfgIsdk("rf o query : "+(aParams != null ? aParams.keySet() : null));

            ILog.d(TAG, "req.headers: " + headers.names());
            // headers() replaces the whole header set on the builder with the one from getHeaders.
            builder.headers(headers);

            CfgIsdk.LogCfgIsdk("rf o header : "+headers.names());

            // set cache policy
            builder.cacheControl(CacheControl.FORCE_NETWORK);

            final Request request = builder.build();

            // Captured before enqueue so that both callbacks can log the elapsed time in
            // milliseconds.
            final long startTime = System.currentTimeMillis();
            // enqueue returns at once, and OkHttp runs the callback below on one of its worker
            // threads.
            call = getClient().newCall(request);
            call.enqueue(new Callback() {
                String requestUrl = aUrl;
                // Posting through this Handler makes every listener callback from the async path
                // run on the main thread.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                // Called for connection, timeout and I/O errors, and also when the Call is
                // cancelled.
                @Override
                public void onFailure(Call call, IOException e) {
                    ILog.d(TAG, "response time: " + (System.currentTimeMillis() - startTime));
                    ILog.d(TAG, "IOException: " + e.toString());
                    e.printStackTrace();

                    if (aListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The failure signal is a code of -1 with a one-byte array, so
                                // listeners can tell it apart from any real HTTP status.
                                aListener.OnOkComplete(-1, new byte[]{0x00});
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ILog.d(TAG, "response time: " + (System.currentTimeMillis() - startTime));
                    ILog.d(TAG, "statusCode: " + response.code());
                    ILog.d(TAG, "isSuccessful: " + response.isSuccessful());
                    ILog.d(TAG, "message: " + response.message());

                    if (aListener != null) {
                        final int code = response.code();
                        // The whole body is read and closed here, on the worker thread, before
                        // posting. The main thread only receives a byte array and does no network
                        // I/O. A read that fails is reported like a network failure. If no
                        // listener is set, the response is closed unread.
                        final byte[] body;
                        try {
                            // bytes() reads the body to its end and closes it, so no further close
                            // is needed on this path.
                            body = response.body().bytes();
                        } catch (IOException e) {
                            // Reuses the failure path, so a body that cannot be read reaches the
                            // listener as -1. The return stops the success post.
                            onFailure(call, e);
                            return;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CfgIsdk.LogCfgIsdk("rf o urll : "+requestUrl);
                                CfgIsdk.LogCfgIsdk("rf o response : "+new String(body));
                                CfgIsdk.LogCfgIsdk("rf o code : "+code);
                                // Called with the raw status, so non-2xx responses such as 404
                                // also arrive here with their body; callers must check the code.
                                aListener.OnOkComplete(code, body);
                            }
                        });
                    } else {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised before enqueue, such as a bad URL or a null params map for POST, end
            // up here.
            ILog.d(TAG, "Exception: " + e.toString());
            e.printStackTrace();
            call = null;

            if (aListener != null) {
                // Unlike the async paths, this runs the listener directly on the caller's thread,
                // before okHttp returns null.
                aListener.OnOkComplete(-1, new byte[]{0x00});
            }
        }

        return call;
    }

    private Call okHttpGet(String aUrl, MOkHttpListener aListener) {
        return okHttpGet(aUrl, null, aListener);
    }

    private Call okHttpGet(String aURL, Map<String, String> aParams, MOkHttpListener aListener) {
        return okHttpGet(aURL, aParams, null, null, aListener);
    }

    private Call okHttpGet(String aURL, Map<String, String> aParams, String tagStr, Map<String, String> header, MOkHttpListener aListener) {
        // A params map is URL-encoded into the query string. {a=1, b="x y"} gives "url?a=1&b=x+y&"
        // with a trailing ampersand, and an empty map gives "url?". okHttp then receives no
        // params, so no checksum is sent.
        String url = (aParams != null) ? String.format("%s?%s", aURL, processGetParams(aParams)) : aURL;

        return okHttp(HttpMethod.GET, url, tagStr, header, aListener);
    }

    private Call okHttpPost(String aURL, Map<String, String> aParams, MOkHttpListener aListener) {
        return okHttpPost(aURL, aParams, null, null, aListener);
    }

    private Call okHttpPost(String aURL, Map<String, String> aParams, String tagStr, Map<String, String> header, MOkHttpListener aListener) {
        return okHttp(HttpMethod.POST, aURL, aParams, tagStr, header, aListener);
    }

    /**
     * Encodes each value as UTF-8 with URLEncoder, so spaces become "+". Keys are written as
     * given, a null value is sent as the text "null", and an entry whose key is "" is skipped.
     * Each pair ends in "&", so the result has a trailing ampersand unless it is empty.
     */
    private String processGetParams(Map<String, String> aPostParams) {
        String data = "";

        if (aPostParams != null)
            for (Map.Entry<String, String> entry : aPostParams.entrySet()) {
                try {
                    String key = entry.getKey();
                    String value;
                    if ("".equals(key))
                        continue;

                    value = entry.getValue();
                    if (value == null)
                        value = "null";
                    value = URLEncoder.encode(value, "UTF-8");
                    data += String.format("%s=%s&", key, value);
                }
                catch (UnsupportedEncodingException ex) {
                }
            }
        return data;
    }

    /**
     * Joins the URL and the processGetParams output with "?", e.g. "url?s=K&g=G&".
     */
    private String getSignedUrl(String aUrl, LinkedHashMap<String, String> aParams) {
        return aUrl + "?" + processGetParams(aParams);
    }

    /**
     * Mutates the caller's map and returns it. Because s and g are put last, they come last in
     * both the form body and the checksum string. A null map gives null.
     */
    private LinkedHashMap<String, String> signParams(LinkedHashMap<String, String> aParams) {
        if (aParams == null)
            return null;

        aParams.put("s", StringResourceReader.getSdkKey(mActivity));
        aParams.put("g", StringResourceReader.getGameId(mActivity));

        return aParams;
    }

    /**
     * Field a is 1 here, while the Facebook and Google requests use 2 and 3. The device id and
     * password go in u and p.
     */
    public Call postGuestLoginRequest(String aDevId, String aDevPass, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("u", aDevId);
        params.put("p", aDevPass);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOGIN_URL, signedParams, aListener);
    }

    /**
     * The map puts e before n although the arguments list name before email, and that order fixes
     * the checksum string.
     */
    public Call postFacebookLoginRequest(String aFBAppId, String aFBAccessToken,
                                         String aFBDisplayName, String aFBEmail,
                                         MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(2));
        params.put("ai", aFBAppId);
        params.put("t", aFBAccessToken);
        params.put("e", aFBEmail);
        params.put("n", aFBDisplayName);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(REGISTER_URL, signedParams, aListener);
    }

    /**
     * Same field layout as the Facebook request, with a set to 3.
     */
    public Call postGoogleLoginRequest(String aGoogleAppId, String aGoogleIdToken,
                                       String aGoogleDisplayName, String aGoogleEmail,
                                       MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(3));
        params.put("ai", aGoogleAppId);
        params.put("t", aGoogleIdToken);
        params.put("e", aGoogleEmail);
        params.put("n", aGoogleDisplayName);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(REGISTER_URL, signedParams, aListener);
    }

    /**
     * If reading the stored tracker throws, the tracker field is left out and the registration is
     * still sent. When present, it sits before s and g in the checksum.
     */
    public Call postRegisterGarvitiaRequest(String aDeviceId, String aPassword, String aEmail, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("u", aDeviceId);
        params.put("p", aPassword);
        params.put("e", aEmail);
		try 
    	{
    		params.put("tracker", CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "tracker_referrer_x2112"));
    	} 
    	catch (Exception eee) 
    	{
		}

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(REGISTER_URL, signedParams, aListener);
    }

    /**
     * The only field besides a is pn=1, plus s and g from signParams.
     */
    public Call postRegisterPlayNowRequest(MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("pn", "1");

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(REGISTER_URL, signedParams, aListener);
    }

    /**
     * tk here is the token passed by the caller, sent as a body field. The tk header still comes
     * from the token stored in preferences.
     */
    public Call postBindGarvitiaRequest(String aUserId, String aToken, String aDeviceId, String aPassword, String aEmail, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("u", aDeviceId);
        params.put("p", aPassword);
        params.put("e", aEmail);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(BIND_GARVITIA_ACCOUNT_URL, signedParams, aListener);
    }

    /**
     * Shares BIND_ACCOUNT_URL with the Google bind, and the value of a (2 here, 3 there)
     * distinguishes them.
     */
    public Call postBindFacebookRequest(String aUserId, String aToken, String aFBAppId, String aFBAccessToken, String aFBDisplayName, String aFBEmail, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(2));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("ai", aFBAppId);
        params.put("t", aFBAccessToken);
        params.put("e", aFBEmail);
        params.put("n", aFBDisplayName);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(BIND_ACCOUNT_URL, signedParams, aListener);
    }

    public Call postBindGoogleRequest(String aUserId, String aToken, String aGoogleAppId, String aGoogleIdToken, String aGoogleDisplayName, String aGoogleEmail, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(3));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("ai", aGoogleAppId);
        params.put("t", aGoogleIdToken);
        params.put("e", aGoogleEmail);
        params.put("n", aGoogleDisplayName);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(BIND_ACCOUNT_URL, signedParams, aListener);
    }

    /**
     * The play-now variant below sends the same fields to READ_USER_PLAYNOW_DATA.
     */
    public Call postReadUserDataRequest(String aUserId, String aToken, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(READ_USER_DATA, signedParams, aListener);
    }

    public Call postReadUserPlayNowDataRequest(String aUserId, String aToken, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(READ_USER_PLAYNOW_DATA, signedParams, aListener);
    }

    /**
     * The new password goes in np and the old one in cp, in that order, so np precedes cp in the
     * checksum.
     */
    public Call postChangePasswordRequest(String aUserId, String aToken, String aOldPassword, String aNewPassword, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("np", aNewPassword);
        params.put("cp", aOldPassword);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(CHANGE_PASSWORD_URL, signedParams, aListener);
    }

    /**
     * Sends only a, e and the signing fields; no user id or token is in the body.
     */
    public Call postForgotPasswordRequest(String aEmail, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("e", aEmail);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(FORGOT_PASSWORD_URL, signedParams, aListener);
    }

    public Call postLogoutRequest(String aUserId, String aToken, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOGOUT_URL, signedParams, aListener);
    }

    /**
     * This request has no a field and is not signed, so its body and checksum hold just the three
     * fields, e.g. "tracker=T&device_id_android=A&device_id_telephony=P".
     */
    public Call postTrackerCampaignRequest(String aTracker, String aDeviceIdAndroid, String aDeviceIdTelephony, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("tracker", aTracker);
        params.put("device_id_android", aDeviceIdAndroid);
        params.put("device_id_telephony", aDeviceIdTelephony);
        ILog.d(TAG, "aTracker - " + aTracker);

        return okHttpPost(CAMPAIGN_TRACKING_URL, params, aListener);
    }

    /**
     * Profile values map to keys as follows: name to n, phone to ph, gender to gd, city to ct,
     * birthdate to bd, security question to q and its answer to qa.
     */
    public Call postUpdateProfileRequest(String aUserId, String aUsername, String aNama, String aEmail, String aNoHP, String aGender, String aKota, String aBirthdate, String aKeamanan, String aAnswer, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("u", aUsername);
        params.put("n", aNama);
        params.put("e", aEmail);
        params.put("ph", aNoHP);
        params.put("gd", aGender);
        params.put("ct", aKota);
        params.put("bd", aBirthdate);
        params.put("q", aKeamanan);
        params.put("qa", aAnswer);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(UPDATE_PROFILE_URL, signedParams, aListener);
    }

    /**
     * The six game fields are added only when aBoilerplateMain is non-null; without it the body
     * holds just a, i, gi, cl, s and g.
     */
    public Call postLoadVendorRequest(String aUserId, String aGoodsId, String aClientId, BoilerplateMain aBoilerplateMain, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("gi", aGoodsId);
        params.put("cl", aClientId);

        if (aBoilerplateMain != null) {
            params.put("oi", aBoilerplateMain.sGameOrderId);
            params.put("si", aBoilerplateMain.sServerId);
            params.put("sn", aBoilerplateMain.sServerName);
            params.put("ci", aBoilerplateMain.sCharacterId);
            params.put("ig", aBoilerplateMain.sInGameName);
            params.put("gn", aBoilerplateMain.sGoodsName);
        }

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOAD_VENDOR_URL, signedParams, aListener);
    }

    public Call postLoadInAppRequest(String aUserId, String aVendorId, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("vd", aVendorId);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOAD_IN_APP_URL, signedParams, aListener);
    }

    /**
     * Field order differs from the argument order: pd is put before go and pt. r is put only when
     * aBoilerplateMain is non-null. Both affect the checksum string.
     */
    public Call postPaymentRequest(String aUserId, String aGameOrderId, String aServerId, String aServerName, String aCharacterLevel, String aCharacterId, String aInGameName, String aGoodsId, String aGoodsName, String aCurrPrice, String aVendorId, String aGoldCoins, String aGameOption, String aPaymentType, String aPaymentData, BoilerplateMain aBoilerplateMain, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("oi", aGameOrderId);
        params.put("si", aServerId);
        params.put("sn", aServerName);
        params.put("cl", aCharacterLevel);
        params.put("ci", aCharacterId);
        params.put("ig", aInGameName);
        params.put("gi", aGoodsId);
        params.put("gn", aGoodsName);
        params.put("cp", aCurrPrice);
        params.put("vd", aVendorId);
        params.put("gc", aGoldCoins);
        params.put("pd", aPaymentData);
        params.put("go", aGameOption);
        params.put("pt", aPaymentType);

        if (aBoilerplateMain != null) {
            params.put("r", aBoilerplateMain.sReference);
            CfgIsdk.LogCfgIsdk("rf ppr  BoilerplateMain_.sReference "+aBoilerplateMain.sReference);
        }

        LinkedHashMap<String, String> signedParams = signParams(params);
        // Logs only the parameter names, not their values.
        ILog.d(TAG, "Topup::Pending Payment: " + signedParams.keySet());

        return okHttpPost(PAYMENT_URL, signedParams, aListener);
    }

    /**
     * Unlike most requests here, this one has no a field; the body starts with i.
     */
    public Call postTransactionLog(String aUserId, String aDataType, String aGoodsType, String aCurrency, String aServerVersion, String aInGameName, String aOrderId, String aTotalAmount, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("i", aUserId);
        params.put("dt", aDataType);
        params.put("gt", aGoodsType);
        params.put("cr", aCurrency);
        params.put("sv", aServerVersion);
        params.put("ig", aInGameName);
        params.put("oi", aOrderId);
        params.put("ta", aTotalAmount);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOG_TRANSACTION_URL, signedParams, aListener);
    }

    /**
     * di, mc, mn and im are put only when non-null, so a missing value is absent from both the
     * body and the checksum. i, f, dm, db and o are put unconditionally.
     */
    public Call postDeviceUpdate(String aUserId, String aFcmToken, String aDeviceId, String aDeviceModel, String aDeviceBrand, String aDeviceOS, String aMobileCountryCode, String aMobileNetworkCode, String aDeviceIMEI, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("i", aUserId);
        params.put("f", aFcmToken);

        if (aDeviceId != null) {
            params.put("di", aDeviceId);
        }

        params.put("dm", aDeviceModel);
        params.put("db", aDeviceBrand);
        params.put("o", aDeviceOS);

        if (aMobileCountryCode != null) {
            params.put("mc", aMobileCountryCode);
        }
        if (aMobileNetworkCode != null) {
            params.put("mn", aMobileNetworkCode);
        }
        if (aDeviceIMEI != null) {
            params.put("im", aDeviceIMEI);
        }

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(DEVICE_UPDATE_URL, signedParams, aListener);
    }

    /**
     * All four fields are put unconditionally, so a null value is dropped from the body but
     * appears as "key=null" in the checksum.
     */
    public Call postAdsTrackingLog(String aUserId, String aFcmToken, String aAdsId, String aDeviceIMEI, MOkHttpListener aListener) {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("i", aUserId);
        params.put("f", aFcmToken);
        params.put("ia", aAdsId);
        params.put("im", aDeviceIMEI);

        LinkedHashMap<String, String> signedParams = signParams(params);
        return okHttpPost(LOG_ADS_TRACKING_URL, signedParams, aListener);
    }

    /**
     * Issues a GET to the URL exactly as given and returns the raw response bytes through the
     * listener.
     */
    public Call getImageRequest(String aImageUrl, MOkHttpListener aListener) {

        return okHttpGet(aImageUrl, aListener);
    }

    /**
     * Appends the game id from string resources to the slash-terminated base; the event and
     * customer service getters below work the same way.
     */
    public static String getEulaUrl(Activity activity) {
        return EULA_URL + StringResourceReader.getGameId(activity);
    }

    public static String getEventUrl(Activity activity) {
        return EVENT_URL + StringResourceReader.getGameId(activity);
    }

    public static String getCustomerServiceUrl(Activity activity) {
        return CUSTOMER_SERVICE_URL + StringResourceReader.getGameId(activity);
    }

    /**
     * Only returns a URL and sends nothing. g comes first, and the vendor id uses the key vi,
     * whereas the POST requests use vd. The SDK key is not included.
     */
    public static String getWebPaymentUrl (Activity activity,
    		String orderId, String serverId, String serverName, String characterLevel, String characterId, String ingameName, String goodsId, String goodsName, String currencyPrice, String vendorId) {
              // Values are UTF-8 URL-encoded, as processGetParams does.
              // The user id comes from the last stored session.
              return WEB_PAYMENT_URL + "?"
            		  + "g=" + encode(StringResourceReader.getGameId(activity)) + "&"
            		  + "i=" + encode(SharedPreferencesManager.getInstance(activity).getLastUserId()) + "&"
            		  + "oi=" + encode(orderId) + "&"
            		  + "si=" + encode(serverId) + "&"
            		  + "sn=" + encode(serverName) + "&"
            		  + "cl=" + encode(characterLevel) + "&"
            		  + "ci=" + encode(characterId) + "&"
            		  + "ig=" + encode(ingameName) + "&"
            		  + "gi=" + encode(goodsId) + "&"
            		  + "gn=" + encode(goodsName) + "&"
            		  + "cp=" + encode(currencyPrice) + "&"
            		  + "vi=" + encode(vendorId)
            		  ;
    }

    /** A query value UTF-8 URL-encoded; null gives "null", as plain concatenation does. */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset that every Java platform must support, so this fallback to the
            // raw value is not expected to run.
            return value;
        }
    }

}
