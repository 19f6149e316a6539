/*
 * Shows an APK download's progress in the title of the shared UpdateManager dialog. When the file
 * arrives, it installs the file only if the package name matches this app and the signatures equal
 * the installed app's. UpdateManager.dialog and UpdateManager.activity must be set before the
 * download starts, because the callbacks read them.
 */
package com.kj2100.xhkjkt.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.kj2100.xhkjkt.util.AppUtil;

import java.io.File;
import java.util.Arrays;

import org.xutils.common.Callback;

final class DownloadCallback implements Callback.ProgressCallback<File> {
    final String apkPath;

    DownloadCallback(String apkPath) {
        this.apkPath = apkPath;
    }

    // download progress: total size and bytes received so far
    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Example: 3000000 of 12000000 bytes gives 25%.
        long percent = current * 100 / total;
        UpdateManager.dialog.updateTitle("正在下载..." + (int) percent + "%");
    }

    @Override
    public void onSuccess(File result) {
        UpdateManager.dialog.updateTitle("下载完成");
        // Checks the file at apkPath. If the file is missing or fails the signature check, the
        // title shows failure and nothing is installed.
        if (new File(apkPath).exists() && isSignedLikeInstalledApp(UpdateManager.activity, apkPath)) {
            AppUtil.installApk(UpdateManager.activity, apkPath);
        } else {
            UpdateManager.dialog.updateTitle("下载失败");
        }
    }

    /**
     * Returns false when the archive cannot be read, has no signatures, belongs to another
     * package, or the installed package info cannot be found. Arrays.equals compares the Signature
     * arrays element by element, in order.
     */
    private static boolean isSignedLikeInstalledApp(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !TextUtils.equals(archive.packageName, context.getPackageName())) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // download failed
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // ex.getMessage() may be null, and String.valueOf turns null into "null" for the log.
        UpdateManager.dialog.updateTitle("下载失败");
        Log.i("fy", String.valueOf(ex.getMessage()));
    }

    // download cancelled
    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    // download finished
    @Override
    public void onFinished() {

    }

    @Override
    public void onStarted() {
        UpdateManager.dialog.updateTitle("开始下载...");
    }

    @Override
    public void onWaiting() {
        UpdateManager.dialog.updateTitle("准备下载...");
    }
}
