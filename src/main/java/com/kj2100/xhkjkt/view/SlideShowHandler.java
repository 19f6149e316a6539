/*
 * A Handler that moves the slideshow pager to its currentIndex on each message, so page changes
 * run on the handler's thread. Message contents are ignored.
 */
package com.kj2100.xhkjkt.view;

import android.os.Handler;
import android.os.Message;

/*
* 轮播切换页面的Handler
* */
 class SlideShowHandler extends Handler {
    final SlideShowView slideShowView;

    SlideShowHandler(SlideShowView slideShowView) {
        this.slideShowView = slideShowView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        slideShowView.viewPager.setCurrentItem(slideShowView.currentIndex);
    }
}
