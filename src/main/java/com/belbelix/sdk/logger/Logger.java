/*
 * Writes every SDK message to logcat under the one "Belbelix" tag through static methods, and
 * stores the remote logger settings given to setSettings.
 */
package com.belbelix.sdk.logger;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belbelix.sdk.base.RemoteLoggerSettings;

/**
 * The SDK's log, written to logcat under one tag. The remote logger settings of the last
 * handshake are kept.
 */
public final class Logger {

    private static final String TAG = "Belbelix";

    @Nullable
    private static volatile RemoteLoggerSettings settings;

    private Logger() {
    }

    public static void setSettings(Context context, @Nullable RemoteLoggerSettings remoteLoggerSettings) {
        // A later call replaces the stored settings; null clears them.
        settings = remoteLoggerSettings;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Passing the throwable makes logcat print its stack trace after the message.
     */
    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
