/*
 * Stores the Application object in a static field during onCreate, so that getInstance, getContext
 * and getAppContext, which all return that same object, work from anywhere afterwards. It also
 * keeps process-wide start-up flags, plus the advertising id and public IP as strings. requestCip
 * fills the IP asynchronously through GeoIpClient with an OkHttp callback.
 */
package com.lorretra.launcher;

import android.app.Application;
import android.content.Context;

import com.lorretra.launcher.api.GeoIpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The launcher's Application: the process-wide Context and the start-up switches. */
public class LauncherApplication extends Application {

    private static LauncherApplication instance;

    /** Shows the top drawer's handle once it has data. */
    public static boolean drawerEnabled = true;
    /** Skips the QR link look-ups of QrCodeManager. */
    public static boolean skipQrFetch = false;
    /** The search bar opens the web search page instead of its panel. */
    public static boolean useWebSearch = false;

    /** Advertising id and client IP; "-1" while unknown. The IP is set by the look-up's worker thread. */
    static String gaid = "-1";
    /**
     * volatile so that a read on another thread sees the value written by the look-up callback
     * without extra locking.
     */
    static volatile String cip = "-1";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before other code of the process asks for the context; until then the three getters
        // return null.
        instance = this;
    }

    public static LauncherApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getGaid() {
        return gaid;
    }

    public static String getCip() {
        return cip;
    }

    /** Looks up this device's public address into cip; a failed look-up leaves it as it is. */
    static void requestCip() {
        GeoIpClient.requestGeoIp(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body after string() has read it. The status code
                // is not looked at, so whatever body arrives is parsed. A body that is not JSON or
                // has no "ip" key throws JSONException, which is only printed, so cip keeps its
                // old value.
                try (ResponseBody body = response.body()) {
                    cip = new JSONObject(body.string()).getString("ip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
