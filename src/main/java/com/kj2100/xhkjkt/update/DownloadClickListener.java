/*
 * Positive button of the mobile-data warning. It starts the APK download, then dismisses the
 * dialog it was built with.
 */
package com.kj2100.xhkjkt.update;

import android.content.DialogInterface;

import com.kj2100.xhkjkt.view.CustomDialog;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final CustomDialog.Builder dialog;

    DownloadClickListener(CustomDialog.Builder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        UpdateManager.downloadApk();
        dialog.dismiss();
    }
}
