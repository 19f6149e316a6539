/*
 * Turns cache keys into file-name form by hashing them.
 */
package com.kj2100.xhkjkt.util;

public class CacheKeys {

    /**
     * 缓存键可能含有文件名不允许的字符，以其MD5作为缓存文件名
     */
    public static String key(String key) {
        return Md5Utils.md5(key);
    }
}
