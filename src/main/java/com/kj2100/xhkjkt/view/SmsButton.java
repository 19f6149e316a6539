/*
 * A button for requesting an SMS code. startCountdown() disables it and starts a countdown from 90
 * whose SmsCallback shows the seconds left. reset() cancels the countdown and restores the
 * original label and enabled state.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.kj2100.xhkjkt.util.Countdown;

public class SmsButton extends AppCompatButton{


    private String originalText;

    private Countdown countdown;


    public SmsButton(Context context) {
        this(context,null);
    }

    public SmsButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SmsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Captured at construction, so a label set later with setText is not the one reset()
        // restores.
        originalText = getText().toString();
        countdown = new Countdown();
    }

    public void startCountdown() {

        setEnabled(false);
        countdown.start(90,new SmsCallback(this));
    }

    //重置短信按钮
    public void reset() {
        if (countdown!= null) {
            countdown.cancel();
        }
        setText(originalText);
        setEnabled(true);
    }

    /**
     * Resetting here cancels the countdown, so it no longer updates a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

}
