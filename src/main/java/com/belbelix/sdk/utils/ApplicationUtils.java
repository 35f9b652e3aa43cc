/*
 * Finds the Application behind any Context through its application context. obtainFrom returns
 * null, rather than failing on a cast, when that context is not an Application instance.
 */
package com.belbelix.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

public final class ApplicationUtils {

    private ApplicationUtils() {
    }

    @Nullable
    public static Application obtainFrom(Context context) {
        final Context application = context.getApplicationContext();
        return application instanceof Application ? (Application) application : null;
    }
}
