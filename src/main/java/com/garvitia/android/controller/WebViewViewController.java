/*
 * Hosts a web page in a rounded web view inside an inflated frame, with a close button, a progress
 * bar and support for file uploads. init sets up the web view and installs a client that sends
 * certain links to other apps. It also installs a chrome client that tracks loading progress and
 * opens a system content picker, then loads mUrl with extra headers. setUrl has to be called
 * before init. Picker results come back through onActivityResult, which hands them to the pending
 * upload callback that matches the platform level and then clears it. The close button and back
 * press share one teardown path, which destroys the web view and sets it to null.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

import custom.CfgIsdk;

import java.util.HashMap;
import java.util.Map;

public class WebViewViewController extends ViewController {
    /**
     * Constants
     */
    private final String TAG = "Indo.WVVC";

    /**
     * Instances
     */
    private String                mUrl;
    /**
     * This is null after destroyWebView, so init must run again before anything uses it.
     */
    private RoundedWebView        mWebView;
    private ProgressBar           mProgressBar;
    private WebSettings           mWebSettings;
    /**
     * This is the pending single-URI upload callback stored by the older openFileChooser variants.
     * It is answered and cleared in onActivityResult below 5.0.
     */
    private ValueCallback<Uri>    mUploadMessage;
    /**
     * This is the pending multi-URI upload callback from onShowFileChooser, used on 5.0 and later.
     * It stays set until onActivityResult answers it or a newer chooser request replaces it.
     */
    private ValueCallback<Uri[]>  mUploadMessageArray;
    /**
     * This request code tags the picker activity, and onActivityResult acts only on results
     * carrying it.
     */
    private final static int      FILE_CHOOSER_REQUEST=1102;

    public WebViewViewController(Activity context){
        super(context);
    }

    /**
     * init reads mUrl at load time, so a value set after init has no effect on the page already
     * loaded.
     */
    public void setUrl(String url){
        this.mUrl = url;
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Override
    public void init() {
        try {
            mView   = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.web_view_layout, null);

            ImageButton  x_button = ((ImageButton) mView.findViewById(R.id.x_button));
            x_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button goes through onBackPressed, so closing and pressing back
                    // tear the view down the same way.
                    onBackPressed();
                }
            });

            mWebView        = (RoundedWebView) mView.findViewById(R.id.web_view);
            mProgressBar    = (ProgressBar) mView.findViewById(R.id.progress_bar);

            mWebSettings = mWebView.getSettings();
            mWebSettings.setJavaScriptEnabled(true); // enable javascript
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setSupportZoom(true);
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // The layer type is chosen by API level. On Lollipop and later, mixed content (http
            // resources inside an https page) is also blocked. KitKat gets hardware layers, and
            // older versions render in software.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The bar is shown when each page starts and hidden again once
                    // onProgressChanged reports 100.
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                    // Returning true stops the web view from loading the link itself; false lets
                    // it navigate normally.
                    return handleUri(url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Every load error shows the same short toast; the error code and description
                    // are not shown.
                    String toast_content = "Failed loading app!";
                    Toast.makeText(mActivity.getApplicationContext(), toast_content, Toast.LENGTH_SHORT).show();
                }

                /**
                 * Opens external schemes and links marked as external outside the web view
                 */
                boolean handleUri(final String uri) {
                    if (uri.contains("market://")
                            || uri.contains("mailto:")
                            || uri.contains("play.google")
                            || uri.contains("tel:")
                            || uri.contains("vid:")
                            || uri.contains("youtube")
                            || uri.contains("sms:")
                            || uri.contains("whatsapp:")
                            || uri.contains("fb-messenger:")
                            || uri.contains("gojek:")
                            || uri.contains("instagram:")
                            || uri.contains("?target=external")){
                        String formatted_uri = uri.replace("?target=external","");
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(formatted_uri)));
                        } catch (ActivityNotFoundException e) {
                            // No installed app opens the link; the web view stays as it is.
                        }
                        // It returns true even when no app could open the link, so the web view
                        // does not navigate to it either.
                        return true;
                    }
                    return false;
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {

                /**
                 * Progress tracking
                 * @param view
                 * @param newProgress
                 */
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // WebView reports progress in the range 0 to 100, which the bar displays
                    // directly.
                    mProgressBar.setProgress(newProgress);

                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }

                /**
                 * Hidden file chooser callback of older WebView versions
                 * @param uploadMsg
                 */
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    ILog.d(TAG, "openFileChooser magic method");
                    // Each older variant stores the single-URI callback and opens a picker limited
                    // to images. The acceptType and capture arguments are ignored.
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILE_CHOOSER_REQUEST);
                }

                // 3.0 +
                public void openFileChooser(ValueCallback uploadMsg, String acceptType)
                {
                    ILog.d(TAG, "openFileChooser 3.0+");
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST);
                }

                // 4.1 +
                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                    ILog.d(TAG, "openFileChooser 4.1");
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILE_CHOOSER_REQUEST);
                }

                // 5.0+
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams){



                    ILog.d(TAG, "onShowFileChooser 5.0+");
                    // An earlier request that is still pending is answered with null first, which
                    // completes it as cancelled before the new callback replaces it.
                    if (mUploadMessageArray != null) {
                        mUploadMessageArray.onReceiveValue(null);
                    }

                    mUploadMessageArray = uploadMsg;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // This picker accepts any file type, unlike the image-only older variants;
                    // fileChooserParams is not consulted.
                    intent.setType("*/*");

                    // The empty array adds no extra picker options beside the content intent.
                    Intent[] intentArray = new Intent[0];


                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);

                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    mActivity.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);

                    // Returning true tells the web view that this client has taken the request and
                    // will call the callback later.
                    return true;
                }


                /**
                 * Opens external schemes and links marked as external outside the web view
                 */
                boolean handleUri(final String uri) {
                    if (uri.contains("market://")
                            || uri.contains("mailto:")
                            || uri.contains("play.google")
                            || uri.contains("tel:")
                            || uri.contains("vid:")
                            || uri.contains("youtube")
                            || uri.contains("sms:")
                            || uri.contains("whatsapp:")
                            || uri.contains("fb-messenger:")
                            || uri.contains("gojek:")
                            || uri.contains("instagram:")
                            || uri.contains("?target=external")){
                        String formatted_uri = uri.replace("?target=external","");
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(formatted_uri)));
                        return true;
                    }
                    return false;
                }
            });

            // WebView timers are shared by every web view in the process, so this restarts
            // JavaScript timers even if they were paused elsewhere.
            mWebView.resumeTimers();

            // When this test flag is set, the configured URL is replaced with a fixed test
            // endpoint.
            if( CfgIsdk.f_test_header_webview ){
                mUrl = "http://staging.example/test_mods/rest_api/process.php";
            }

            // These headers go only with this initial request; navigations started from inside the
            // page do not carry them.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("OS", "ANDROID");
            // The game id is read through CfgIsdk's preference helper and sent as the "gameid"
            // header.
            String game_id = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "game_idCheck6675s2");
            extraHeaders.put("gameid", game_id);

            CfgIsdk.LogCfgIsdk("wvvc mUrl strk_loginLastCheck " + game_id);
            CfgIsdk.LogCfgIsdk("wvvc mUrl init " + mUrl);
            mWebView.loadUrl(mUrl, extraHeaders );

            resize();

        } catch (Exception e) {

        }
    }

    private void resize(){

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with any other request code are ignored.
        if (requestCode == FILE_CHOOSER_REQUEST) {

            // 5.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = null;
                // When the picker is cancelled, results stays null and the callback receives null,
                // which the web view treats as no file chosen.
                if (resultCode == Activity.RESULT_OK) {
                    if (mUploadMessageArray == null) {
                        return;
                    }
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            // Only the intent's single data URI is passed on, giving an array of
                            // one element.
                            results = new Uri[] { Uri.parse(dataString) };
                        }
                    }
                }
                ILog.d(TAG, "results: " + results);
                mUploadMessageArray.onReceiveValue(results);
                // Clearing the callback means the next chooser request does not have to cancel
                // anything first.
                mUploadMessageArray = null;
            }
            // below 5.0
            else {
                if (mUploadMessage == null) {
                    return;
                }
                Uri result = null;
                // A cancelled picker or a missing intent leaves result null, which tells the page
                // that no file was chosen.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                ILog.d(TAG, "results: " + result);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        // Webview and listeners should be destroyed
        super.onBackPressed();
        destroyWebView();

        // Returning true reports that the back press was handled here.
        return true;
    }

    public void destroyWebView(){
        // The web view is detached from the frame before it is torn down.
        mView.removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Loading a blank page replaces the current content, so the page's scripts stop before the
        // view is paused and destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        // destroy is called only on API 17 and later; on older versions the view is just dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.destroy();
        }
        // Both destroyWebView and onBackPressed need a fresh init before they are called again.
        mWebView = null;

    }
}
