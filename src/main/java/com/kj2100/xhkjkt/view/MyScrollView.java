/*
 * Reports the current vertical scroll offset to a registered listener on every touch event and,
 * when a finger lifts, posts a message to a handler created with this view, to be delivered 5 ms
 * later.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    OnScrollListener scrollListener;
    int scrollY;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built with this view at construction; it receives the delayed message posted on each
     * ACTION_UP.
     */
    Handler scrollHandler = new ScrollHandler(this);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollListener != null) {
            // The offset is read before the event goes to super, so it reflects the position
            // before this event's own movement is applied.
            this.scrollY = this.getScrollY();
            scrollListener.onScrollChanged(scrollY);
        }
        // Only ACTION_UP schedules a message; each lift posts a new one, even with no listener
        // set.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(),
                    5);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 滚动的回调接口
     */
    public interface OnScrollListener {

        /**
         * 回调方法， 返回MyScrollView滑动的Y方向距离
         *
         * @param scrollY
         */
        void onScrollChanged(int scrollY);
    }
}
