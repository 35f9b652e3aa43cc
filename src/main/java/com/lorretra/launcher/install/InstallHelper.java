/*
 * Removes an icon view from its parent group once its app is gone; create ignores the context and
 * returns a fresh helper that holds no state.
 */
package com.lorretra.launcher.install;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Follows up an icon whose app was uninstalled or whose download was cancelled. */
public class InstallHelper {

    public static InstallHelper create(Context context) {
        return new InstallHelper();
    }

    /** The icon's app is gone: the icon leaves the home screen. */
    public void handle(View icon) {
        // An icon with no parent, or whose parent is not a ViewGroup, is left untouched.
        if (icon.getParent() instanceof ViewGroup) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
    }
}
