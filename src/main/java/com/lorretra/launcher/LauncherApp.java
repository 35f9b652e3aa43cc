/*
 * Holds one process-wide object, created on the first getInstance call from the application
 * Context. That object builds a DeviceProfile from the display metrics and the current
 * orientation, and it owns an IconCache. getDynamicGrid, getProfileProvider and getModel all
 * return the same object. getDeviceProfile and getCurrentProfile return the same profile.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The launcher's process-wide state: the one DeviceProfile (reached as the dynamic grid, the profile
 * provider and the model) and the icon cache.
 */
public class LauncherApp {

    private static LauncherApp instance;
    private static final String PREFS_NAME = "com.lorretra.launcher.prefs";

    private final DeviceProfile profile;
    private final IconCache iconCache = new IconCache();

    private LauncherApp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The profile is built once and kept in a final field of a singleton, so a later rotation
        // or display change does not rebuild it.
        profile = new DeviceProfile(dm,
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // The icon size from the profile is copied into BitmapUtils' static fields here, so those
        // values take effect at the first getInstance.
        BitmapUtils.iconWidth = profile.iconSizePx;
        BitmapUtils.iconHeight = profile.iconSizePx;
        BitmapUtils.iconSize = profile.iconSizePx;
    }

    public static synchronized LauncherApp getInstance() {
        if (instance == null) {
            // Needs LauncherApplication.onCreate to have run, because getContext returns the
            // instance stored there; before that it returns null and the constructor's
            // getResources call would throw.
            instance = new LauncherApp(LauncherApplication.getContext());
        }
        return instance;
    }

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    public LauncherApp getDynamicGrid() {
        return this;
    }

    public LauncherApp getProfileProvider() {
        return this;
    }

    public LauncherApp getModel() {
        return this;
    }

    public DeviceProfile getDeviceProfile() {
        return profile;
    }

    public DeviceProfile getCurrentProfile() {
        return profile;
    }

    public IconCache getIconCache() {
        return iconCache;
    }
}
