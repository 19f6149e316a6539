/*
 * Static helpers: a horizontal shake that flags bad input, dp-to-pixel conversion, and handing an
 * APK file to the system installer through a FileProvider content URI.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtil {

    /**
     * 左右抖动控件，提示输入有误
     */
    public static void shake(Context context, View view) {
        TranslateAnimation animation = new TranslateAnimation(0, dp2px(context, 10), 0, 0);
        animation.setDuration(500);
        // CycleInterpolator(4) runs four sine cycles in 500 ms, so the view swings between -10dp
        // and +10dp and ends back at rest.
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 2.75 is
        // 8.25, plus 0.5 is 8.75, which truncates to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 打开系统安装界面安装APK
     */
    public static void installApk(Context context, String apkPath) {
        // A provider must be declared with this authority, or getUriForFile throws. The read grant
        // lets the installer open the content URI, and NEW_TASK allows starting from a
        // non-activity context.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
