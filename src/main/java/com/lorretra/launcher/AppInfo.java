package com.lorretra.launcher;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.Map;

/** An installed app's launcher activity: its component, label and icon. */
public class AppInfo {
    public ComponentName componentName;
    public CharSequence title;
    public Bitmap iconBitmap;

    /** labelCache is not used yet (callers pass null). */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache, Map<Object, CharSequence> labelCache) {
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        title = info.loadLabel(pm);
        iconBitmap = iconCache.getIcon(pm, componentName);
    }
}
