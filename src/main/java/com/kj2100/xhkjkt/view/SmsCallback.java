/*
 * Countdown listener for SmsButton. Each tick shows the remaining seconds, e.g. "42S", and
 * completion resets the button to its label.
 */
package com.kj2100.xhkjkt.view;

import com.kj2100.xhkjkt.util.Countdown;

//定时任务的回调
 class SmsCallback implements Countdown.CountdownListener {
    final  SmsButton button;

    SmsCallback(SmsButton button) {
        this.button = button;
    }

    @Override
    public void onTick(long secondsLeft) {
        button.setText(secondsLeft + "S");
    }

    @Override
    public void onComplete() {
        button.reset();
    }
}
