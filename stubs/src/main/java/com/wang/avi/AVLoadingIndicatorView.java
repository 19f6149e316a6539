/*
 * Stand-in for AVLoadingIndicatorView (not served by any registry here):
 * a spinning progress indicator that shows and hides.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void hide() {
        // Hides at once, unlike the library, which waits out a minimum show time.
        setVisibility(GONE);
    }
}
