package com.lorretra.launcher.install;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Takes the icon of an app that is uninstalled, or whose download is cancelled, off the home screen. */
public class InstallHelper {

    public static InstallHelper create(Context context) {
        return new InstallHelper();
    }

    public void handle(View icon) {
        if (icon != null && icon.getParent() instanceof ViewGroup) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
    }
}
