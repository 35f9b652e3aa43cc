/*
 * Stores the isFloatingOpen extra in FloatingWindowManager.floatingOpen. For the
 * floating_ball_intent_action action, it also shows the ball when the extra is open and the API
 * level is below 23, and hides it otherwise.
 */
package com.lorretra.launcher.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class QuickSettingFloatingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            // A missing extra counts as open, and the flag is stored before the action check, so
            // any broadcast to this receiver sets it.
            boolean isFloatingOpen = intent.getBooleanExtra("isFloatingOpen", true);
            FloatingWindowManager.floatingOpen = isFloatingOpen;
            if ("floating_ball_intent_action".equals(action)) {
                if (isFloatingOpen && Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {//开启
                    FloatingWindowManager.showBall(context);
                } else {//关闭
                    FloatingWindowManager.hideBall(context);
                }
            }
        }
    }

}
