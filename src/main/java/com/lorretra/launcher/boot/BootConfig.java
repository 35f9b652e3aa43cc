/*
 * Every getter goes through one synchronized get, which loads the raw resource the first time and
 * serves all later keys from the same cached Properties. A missing key comes back as an empty
 * string rather than null, so callers need no null check. The boolean getters parse that string.
 * getSystemProperty stands apart: it reads Android system properties through reflection instead of
 * the file.
 */
package com.lorretra.launcher.boot;

import android.content.Context;

import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

/**
 * Start-up settings: channel, device keys, flags and server URLs, read once from the settings file
 * res/raw/boot_config.properties shipped with the app.
 */
public class BootConfig {

    /**
     * Null until the first get. After that it is never replaced, so edits to the resource need a
     * new process to be seen.
     */
    private static Properties settings;

    /**
     * Synchronized, so two threads can't load the file twice. LauncherApplication.getContext must
     * already return a context on the first call.
     */
    private static synchronized String get(String key) {
        if (settings == null) {
            Properties p = new Properties();
            Context context = LauncherApplication.getContext();
            try (InputStream in = context.getResources().openRawResource(R.raw.boot_config)) {
                p.load(in);
            } catch (IOException e) {
                // On a read error the partly loaded or empty Properties is still cached below, so
                // the file is not read again and its keys return "".
                e.printStackTrace();
            }
            settings = p;
        }
        return settings.getProperty(key, "");
    }

    public static String getChannel() {
        return get("channel");
    }

    public static String getMac() {
        return get("mac");
    }

    public static String getVersion() {
        return get("version");
    }

    public static String getHver() {
        return get("hver");
    }

    public static String getMemuVersion() {
        return get("memu_version");
    }

    public static String getBaseUrl() {
        return get("base_url");
    }

    public static String getServerUrl() {
        return get("server_url");
    }

    public static String getMarketUrl() {
        return get("market_url");
    }

    public static String getMarketHost() {
        return get("market_host");
    }

    /** The look-up of this device's public address (JSON with "ip"). */
    public static String getGeoIpUrl() {
        return get("geoip_url");
    }

    /** Flag n of the "enabled" list: 0 = show reports, 1 = drawer loading. */
    public static boolean isEnabled(int flag) {
        // The list is split on bare commas with no trimming. For enabled="0,1", isEnabled(1) is
        // true. For "0, 1" the entry is " 1", so it is false. A missing key gives [""], which is
        // false for every flag.
        return Arrays.asList(get("enabled").split(",")).contains(String.valueOf(flag));
    }

    public static boolean isDirectOpenEnabled() {
        // parseBoolean is true only for "true" in any case, so a missing key ("") or any other
        // text means false.
        return Boolean.parseBoolean(get("direct_open"));
    }

    public static boolean isLoadingDialogEnabled() {
        return Boolean.parseBoolean(get("loading_dialog"));
    }

    /** An Android system property, or def when it is unset or can't be read. */
    public static String getSystemProperty(String key, String def) {
        try {
            // The hidden SystemProperties.get(String, String) is looked up by name. Any failure,
            // such as the class or method being absent or the call being refused, ends in the
            // catch and returns def.
            Method m = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) m.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
