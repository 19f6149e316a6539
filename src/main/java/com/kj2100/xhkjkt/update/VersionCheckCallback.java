/*
 * Handles the version-check reply. Code "0" means an update exists, and the first Data entry
 * supplies the update text and whether the update is mandatory. In that case it builds the shared
 * update dialog. Any other code shows a toast in mode 1, and otherwise runs the caller's callback.
 * Request errors also run the callback.
 */
package com.kj2100.xhkjkt.update;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kj2100.xhkjkt.callback.ActionCallback;
import com.kj2100.xhkjkt.util.ErrorToastUtils;
import com.kj2100.xhkjkt.view.CustomDialog;

import org.xutils.common.Callback;

final class VersionCheckCallback implements Callback.CommonCallback<String> {
    final ActionCallback callback;
    final int mode;

    VersionCheckCallback(ActionCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onSuccess(String result) {
        // Expects a JSON object with a string Code. Malformed JSON or a missing field makes Gson
        // throw here.
        JsonObject resultObj = new JsonParser().parse(result).getAsJsonObject();
        String resultCode = resultObj.get("Code").getAsString();
        if (TextUtils.equals(resultCode, "0")) {
            JsonObject data = resultObj.get("Data").getAsJsonArray().get(0).getAsJsonObject();
            String force = data.get("MandatoryUpdate").getAsString();
            String updateText = data.get("updateContent").getAsString();

            // Stored in UpdateManager.dialog so that DownloadCallback can later write progress
            // into its title.
            UpdateManager.dialog = new CustomDialog.Builder(UpdateManager.activity);
            UpdateManager.dialog.setTitle(updateText);
            UpdateManager.dialog.setPositiveButton("升级", new UpdateConfirmListener(this));

            // "0" means the update is optional, so the user may postpone it
            if (TextUtils.equals(force, "0")) {
                // Mandatory updates get no negative button, so the upgrade choice is the only
                // button.
                UpdateManager.dialog.setNegativeButton("暂不升级", new UpdateLaterListener(this));
            }
            UpdateManager.dialog.create().show();
        } else {
            // Mode 1 reports "already latest" as a toast. Other modes let the caller continue
            // through its callback.
            if (mode == 1) {
                ErrorToastUtils.showMessage("已是最新版本");
            } else {
                if (callback != null) {
                    callback.onAction();
                }
            }
        }
    }

    // request failed
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.i("fy", "onError:" + ex.toString());
        // A failed request is handled like "no update": the caller's action still runs.
        if (callback != null) {
            callback.onAction();
        }
    }

    // request cancelled
    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    // request finished
    @Override
    public void onFinished() {

    }
}
