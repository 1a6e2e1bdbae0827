/*
 * Wraps Android's CountDownTimer so a countdown can be started, paused and resumed. It reports
 * state codes 1 (start), 2 (tick) and 3 (finish), with the remaining milliseconds, to a single
 * listener. remainingMillis is refreshed on each one-second tick, so pause keeps the last ticked
 * value and resume builds a fresh timer from it.
 */
package org.tellevo.ads.core.internal;

import android.os.CountDownTimer;

public class AdCountdownTimer {

    private CountDownTimer timer;
    private CountdownListener listener;
    private long remainingMillis;
    private boolean running;

    public AdCountdownTimer() {
    }


    /**
     * Any live timer is cancelled first so that two timers never write to the same fields.
     */
    private void startTimer(long millis) {
        if (running && timer != null) {
            timer.cancel();
        }
        running = true;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                remainingMillis = 0;
                notifyListener(3); // 倒计时完成
                stopTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                notifyListener(2); // 倒计时进行中
            }
        };
        timer.start();
    }

    public void stopTimer() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * The listener gets state 1 only after the timer has been created and started.
     */
    public void start(long durationMs) {
        remainingMillis = durationMs;
        startTimer(remainingMillis);
        notifyListener(1); // 倒计时开始
    }

    public void pause() {
        if (timer != null && running) {
            stopTimer();
        }
    }

    public void resume() {
        // After onFinish, remainingMillis is 0 and running is false, so resume does nothing until
        // start is called again.
        if (!running && remainingMillis > 0) {
            startTimer(remainingMillis);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void notifyListener(int state) {
        if (listener == null) {
            return;
        }
        listener.onCountdownUpdate(state, remainingMillis);
    }

    public interface CountdownListener {
        void onCountdownUpdate(int state, long remainingMillis);
    }
}
