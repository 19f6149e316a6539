/*
 * Passes WebView page-load progress to an AudioAct's loading layout: a percentage while loading,
 * then the layout is hidden.
 */
package com.kj2100.xhkjkt.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

//创建一个WebChromeClient的子类
class AudioWebChromeClient extends WebChromeClient {
    final AudioAct activity;

    AudioWebChromeClient(AudioAct audioAct) {
        activity = audioAct;
    }

    /**
     * Any value below 100 only updates the text, for example 42 shows the loading text ending in
     * 42%. Only exactly 100 hides the layout.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //下面代码做页面变化的ui处理
        if (newProgress != 100) {
            activity.loadingLayout.setLoadText("正在加载讲义..." + newProgress + "%");
        } else {
            activity.loadingLayout.setVisibility(View.GONE);
        }
    }
}
