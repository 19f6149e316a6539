/*
 * Shows a web page whose URL comes from the intent's "URL" extra, in a WebView with JavaScript,
 * zoom, wide viewport, DOM storage and cache settings enabled. The Back key, and the back button's
 * listener, move through the WebView history before leaving the screen.
 */
package com.kj2100.xhkjkt.activity;

import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.kj2100.xhkjkt.R;
import com.kj2100.xhkjkt.base.BaseAct;

public class WebAct extends BaseAct {
    private ImageButton backButton;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_back);
        webView = findViewById(R.id.wv_content);
        progressBar = findViewById(R.id.gradation_pb);
        configureWebView();
    }
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        // 设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it and keep pinch
        // zoom with the built-in controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 隐藏原生的缩放控件
            webView.getSettings().setDisplayZoomControls(false);
        }
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // Cached content is used whenever present, even if expired, and the network is used only
        // on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The progress client and the load client each receive this activity.
        webView.setWebChromeClient(new WebProgressClient(this));
        webView.setWebViewClient(new WebLoadClient(this));
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_column;
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new WebBackClickListener(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. With no history it leaves the screen, and either way
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键退回
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
