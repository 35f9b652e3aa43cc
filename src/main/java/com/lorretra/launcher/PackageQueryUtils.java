/*
 * Asks the PackageManager for activities that answer ACTION_MAIN with CATEGORY_LAUNCHER,
 * optionally limited to one package.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Look-ups of launchable activities in the PackageManager. */
public class PackageQueryUtils {

    /** The launchable activities of the package, or of every package when it is null. */
    public static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // With a null packageName, setPackage leaves the intent unrestricted, which is how every
        // launchable activity gets listed.
        intent.setPackage(packageName);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
