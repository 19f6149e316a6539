/*
 * Dialog button handler that does nothing when clicked.
 */
package com.kj2100.xhkjkt.update;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

    }
}
