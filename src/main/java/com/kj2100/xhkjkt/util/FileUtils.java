/*
 * Provides string helpers for sizes and paths, plus disk operations that delete a whole tree or
 * create a missing parent directory. createParentDir relies on getParentPath and is how FileCache
 * creates its directory.
 */
package com.kj2100.xhkjkt.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static String formatSize(long bytes) {
        String size;
        double d_size = bytes;
        // Thresholds are powers of 1024 and results keep one decimal place: 1023 gives "1023B" and
        // 1536 gives "1.5KB".
        if (d_size < 1024) {
            size = bytes + "B";
        } else if (d_size < 1024 * 1024) {
            size = String.format("%.1f", d_size / 1024) + "KB";
        } else if (d_size < 1024 * 1024 * 1024) {
            size = String.format("%.1f", d_size / (1024 * 1024)) + "MB";
        } else {
            size = String.format("%.1f", d_size / (1024 * 1024 * 1024)) + "GB";
        }
        return size;
    }

    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path or a missing file counts as already deleted and returns true.
            return true;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            // 如果目标是文件，立即删除之
            return file.delete();
        } else if (file.isDirectory()) {
            // 如果目标是文件夹，则先尝试将文件夹下的所有文件删除
            File[] childfiles = file.listFiles();

            // Child results are ignored; the final delete of the folder fails and returns false if
            // anything inside could not be removed.
            for (File childfile : childfiles) {
                if (childfile.isFile()) {
                    childfile.delete();
                } else if (childfile.isDirectory()) {
                    delete(childfile.getAbsolutePath());
                }
            }
            // 如果文件夹已空，立即删除之
            return file.delete();
        }
        return false;
    }

    /**
     * 去掉文件后缀名
     */
    public static String removeExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            // Only the last dot counts, so "a.b.mp4" becomes "a.b"; a name with no dot is returned
            // unchanged, and ".mp4" becomes "".
            int i = filename.lastIndexOf('.');
            if (i > -1 && i < filename.length()) {
                filename = filename.substring(0, i);
            }
        }
        return filename;
    }

    /**
     * 获取文件或者文件夹的父文件夹
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String parentPath;
        // Keeps everything before the last separator: "/x/y.txt" gives "/x", while "/a" gives ""
        // because the separator is at index 0, and a path with no separator also gives "".
        int pos = path.lastIndexOf(File.separator);
        if (pos == -1) {
            parentPath = "";
        } else {
            parentPath = path.substring(0, pos);
        }
        return parentPath;
    }

    /**
     * 创建指定文件或者文件夹的父文件夹
     *
     * @param targetPath 文件或文件夹路径
     */
    public static boolean createParentDir(String targetPath) {
        String parentPath = getParentPath(targetPath);
        if (TextUtils.isEmpty(parentPath)) {
            return false;
        }
        final File parent = new File(parentPath);
        // Returns true if the parent already exists as a directory, otherwise the result of
        // mkdirs; it returns false when the target has no parent part.
        return parent.exists() && parent.isDirectory() ? true : parent.mkdirs();
    }

}
