/*
 * Full-size frame that creates the game's H5WebView and forwards loading, lifecycle calls and back
 * navigation to it. The owning activity must call onDestroy once it is done, which takes the web
 * view out of the frame and destroys it.
 */
package com.evtalix.connector.webview;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtalix.connector.GameActivity;

/**
 * GameActivity 中承载 H5WebView 的容器
 */
public class BrowserView extends FrameLayout {
    private final H5WebView mWebView;

    public BrowserView(GameActivity activity) {
        super(activity);
        mWebView = new H5WebView(activity);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onDestroy() {
        removeView(mWebView);
        mWebView.destroy();
    }

    /**
     * 网页能后退时后退并返回 true
     */
    public boolean goBack() {
        // A true result tells the caller the back press went to page history; false leaves the
        // press for the caller to handle.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
