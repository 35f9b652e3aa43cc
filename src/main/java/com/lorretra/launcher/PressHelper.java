/*
 * startPressTimer posts a runnable that fires after the system long-press timeout, and
 * cancelPressTimer removes it. The caller must call cancelPressTimer when the press ends, or the
 * long click fires after release.
 */
package com.lorretra.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/** Fires the view's long click when a press is held for the long-press time. */
public class PressHelper {

    private final View view;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Skips the long click when the view is detached, when its window has lost focus, or
            // when one already fired for this press. longPressed is set only when performLongClick
            // reports that the click was handled.
            if (view.getParent() != null && view.hasWindowFocus() && !longPressed) {
                if (view.performLongClick()) {
                    view.setPressed(false);
                    longPressed = true;
                }
            }
        }
    };

    public PressHelper(View view) {
        this.view = view;
    }

    public void startPressTimer() {
        longPressed = false;
        view.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelPressTimer() {
        view.removeCallbacks(longPress);
    }
}
