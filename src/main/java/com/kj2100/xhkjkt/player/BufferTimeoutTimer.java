/*
 * Counts down once and, when time runs out, writes a slow-network hint into the owning player's
 * tip text; ticks do nothing.
 */
package com.kj2100.xhkjkt.player;

import android.os.CountDownTimer;

class BufferTimeoutTimer extends CountDownTimer {

    private final VideoPlayer owner;

    BufferTimeoutTimer(VideoPlayer owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        owner.tipView.setText("网络不好，加载时间过长\n下载后再播放或者选择播放音频！");
    }
}
