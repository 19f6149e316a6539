/*
 * Checks connectivity in two ways: whether the device has an active, available network, and
 * whether a URL answers a HEAD request with status 200. The URL check runs in an AsyncTask, so the
 * request stays off the main thread and the callback is delivered on the main thread after the
 * request finishes or fails.
 */
package com.kj2100.xhkjkt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static void checkUrl(String urlStr, ResultCallback callback) {
        // AsyncTask must be started from the main thread, and callback must be non-null because
        // onPostExecute calls it without a check.
        new UrlCheckTask(callback).execute(urlStr);
    }

    /**
     * 测试URL地址是否可以访问
     */
    private static boolean isUrlReachable(String urlStr) {
        try {
            final URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a 301 or 302 reply counts as unreachable. Any other
            // non-200 code, or any exception such as a malformed URL or a failed connection, also
            // counts as unreachable.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("HEAD");
            boolean reachable = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            con.disconnect();
            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (cm.getActiveNetworkInfo() != null) {
            isAvailable = cm.getActiveNetworkInfo().isAvailable();
        }
        return isAvailable;
    }

    static class UrlCheckTask extends AsyncTask<String, Void, Boolean> {

        private ResultCallback callback;
        private String url;

        public UrlCheckTask(ResultCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            url = params[0];
            return isUrlReachable(url);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            callback.onResult(result);
        }

    }

    public interface ResultCallback {
        /**
         * @param result URL地址是否可以访问
         */
        void onResult(Boolean result);
    }
}
