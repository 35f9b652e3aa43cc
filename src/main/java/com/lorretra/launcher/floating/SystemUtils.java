package com.lorretra.launcher.floating;

import android.os.Handler;

import com.google.gson.Gson;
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
}
