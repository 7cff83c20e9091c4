/*
 * WebView for the game page with JavaScript and DOM storage turned on, whose client passes every
 * navigation URL to one SDKFunction made for this view.
 */
package com.evtalix.connector.webview;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalix.connector.GameActivity;

/**
 * 游戏 WebView：每个请求的 URL 先交给 SDKFunction 解析
 */
public class H5WebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public H5WebView(GameActivity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        final SDKFunction sdkFunction = new SDKFunction(activity, this);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means SDKFunction took the URL, and the web view does not load it;
                // false lets the page navigate as usual.
                return sdkFunction.shouldOverrideUrlLoading(url);
            }
        });
    }
}
