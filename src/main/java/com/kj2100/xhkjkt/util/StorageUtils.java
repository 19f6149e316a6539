/*
 * Chooses where downloaded media lives: the app's external files directory when storage is mounted
 * and write permission is granted, otherwise internal files storage. Lookups of local audio and
 * video build a path under that directory and return it only when the file already exists.
 */
package com.kj2100.xhkjkt.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtils {

    /**
     * 获取系统外部Files文件夹
     */
    public static File getStorageDir(Context context, String type) {
        // When permission is missing this asks for it, which needs context to be an Activity. The
        // request is asynchronous, so this call still resolves the directory with the current
        // permission state and may fall back to internal storage.
        boolean hasPermission =
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            // 请求权限
            ((Activity) context).requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        return getStorageDirOrFallback(context, true, type);
    }

    /**
     * 如果SD卡状态允许，返回外部存储的私有目录，否则返回内部目录
     */
    public static File getStorageDirOrFallback(Context context, boolean preferExternal, String type) {
        String state = "";
        // Errors while reading the storage state leave it empty, which counts as not mounted.
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {
        } catch (IncompatibleClassChangeError ignored) {
        }

        File dir = null;
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(state)
                && hasStoragePermission(context)) {
            dir = context.getExternalFilesDir(type);
        }
        // Also reached when external storage is unusable or getExternalFilesDir returns null; this
        // fallback ignores type and uses the root of the files directory.
        if (null == dir) {
            dir = context.getFilesDir();
        }
        if (null == dir) {
            // 内部目录也取不到时，使用默认的应用数据路径
            final String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
            dir = new File(cacheDirPath);
        }
        if (!dir.exists()) {
            // mkdir creates only the last level, so this relies on the parent already existing.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 返回本地音频文件路径
     */
    public static String getMusicFilePath(Context context, String classId, String chapterId) {
        // The layout is <dir>/<classId>/<chapterId>.mp3, so classId "12" and chapterId "3" end in
        // "12/3.mp3"; null means no such file has been stored.
        String filePath = getStorageDir(context, Environment.DIRECTORY_MUSIC)
                .getAbsolutePath() + File.separator + classId + File.separator + chapterId + ".mp3";
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return filePath;
        }
        return null;
    }

    /**
     * 返回本地视频文件路径
     */
    public static String getVideoFilePath(Context context, String classId, String chapterId) {
        String filePath = getStorageDir(context, Environment.DIRECTORY_MOVIES)
                .getAbsolutePath() + File.separator + classId + File.separator + chapterId + ".mp4";
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return filePath;
        }
        return null;
    }

    private static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
