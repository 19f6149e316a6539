/*
 * Provides log entry points; the one-argument form passes an empty tag to the two-argument form.
 */
package com.kj2100.xhkjkt.util;

public class LogUtils {

    public static void log(String msg) {
        log("", msg);
    }

    public static void log(String tag, String msg) {
    }
}
