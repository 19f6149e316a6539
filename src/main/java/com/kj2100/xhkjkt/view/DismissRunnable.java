/*
 * Wraps a LoadingDialog so its dismissal can be passed around as a Runnable, as
 * LoadingDialog.dismissTask does.
 */
package com.kj2100.xhkjkt.view;

class DismissRunnable implements Runnable {
    final LoadingDialog dialog;

    DismissRunnable(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();

    }
}
