/*
 * Button handler offered only on optional updates. It runs the ActionCallback given to the version
 * check, if there is one, so the caller's follow-up action still runs.
 */
package com.kj2100.xhkjkt.update;

import android.content.DialogInterface;

import com.kj2100.xhkjkt.callback.ActionCallback;

class UpdateLaterListener implements DialogInterface.OnClickListener {

    final VersionCheckCallback callback;

    UpdateLaterListener(VersionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActionCallback actionCallback = callback.callback;
        if (actionCallback != null) {
            actionCallback.onAction();
        }
    }
}
