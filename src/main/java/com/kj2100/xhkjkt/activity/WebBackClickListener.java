/*
 * Sends a click on the web screen's back control to WebAct.onBackPressed, the same method the
 * system Back key calls.
 */
package com.kj2100.xhkjkt.activity;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {

    final WebAct webAct;

    WebBackClickListener(WebAct webAct) {
        this.webAct = webAct;
    }

    @Override
    public void onClick(View v) {
        webAct.onBackPressed();
    }
}
