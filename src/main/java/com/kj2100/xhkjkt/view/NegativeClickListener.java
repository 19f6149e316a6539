package com.kj2100.xhkjkt.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Runs the Builder's negative callback with BUTTON_NEGATIVE and then cancels the dialog, so the
 * callback still sees the dialog open.
 */
class NegativeClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    NegativeClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.negativeListener.onClick(builder.dialog, DialogInterface.BUTTON_NEGATIVE);
        builder.dialog.cancel();
    }
}
