/*
 * Counts down once per second on the main thread and reports each remaining value, then
 * completion, to a listener; CountdownObserver stores the subscription here so cancel can stop it.
 */
package com.kj2100.xhkjkt.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class Countdown {

    public interface CountdownListener {

        void onTick(long countdownValue);

        void onComplete();
    }

    Disposable disposable;

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void start(final int countdownValue, CountdownListener listener) {
        // The first tick fires at once and take keeps countdownValue + 1 ticks, so start(3)
        // reports 3, 2, 1, 0 and then onComplete; starting again replaces the stored handle, so
        // cancel stops only the latest run.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countdownValue + 1)
                .map(aLong -> countdownValue - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CountdownObserver(this,listener));
    }

}
