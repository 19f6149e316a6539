/*
 * Null-tolerant wrapper over Uri.decode: null in gives null out, and any other input is
 * percent-decoded.
 */
package com.kj2100.xhkjkt.util;

import android.net.Uri;

public class PathUtils {

    /**
     * 服务器返回的视频地址经过百分号编码，使用前解码
     */
    public static String decodePath(String path) {
        return path == null ? null : Uri.decode(path);
    }
}
