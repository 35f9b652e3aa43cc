package com.lorretra.launcher.floating;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;

    /**
     * Must be positive: the catch-up loop in the handler adds it until the delay is no longer
     * negative.
     */
    private final long countDownInterval;

    private long stopTimeInFuture;
    private boolean running = false;

    /**
     * Set by cancel and checked before rescheduling, so a cancel made inside onTick stops the next
     * tick.
     */
    private boolean cancelled = false;

    public void setRunning(boolean running){
        this.running=running;
    }

    /**
     * Drops any pending message; onFinish is not called after a cancel.
     */
    public final void cancel() {
        handler.removeMessages(MSG);
        cancelled = true;
        setRunning(false);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        // A zero or negative duration calls onFinish at once on the calling thread and never
        // schedules a message.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            setRunning(true);
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
            // The first message is sent at once, so onTick fires right away with the full
            // remaining time.
            handler.sendMessage(handler.obtainMessage(MSG));
            cancelled = false;
        }
        return this;
    }

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Callback fired on regular interval.
     * 经过一次countDownInterval之后，调用一次
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     * 在任务完成的时候调用
     */
    public abstract void onFinish();

    private static final int MSG = 1;

    // handles counting down
    private Handler handler = new Handler() {

        // The Handler is bound to the looper of the thread that created the timer, so all
        // callbacks run there.
        @Override
        public void handleMessage(Message msg) {
            // Takes the same lock as start, so a restart cannot change stopTimeInFuture partway
            // through a tick.
            synchronized (CountDownTimer.this) {
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    //取系统开机到现在的毫秒数
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // With an interval of 1000 and an onTick taking 2300 ms, delay goes -1300,
                    // -300, then 700, skipping the missed ticks.
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    // Skips rescheduling if cancel ran during onTick.
                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };
}
