package com.kj2100.xhkjkt.view;

import android.view.View;

/**
 * A click handler bound to one slide position. It reports that fixed index to the SlideShowView's
 * itemListener, which must be non-null.
 */
class SlideShowClickListener implements View.OnClickListener {
    final SlideShowView slideShowView;
    final int index;

    SlideShowClickListener(SlideShowView slideShowView,int index){
        this.slideShowView = slideShowView;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        slideShowView.itemListener.onIndex(index);
    }
}
