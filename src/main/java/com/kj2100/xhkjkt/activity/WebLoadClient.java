/*
 * WebViewClient for WebAct that keeps link navigation inside the activity's own WebView.
 */
package com.kj2100.xhkjkt.activity;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebLoadClient extends WebViewClient {

    final WebAct webAct;

    WebLoadClient(WebAct webAct) {
        this.webAct = webAct;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loads into WebAct's webView field rather than the webView argument. Returning true stops
        // the system from giving the URL to another app.
        webAct.webView.loadUrl(url);
        return true;
    }

    /**
     * Nothing is done when a page finishes loading.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    /**
     * Errors get only the default WebViewClient handling.
     */
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }
}
