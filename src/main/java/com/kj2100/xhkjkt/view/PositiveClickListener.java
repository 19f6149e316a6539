package com.kj2100.xhkjkt.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Passes the click to the Builder's positive callback with BUTTON_POSITIVE. Unlike the negative
 * path, it leaves the dialog open.
 */
class PositiveClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.positiveListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
