/*
 * Abstract countdown driven by messages on a Handler. start records an absolute deadline and posts
 * a message; each handled message then ticks and schedules the next one, waits out the last
 * partial interval, or calls onFinish. cancel drops the pending message and sets a flag that stops
 * the next reschedule.
 */
package com.lorretra.launcher.search;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown that can be restarted through start and setTimes. The running flag is left for the
 * subclass to clear.
 */
public abstract class CountDownTimer {

    private long millisInFuture;  //总时长
    private long countDownInterval; //间隔时间

    private long stopTimeInFuture;
    private boolean running = false;
    private boolean cancelled = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the timer, so
     * ticks and onFinish run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // The delay subtracts the time spent in onTick, and the loop skips whole
                    // missed intervals: with a 100 ms interval and a 250 ms onTick, delay goes
                    // -150, -50, then 50.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    while (delay < 0) {
                        delay += countDownInterval;
                    }

                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }

            }
        }

    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final void cancel() {
        handler.removeMessages(MSG);
        cancelled = true;
    }

    public void setTimes(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * A non-positive duration calls onFinish at once without setting running; otherwise the new
     * deadline counts from now, and values given to setTimes take effect only here.
     */
    public final synchronized CountDownTimer start() {
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            setRunning(true);
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
            cancelled = false;
        }

        return this;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private static final int MSG = 1;
}
