/*
 * Mirrors WebView page-load progress onto WebAct's progress bar.
 */
package com.kj2100.xhkjkt.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {

    final WebAct webAct;

    WebProgressClient(WebAct webAct) {
        this.webAct = webAct;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // At 100 the bar is hidden. Any lower value shows the bar and sets it; for example, 40
        // shows a bar filled to 40.
        if (newProgress == 100) {
            webAct.progressBar.setVisibility(View.GONE);
        } else {
            webAct.progressBar.setVisibility(View.VISIBLE);

            webAct.progressBar.setProgress(newProgress);
        }
    }
}
