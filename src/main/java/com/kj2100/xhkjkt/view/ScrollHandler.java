/*
 * Detects when a MyScrollView stops moving by polling. Each message compares the current scrollY
 * with the last recorded one. While they differ, it records the new value and checks again 5 ms
 * later.
 */
package com.kj2100.xhkjkt.view;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    final MyScrollView scrollView;

    ScrollHandler(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        int scrollY = scrollView.getScrollY();
        //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息

        if (scrollView.scrollY != scrollY) {

            scrollView.scrollY = scrollY;

            scrollView.scrollHandler.sendMessageDelayed(scrollView.scrollHandler.obtainMessage(), 5);

        }

        // The listener hears every poll, including the final one where the position no longer
        // changed.
        if (scrollView.scrollListener != null) {
            scrollView.scrollListener.onScrollChanged(scrollY);

        }

    }
}
