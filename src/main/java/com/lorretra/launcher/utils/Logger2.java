/*
 * Prints debug text to standard output and logs errors through android.util.Log, both only while
 * the static debugEnabled flag is true.
 */
package com.lorretra.launcher.utils;

import android.util.Log;

public class Logger2 {
    public static boolean debugEnabled = false;

    public static void printDebug(String info) {
        if (debugEnabled) {
            System.out.println("Debug: " + info);
        }
    }

    public static void logError(String exception) {
        if (debugEnabled) Log.e("Debug: ", exception);
    }
}
