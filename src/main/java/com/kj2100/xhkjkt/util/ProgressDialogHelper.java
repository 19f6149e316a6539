/*
 * Keeps one static dialog fragment shared by every activity that shows loading or warning text.
 * The first show call builds the dialog and shows it synchronously; later calls reuse it, reattach
 * it if it is not added, and change its text and progress visibility. dismissDialog clears the
 * shared reference so the next show builds a fresh dialog.
 */
package com.kj2100.xhkjkt.util;

import android.view.Gravity;

import com.kj2100.xhkjkt.base.BaseAct;
import com.kj2100.xhkjkt.fragment.ProgressDialogFragment;

public class ProgressDialogHelper {

    private static ProgressDialogFragment dialog;

    /**
     * Builds only when no dialog exists, so the flag, gravity and text passed here matter only for
     * the first build.
     */
    private static ProgressDialogFragment obtainDialog(boolean isAlert, int gravity, String text) {
        if (dialog == null) {
            dialog = ProgressDialogFragment.newInstance(isAlert, gravity, text);
        }
        return dialog;
    }

    public static void dismissDialog() {
        // The dialog is dismissed and dropped only while it is showing and its host activity is
        // neither finishing nor destroyed; otherwise the reference is kept and reused by the next
        // show call.
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()
                && !dialog.getActivity().isFinishing() && !dialog.getActivity().isDestroyed()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示加载提示
     */
    public static void showProgress(BaseAct activity, String text) {
        if (dialog == null) {
            dialog = obtainDialog(false, Gravity.CENTER, text);
            // showNow commits the fragment at once, so the dialog is added before this method
            // returns.
            dialog.showNow(activity.getSupportFragmentManager(), "DialogFragment");
        } else {
            if (!dialog.isAdded()) {
                dialog.showNow(activity.getSupportFragmentManager(), "DialogFragment");
            }
            dialog.setProgressVisible(false);
            dialog.setProgressText(text);
        }
    }

    /**
     * 显示警告提示
     */
    public static void showAlert(BaseAct activity, String text) {
        if (dialog == null) {
            dialog = obtainDialog(true, Gravity.CENTER, text);
            dialog.showNow(activity.getSupportFragmentManager(), "DialogFragment");
        } else {
            if (!dialog.isAdded()) {
                dialog.showNow(activity.getSupportFragmentManager(), "DialogFragment");
            }
            dialog.setProgressVisible(true);
            dialog.setProgressText(text);
        }
    }
}
