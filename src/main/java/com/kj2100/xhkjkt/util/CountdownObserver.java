/*
 * Bridges the countdown stream to a Countdown and its listener: it hands the subscription to the
 * Countdown for cancelling and forwards ticks and completion, skipping them when no listener was
 * given.
 */
package com.kj2100.xhkjkt.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class CountdownObserver implements Observer<Long> {
    final Countdown countdown;
    final Countdown.CountdownListener listener;

    CountdownObserver(Countdown countdown, Countdown.CountdownListener listener) {
        this.countdown = countdown;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Runs during subscribe, before the first tick, so cancel works as soon as start has
        // returned.
        countdown.disposable = d;

    }

    @Override
    public void onNext(Long aLong) {
        if (listener != null) {
            listener.onTick(aLong);
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }
}
