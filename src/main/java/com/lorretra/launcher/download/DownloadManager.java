/*
 * startDownload registers a Task per package and submits it to the pool. download() moves it from
 * wait to downloading and streams the apk with an HTTP Range starting where the unfinished file
 * ends. On completion it marks the task installing and opens the installer, and the package-added
 * receiver later ends the task at status 6. The tasks map and each Task's fields are shared by
 * caller threads, the two pool threads and the receiver. Each status change is made under that
 * Task's lock, and the download loop rechecks the status after every chunk, which is how pause and
 * cancel stop it.
 */
package com.lorretra.launcher.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.ads.LauncherAd;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App downloads from the market, by package name, with a status per package: 1 download, 2 wait,
 * 3 downloading, 4 pause, 5 installing, 6 installed/open, 7 update. Two downloads run at a time in
 * the background, the others wait. An unfinished apk is "_tmpfile" + package in the external
 * Download folder (CleanTmpFilesThread clears them); a finished one is renamed to package + ".apk"
 * and handed to the system installer. Each change is posted on the EventBus.
 */
public class DownloadManager {

    /**
     * Created on the first getInstance; the context passed on later calls is ignored.
     */
    private static DownloadManager instance;
    private final Context context;
    /**
     * An entry lives from startDownload until cancel, a failed download or the package-added
     * broadcast. Paused and installing tasks stay, and getAppStatus reports them from here.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Two threads, so at most two download() calls run. Further tasks sit in the executor's queue
     * with status 2.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final OkHttpClient client = new OkHttpClient();

    /**
     * status and progress are volatile so reads outside the lock see the latest values. Status
     * changes are made while holding the Task itself.
     */
    private static class Task {
        final AppBean.AppInfo info;
        volatile int status;
        volatile int progress;

        Task(AppBean.AppInfo info) {
            this.info = info;
        }
    }

