/*
 * A ViewPager whose swipe handling can be switched off at run time by one flag; when off it
 * neither intercepts nor consumes touch events.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的ViewPager
 */

public class NoSlideViewPager extends ViewPager {

    private boolean scrollable = true;

    /**
     * Takes effect from the next touch event; the default of true keeps normal swiping.
     */
    public void setCanScroll(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves the events with the child pages, so their own clicks still
            // work.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            // Reporting the event as unconsumed sends it back up to the parent.
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Only swipes are blocked while scrolling is off; programmatic page changes and layout
        // still move the content.
        super.scrollTo(x, y);
    }
}
