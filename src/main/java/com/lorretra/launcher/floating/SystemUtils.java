package com.lorretra.launcher.floating;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.lorretra.launcher.LauncherApplication;

public class SystemUtils {

    /** The share of the device's memory in use, 0..1. */
    public static float getMemoryUsagePercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        if (mi.totalMem <= 0) {
            return 0;
        }
        return (float) (mi.totalMem - mi.availMem) / mi.totalMem;
    }

    /** A new day: the panel's features count as not yet clicked again (FloatingAnimView clears the marks). */
    public static void onDateChanged() {
        PreferenceManager.getDefaultSharedPreferences(LauncherApplication.getContext()).edit()
                .putBoolean("func_wallpaper", true).putBoolean("func_export", true).apply();
    }
}
