/*
 * Receives the banner request's response text and hands any non-empty body to the fragment's
 * parseBanners. Errors, cancellations and completion are ignored, so a failed request leaves the
 * current banners as they are.
 */
package com.kj2100.xhkjkt.fragment;

import android.text.TextUtils;

import org.xutils.common.Callback;

class BannerLoadCallback implements Callback.CommonCallback<String> {
    final CourseListFrag courseListFrag;
    BannerLoadCallback(CourseListFrag courseListFrag) {this.courseListFrag = courseListFrag;}

    @Override
    public void onSuccess(String result) {
        if (null == result || TextUtils.isEmpty(result)) return;
        courseListFrag.parseBanners(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
