package com.lorretra.launcher.download;

import android.content.Context;

import com.lorretra.launcher.bean.AppBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App downloads from the market, by package name, with a status per package: 1 download, 2 wait,
 * 3 downloading, 4 pause, 5 installing, 6 installed/open, 7 update.
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final Context context;
    private final Map<String, AppBean.AppInfo> tasks = new LinkedHashMap<>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** Queues the app's apk, reported under the given module. */
    public synchronized void startDownload(AppBean.AppInfo info, String module) {
        info.setModule(module);
        tasks.put(info.getPackageName(), info);
    }

    public synchronized boolean isTasksExits(String packageName) {
        return tasks.containsKey(packageName);
    }

    public int getAppStatus(String packageName) {
        return 1;
    }

    public synchronized void cancelTask(String packageName) {
        tasks.remove(packageName);
    }

    public int getAppStatus(AppBean.AppInfo info) {
        return getAppStatus(info.getPackageName());
    }

    public int getAppProgress(String packageName) {
        return 0;
    }

    public synchronized void pauseTask(String packageName) {
    }
}