    private DownloadManager(Context context) {
        // Kept as the application context so the singleton and its receiver hold no activity.
        this.context = context.getApplicationContext();
        // An installed package leaves the installing state for "open".
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // For a "package:" URI the scheme-specific part is the package name. A package
                // added with no task here is ignored, and any task for that package ends at status
                // 6, whatever installed it.
                Task task = tasks.remove(intent.getData().getSchemeSpecificPart());
                if (task != null) {
                    setStatus(task, 6);
                }
            }
        }, filter);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** Queues the app's apk, reported under the given module; a paused download resumes. */
    public void startDownload(AppBean.AppInfo info, String module) {
        // An existing task, such as a paused one, is reused and keeps the module from its first
        // start.
        Task task = tasks.get(info.getPackageName());
        if (task == null) {
            info.setModule(module);
            task = new Task(info);
            tasks.put(info.getPackageName(), task);
        }
        synchronized (task) {
            // A task already waiting, downloading or installing is left alone. A fresh task
            // (status 0), a paused one (4) or one reset to 1 is queued again.
            if (task.status == 2 || task.status == 3 || task.status == 5) {
                return;
            }
            setStatus(task, 2);
        }
        final Task queued = task;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(queued);
            }
        });
    }

    /** The pop-up ad's app. */
    public void startDownload(LauncherAd ad, String module) {
        // The module is applied inside startDownload, and only if no task exists yet for the
        // package.
        AppBean.AppInfo info = new AppBean.AppInfo();
        info.setName(ad.getName());
        info.setPackageName(ad.getPackageName());
        info.setId(ad.getId());
        info.setFrom(ad.getFrom());
        info.setDownloadUrl(ad.getDownloadUrl());
        info.setIconUrl(ad.getIconUrl());
        startDownload(info, module);
    }

    public void pauseTask(String packageName) {
        Task task = tasks.get(packageName);
        if (task != null) {
            synchronized (task) {
                // A task paused while still queued is skipped when the pool reaches it, because
                // download() requires status 2. A paused task keeps its temp file, so a later
                // start resumes.
                if (task.status == 2 || task.status == 3) {
                    setStatus(task, 4);
                }
            }
        }
    }

    /** Drops the download and its unfinished file; the app goes back to "download". */
    public void cancelTask(String packageName) {
        // Removing first means the receiver and the failure path no longer find this task. The
        // running loop sees status 1 and returns after its current chunk.
        Task task = tasks.remove(packageName);
        if (task != null) {
            synchronized (task) {
                task.progress = 0;
                setStatus(task, 1);
            }
            tmpFile(packageName).delete();
        }
    }

    public boolean isTaskExists(String packageName) {
        return packageName != null && tasks.containsKey(packageName);
    }

    public int getAppStatus(String packageName) {
        Task task = packageName == null ? null : tasks.get(packageName);
        if (task != null) {
            return task.status;
        }
        // Without a task, the status is 6 if the package is installed, otherwise 1; a null package
        // is always 1.
        return packageName != null && AppUtils.isAppInstalled(packageName) ? 6 : 1;
    }

    public int getAppStatus(AppBean.AppInfo info) {
        return getAppStatus(info.getPackageName());
    }

    public int getAppProgress(String packageName) {
        Task task = tasks.get(packageName);
        return task == null ? 0 : task.progress;
    }

    private static File downloadDir() {
        return new File(Environment.getExternalStorageDirectory() + "/Download");
    }

    private static File tmpFile(String packageName) {
        // For package com.example.game the file is Download/_tmpfilecom.example.game.
        return new File(downloadDir(), "_tmpfile" + packageName);
    }

    /** Runs on the pool: continues the unfinished file where the server allows a range. */
    private void download(Task task) {
        synchronized (task) {
            // Bails out if the task was paused or cancelled while it waited in the queue.
            if (task.status != 2) {
                return;
            }
            setStatus(task, 3);
        }
        String packageName = task.info.getPackageName();
        File tmp = tmpFile(packageName);
        try {
            downloadDir().mkdirs();
            // File.length is 0 for a missing file, so a fresh download asks for "bytes=0-". With
            // 300000 bytes left from a pause, it asks for "bytes=300000-".
            long done = tmp.length();
            Request request = new Request.Builder().url(task.info.getDownloadUrl())
                    .header("Range", "bytes=" + done + "-").build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Only 206 means the server honoured the range. A plain 200 sends the whole file,
                // so the count restarts and the stream below overwrites instead of appending.
                if (response.code() != 206) {
                    done = 0;
                }
                long length = response.body().contentLength();
                // An unknown length (-1) gives total 0, and progress then stays 0. With done
                // 300000 and length 700000, total is 1000000; after 100000 more bytes, progress is
                // 400000 * 100 / 1000000 = 40.
                long total = length < 0 ? 0 : done + length;
                byte[] buffer = new byte[1024];
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(tmp, done > 0)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        synchronized (task) {
                            // Any status other than downloading stops the loop and keeps the
                            // partial file.
                            if (task.status != 3) {
                                return;
                            }
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only when the whole percentage changes limits a download to
                            // about 101 progress events.
                            if (progress != task.progress) {
                                task.progress = progress;
                                post(task);
                            }
                        }
                    }
                }
            }
            File apk = new File(downloadDir(), packageName + ".apk");
            synchronized (task) {
                // The rename and status check sit under the lock, so a pause or cancel after the
                // last chunk means no install starts. Only a task still downloading whose file was
                // renamed moves to installing.
                if (task.status != 3 || !tmp.renameTo(apk)) {
                    return;
                }
                task.progress = 100;
                setStatus(task, 5);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // Needed because the installer is started from the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download is dropped: the app can be downloaded again.
            synchronized (task) {
                // The two-argument remove drops the entry only if it still maps to this same Task,
                // so a newer task for the package, started after a cancel, is kept. A task already
                // paused or cancelled is not reset.
                if (task.status == 3 && tasks.remove(packageName, task)) {
                    task.progress = 0;
                    setStatus(task, 1);
                }
            }
        }
    }

    /**
     * Every status change is posted at once, on whichever thread made it: a caller, a pool thread
     * or the receiver.
     */
    private void setStatus(Task task, int status) {
        task.status = status;
        post(task);
    }

    /**
     * Each event carries the package, status, progress and the module set at startDownload as its
     * source.
     */
    private void post(Task task) {
        DownloadMessageEvent event = new DownloadMessageEvent();
        event.setPackageName(task.info.getPackageName());
        event.setStatus(task.status);
        event.setProgress(task.progress);
        event.setSource(task.info.getModule());
        EventBus.getDefault().post(event);
    }
}
