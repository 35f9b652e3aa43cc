/*
 * A countdown driven by one Runnable posted to a main-looper Handler. Each run measures the time
 * left from stopTimeInFuture against elapsedRealtime, then either finishes or reports a tick and
 * posts itself again. The synchronized start, cancel, pause, resume and reset move the timer
 * between running, paused (pausedLeft of 0 or more) and stopped. onTick and onFinish always run on
 * the main thread, and elapsedRealtime is unaffected by wall-clock changes.
 */
package com.lorretra.launcher;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused, resumed and reset: onTick at each interval
 * with the time left and the percent gone, onFinish at the end.
 */
public abstract class CountDownTimerBase {

    private long millisInFuture;
    private long countDownInterval;
    private long stopTimeInFuture;
    /** Time left when paused; -1 while not paused. */
    private long pausedLeft = -1;
    private boolean running;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time left is recomputed from the fixed end each run, so a late run doesn't make
            // later ticks drift.
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
                return;
            }
            // The percent is the share of time already gone: with 10000 ms in all and 2500 left it
            // is 100 * 7500 / 10000 = 75. Multiplying before dividing keeps the integer result
            // exact to the percent.
            onTick(left, (int) (100 * (millisInFuture - left) / millisInFuture));
            // The next run waits one interval, or only the time left when that is shorter, so
            // onFinish comes at the end rather than up to an interval late.
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public CountDownTimerBase(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    public synchronized CountDownTimerBase start() {
        // A pending tick is removed first, so restarting never leaves two chains of ticks running.
        handler.removeCallbacks(tick);
        pausedLeft = -1;
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // Posting rather than calling delivers the first onTick on the main thread after start
        // returns, with nearly the full time left.
        handler.post(tick);
        return this;
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        pausedLeft = -1;
    }

    public synchronized void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            running = false;
            // Clamped at 0, so a pause right at the end still counts as paused; resume then posts
            // a tick that calls onFinish at once.
            pausedLeft = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
        }
    }

    public synchronized void resume() {
        // Only a paused timer resumes. After cancel, after start, or before any pause, pausedLeft
        // is -1 and this call does nothing.
        if (pausedLeft >= 0) {
            // The end moves forward by the time left at the pause, so the time spent paused
            // doesn't count.
            stopTimeInFuture = SystemClock.elapsedRealtime() + pausedLeft;
            pausedLeft = -1;
            running = true;
            handler.post(tick);
        }
    }

    /** New times for the next start; a running countdown stops. */
    public synchronized void reset(long millisInFuture, long countDownInterval) {
        // Cancelling first stops a tick already posted from running with the old end time against
        // the new total, which would skew its percent.
        cancel();
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }
}
