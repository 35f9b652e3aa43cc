package com.lorretra.launcher.floating;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.bean.WeatherBean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtils {

    /** Message what of a loaded weather, its obj the WeatherBean. */
    private static final int MSG_WEATHER = 4;

    /** Fetches the weather on a worker thread and sends it to the handler; nothing on failure. */
    public static void loadWeather(final Handler handler) {
        WeatherFetcher.fetchWeather(new ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                handler.obtainMessage(MSG_WEATHER, new Gson().fromJson(json, WeatherBean.class)).sendToTarget();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String getSign(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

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
