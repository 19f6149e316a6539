/*
 * Reads the installed package's version name from the package manager through the application
 * instance; AppPreferences.clearAll stores the result.
 */
package com.kj2100.xhkjkt.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kj2100.xhkjkt.base.MApplication;

public class VersionUtils {

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName() {
        // Returned when the lookup throws.
        String versionName = "未识别版本";
        try {
            PackageManager manager = MApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MApplication.getInstance().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
