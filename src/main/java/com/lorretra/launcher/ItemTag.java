/*
 * Extends ItemInfo with the launch intent, the opened state and the download status of an app
 * icon.
 */
package com.lorretra.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/** An app icon on the home screen: the intent that starts the app, its download and opened states. */
public class ItemTag extends ItemInfo {

    public Intent intent;
    /** 1 once the app has been opened. */
    public int openState;
    /** Download status (DownloadManager's codes), 6 = installed. */
    public int status;

    public Intent getIntent() {
        return intent;
    }

    public Bitmap loadIcon(IconCache iconCache) {
        // The icon is looked up by the intent's component, so intent must already be set with a
        // component. A download icon's component is the package name twice.
        return iconCache.getIcon(LauncherApplication.getContext().getPackageManager(), intent.getComponent());
    }
}
