/*
 * Checks the server for a newer app version and drives the APK download. A check stores the
 * activity statically and posts the current version name. VersionCheckCallback then builds the
 * update dialog, whose buttons lead to checkNetworkAndDownload and then downloadApk. The static
 * activity and dialog fields are shared by every class in this package, and each new check
 * replaces them.
 */
package com.kj2100.xhkjkt.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kj2100.xhkjkt.callback.ActionCallback;
import com.kj2100.xhkjkt.util.Md5Utils;
import com.kj2100.xhkjkt.util.NetworkUtils;
import com.kj2100.xhkjkt.util.StorageUtils;
import com.kj2100.xhkjkt.util.VersionUtils;
import com.kj2100.xhkjkt.view.CustomDialog;

import java.io.File;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateManager {

    /**
     * Set by every check and read by the dialog, download and install code.
     */
    static Activity activity;
    /**
     * The version dialog. During a download its title also serves as the status line.
     */
    static CustomDialog.Builder dialog;

    /**
     * With mode 1, "already latest" is shown as a toast. Any other mode has no toast, and no
     * callback is passed.
     */
    public static void checkUpdate(Activity activity, int mode) {
        checkUpdateWithCallbackAndMode(activity, mode, null);
    }

    public static void checkUpdateWithCallbackAndMode(Activity activity, int mode, ActionCallback callback) {
        UpdateManager.activity = activity;
        // When offline, the check is skipped and the caller's follow-up action runs at once.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }

        RequestParams params = new RequestParams("https://api.app.example/CheckUser.asmx/IsUpdateVersionAndroidKJKT");
        params.addParameter("UpdateVersion", VersionUtils.getVersionName());
        params.addParameter("Key", Md5Utils.md5("API_KEY_PLACEHOLDER"));
        x.http().post(params, new VersionCheckCallback(callback, mode));
    }

    public static void checkUpdateWithCallback(Activity activity, ActionCallback callback) {
        // Mode 0: when no update is found, the callback runs instead of a toast being shown.
        checkUpdateWithCallbackAndMode(activity, 0, callback);
    }

    static void downloadApk() {
        // Every download is saved to the same file name in the app's Download directory.
        String apkPath = StorageUtils.getStorageDir(activity, "Download").getAbsolutePath() + File.separator + "xhkjkt.apk";
        RequestParams params = new RequestParams("http://www.app.example/app/xhkjkt.apk");
        params.setSaveFilePath(apkPath);
        x.http().get(params, new DownloadCallback(apkPath));
    }

    static void checkNetworkAndDownload() {
        // With no active or available network, nothing happens.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // on mobile data, ask before downloading
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                CustomDialog.Builder dialog = new CustomDialog.Builder(activity);
                dialog.setMessage("提示");
                dialog.setTitle("当前是移动网络，建议连接到wifi升级，土豪随意");
                dialog.setPositiveButton("继续升级", new DownloadClickListener(dialog));
                dialog.setNegativeButton("取消升级", new CancelClickListener());
                dialog.create().show();
            } else {
                downloadApk();
            }
        }
    }
}
