/*
 * Tells whether an item info is an ItemTag whose intent names a component.
 */
package com.lorretra.launcher;

/** Checks on the items that icons carry as tags. */
public class ShortcutInfoUtils {

    public static void recordItem(ItemInfo info) {
    }

    /** An icon that starts an app's activity. */
    public static boolean isAppShortcut(ItemInfo info) {
        // The cast comes only after instanceof, and a null info fails instanceof and returns
        // false.
        return info instanceof ItemTag && ((ItemTag) info).intent != null
                && ((ItemTag) info).intent.getComponent() != null;
    }
}
