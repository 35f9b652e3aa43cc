/*
 * Starts the floating-window service and holds two static flags shared across the process;
 * setVisible writes one flag, and starting the service touches neither.
 */
package com.lorretra.launcher.floating;

import android.content.Context;
import android.content.Intent;

public class FloatWindowManager {
    public static boolean visible = true;
    public static boolean enabled = true;

    public static void startFloatWindow(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        context.startService(intent);
    }

    public static void setVisible(boolean visible) {
        FloatWindowManager.visible = visible;
    }
}
