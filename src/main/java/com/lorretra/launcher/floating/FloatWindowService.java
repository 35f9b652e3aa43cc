/*
 * Runs a 600 ms Timer poll that decides whether the floating ball should be shown, hidden or
 * updated, and posts the matching FloatingWindowManager call to the main thread. The decision
 * combines FloatWindowManager.visible and enabled with whether the ball is already showing. A
 * date-change receiver registered in onCreate forwards to SystemUtils.onDateChanged. onDestroy
 * removes the ball views, cancels the timer and unregisters the receiver.
 */
package com.lorretra.launcher.floating;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    private Timer timer;
    private DateChangedReceiver dateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dateReceiver = new DateChangedReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_DATE_CHANGED);
        registerReceiver(dateReceiver, intentfilter);
    }

    /**
     * Created while the service is constructed, so the timer thread's view work is posted to the
     * thread that created the service.
     */
    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Creates the timer only once, so repeated start commands add no extra polls; the first
        // check runs at once and then every 600 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new StatusCheckTask(), 0, 600);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class DateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                SystemUtils.onDateChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        FloatingWindowManager.animateOutAnimView(this);
        FloatingWindowManager.hideBall(this);
        super.onDestroy();
        timer.cancel();
        timer = null;
        if (dateReceiver != null) {
            unregisterReceiver(dateReceiver);
        }
    }

    /**
     * True only when the ball is both visible and enabled.
     */
    private boolean shouldShowFloating() {
        if (!FloatWindowManager.visible) {
            return false;
        } else if (FloatWindowManager.enabled) {
            return true;
        }
        return false;
    }

    private class StatusCheckTask extends TimerTask {
        @Override
        public void run() {
            // Three cases are handled: show when wanted and absent, hide when unwanted and
            // present, and update progress when wanted and present. When it is unwanted and
            // absent, nothing happens.
            if (shouldShowFloating() && !FloatingWindowManager.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FloatingWindowManager.floatingOpen) {
                            // The ball is shown only when floatingOpen is set and the API level is
                            // below 23.
                            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                                FloatingWindowManager.showBall(FloatWindowService.this);
                            }
                        }
                    }
                });
            } else if (!shouldShowFloating() && FloatingWindowManager.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingWindowManager.hideBall(FloatWindowService.this);
                    }
                });
            } else if (shouldShowFloating() && FloatingWindowManager.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingWindowManager.updateBallProgress(FloatWindowService.this);
                    }
                });
            }
        }
    }

}
