package com.garvitia.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the SDK's web pages (web_view_layout).
 */
public class RoundedWebView extends WebView {
    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
