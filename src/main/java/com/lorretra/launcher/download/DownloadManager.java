package com.lorretra.launcher.download;

import android.content.Context;

/**
 * App downloads from the market, with a status per package: 1 download, 2 wait, 3 downloading,
 * 4 pause, 5 installing, 6 installed/open, 7 update.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final Context context;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public int getAppStatus(String packageName) {
        return 1;
    }
}
