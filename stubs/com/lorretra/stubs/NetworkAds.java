// Stand-in helper shared by the ad SDK stand-ins: fetches a network's ads from the market stand-in (stub/networkads).
package com.lorretra.stubs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorretra.launcher.boot.BootConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Loads the ads of one network from the market stand-in and hands them to the SDK's callback on the main thread. */
public final class NetworkAds {

    public interface Callback {
        void onLoaded(List<JSONObject> ads);

        void onError(String message);
    }

    private NetworkAds() {
    }

    /** At most max ads (all when max <= 0); an empty list or a failed request reaches onError. */
    public static void load(final String network, final int max, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> ads = new ArrayList<>();
                String error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(BootConfig.getMarketUrl()
                            + "stub/networkads?network=" + network).openConnection();
                    try (InputStream in = c.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        JSONArray apps = new JSONObject(out.toString("UTF-8")).optJSONArray("apps");
                        for (int i = 0; apps != null && i < apps.length() && (max <= 0 || i < max); i++) {
                            ads.add(apps.getJSONObject(i));
                        }
                    } finally {
                        c.disconnect();
                    }
                    if (ads.isEmpty()) {
                        error = "No fill";
                    }
                } catch (Exception e) {
                    error = "Network error: " + e;
                }
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onLoaded(ads);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        }).start();
    }

    /** What an ad click does: opens the ad's click URL. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
