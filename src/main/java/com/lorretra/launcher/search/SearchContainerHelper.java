/*
 * Swaps the drag layer's background for a plain colour and later puts the saved background back.
 * applyBackground and restoreBackground work as a pair, and the static field carries the original
 * between them.
 */
package com.lorretra.launcher.search;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.R;

/** Colours the home screen behind the open search panel and gives it its own background back. */
public class SearchContainerHelper {
    private static Drawable savedBackground;

    public static void applyBackground(Launcher launcher, int color) {
        View layer = launcher.findViewById(R.id.drag_layer);
        // Only the first apply since the last restore saves, so repeated applies keep the real
        // original rather than an earlier colour.
        if (savedBackground == null) {
            savedBackground = layer.getBackground();
        }
        layer.setBackgroundColor(color);
    }

    public static void restoreBackground(Launcher launcher) {
        launcher.findViewById(R.id.drag_layer).setBackground(savedBackground);
        // Clearing lets the next apply save afresh.
        savedBackground = null;
    }
}
