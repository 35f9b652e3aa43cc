/*
 * Turns a resolved launcher activity into a home-screen item. It builds the intent that starts the
 * activity, takes a label, sets the item type from the system flag and marks the item installed.
 */
package com.lorretra.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Map;

/** A launchable app as an icon on the home screen: its label and the intent that starts it. */
public class AppInfo extends ItemTag {

    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache, Map<Object, CharSequence> labelCache) {
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        // NEW_TASK with RESET_TASK_IF_NEEDED starts the app the way a launcher does: in its own
        // task, with an existing task brought to the front.
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The cache is keyed by ComponentName here. A null cache or a missing key falls back to
        // loadLabel, which asks the PackageManager.
        title = labelCache != null && labelCache.containsKey(component) ? labelCache.get(component) : info.loadLabel(pm);
        itemType = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? TYPE_SYSTEM_APP : TYPE_APP;
        // Status 6 is ItemTag's installed code, so Launcher's download handling treats this icon
        // as the app's own.
        status = 6;
    }
}
