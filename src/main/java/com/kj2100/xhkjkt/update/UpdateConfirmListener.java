/*
 * Update button handler. It passes control to UpdateManager.checkNetworkAndDownload, which checks
 * the connection and may ask before downloading.
 */
package com.kj2100.xhkjkt.update;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {

    final VersionCheckCallback callback;

    UpdateConfirmListener(VersionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        UpdateManager.checkNetworkAndDownload();
    }
}
