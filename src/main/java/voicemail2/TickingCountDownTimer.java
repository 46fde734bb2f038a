/*
 * Base class for countdown timers that only need a signal on each tick, not the remaining time.
 */
package voicemail2;

import android.os.CountDownTimer;

/**
 * CountDownTimer that forwards every tick to onCountdownTick().
 * onFinish() does nothing.
 */
public abstract class TickingCountDownTimer extends CountDownTimer {

    public TickingCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void cancelTimer() {
        this.cancel();
    }

    public void startTimer() {
        this.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // millisUntilFinished is dropped here, so subclasses see ticks but not how much time is
        // left.
        onCountdownTick();
    }

    @Override
    public void onFinish() {

    }

    public abstract void onCountdownTick();
}
