/*
 * An OnKeyListener whose onKey always returns false, which tells the framework the key was not
 * consumed.
 */
package com.lorretra.launcher;

import android.view.KeyEvent;
import android.view.View;

/** Key handling of the hotseat: it takes no keys, so they go on to the focused icon and the launcher. */
public class HotseatKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
