/*
 * A WebView that renders an HTML string passed to loadUrlHtml and forwards its host screen's
 * resume and pause calls to the WebView's own onResume and onPause.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示HTML片段的WebView
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ctx 可为null；html 为null时显示空白 */
    public void loadUrlHtml(Context ctx, String html) {
        // A null html becomes an empty string, so the page loads blank instead of passing null on.
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    public void onCusResume() {
        onResume();
    }

    public void onCusPause(Context ctx) {
        onPause();
    }
}
