/*
 * Keeps one bitmap per ComponentName in a HashMap behind a synchronized getter, so threads asking
 * at the same time neither corrupt the map nor load an icon twice. Entries are never removed.
 */
package com.lorretra.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/** App icons by component, drawn at the launcher's icon size and kept once loaded. */
public class IconCache {

    private final Map<ComponentName, Bitmap> icons = new HashMap<>();

    public synchronized Bitmap getIcon(PackageManager pm, ComponentName component) {
        Bitmap icon = icons.get(component);
        if (icon == null) {
            Drawable drawable;
            // A component the PackageManager doesn't know gets the default activity icon, and that
            // icon is cached under the component like any other.
            try {
                drawable = pm.getActivityIcon(component);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = pm.getDefaultActivityIcon();
            }
            // drawableToBitmap draws at BitmapUtils' icon size, so that size must be set before
            // the first lookup.
            icon = BitmapUtils.drawableToBitmap(drawable);
            icons.put(component, icon);
        }
        return icon;
    }
}
