/*
 * Static helpers for the launcher's package handling. They check whether a package is installed,
 * build an AppInfo from its activities, uninstall through the "pm" shell command, open an app,
 * list non-system packages as JSON and read the launcher's own version name. Failures are printed
 * or answered with a default value rather than thrown, except in findAppInfo, which has no try
 * block. launchApp reports failure through a toast and an EventBus event.
 */
package com.lorretra.launcher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.AppInfo;
import com.lorretra.launcher.IconCache;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.PackageQueryUtils;
import com.lorretra.launcher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is mapped to
     * false.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = LauncherApplication.getInstance().getPackageManager();
        boolean installed = false;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null){
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Builds an AppInfo from the package's activities. With several matches, each one is built but
     * only the last is returned; with none, the result is null.
     */
    public static AppInfo findAppInfo(Context context, String pkgName, IconCache iconCache) {
        List<ResolveInfo> resolveList = PackageQueryUtils.findActivitiesForPackage(context, pkgName);
        AppInfo info = null;
        if (resolveList.size() > 0) {
            for (ResolveInfo temp : resolveList) {
                info = new AppInfo(context.getPackageManager(), temp, iconCache, null);
            }
        }
        return info;
    }

    /**
     * Runs "pm uninstall" for the package as a child process and waits only by reading its output
     * to the end. Exceptions are printed, not thrown.
     */
    public static void uninstallApp(String packageName) {
        String command[] = {"pm", "uninstall", packageName};
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            int read = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // Stderr is read fully before stdout, then both are joined with a newline into one
            // buffer.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            String result = new String(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the process destroyed even when starting or reading fails.
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (Exception e) {
                e.printStackTrace(); 
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static void launchApp(Context context, String packageName) {
        File file = new File("/data/data/" + packageName);
        // A null package name yields a null intent, so it goes to the error branch.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        // An app opens only if its data folder exists and it has a launch activity. Otherwise a
        // toast is shown and an event with type 1 is posted.
        if (intent != null && file.exists()) {
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            String tips = context.getResources().getString(R.string.open_error_title);
            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
            // The event carries only type 1; no package name or source is set here.
            DownloadMessageEvent event = new DownloadMessageEvent();
            event.setType(1);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Returns {"packages":[{"packageName":...},...]} for every package without FLAG_SYSTEM. For
     * example, two user apps give two objects, and no user apps give an empty array. A JSON error
     * is printed, and whatever was built so far is returned.
     */
    public static String getInstalledAppsJson(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        JSONObject jsonStr = new JSONObject();
        JSONArray array = new JSONArray();
        List<String> thirdApps = new ArrayList<>();
        for (int i = 0; i < packageInfos.size(); i++) {
            // Updated system apps keep FLAG_SYSTEM, so they are left out too.
            if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                thirdApps.add(packageInfos.get(i).packageName);
            }
        }
        try {
            for (int i = 0; i <= thirdApps.size() - 1; i++) {
                JSONObject object = new JSONObject();
                object.put("packageName", thirdApps.get(i));
                array.put(object);
            }
            jsonStr.put("packages", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr.toString();
    }

    /**
     * Returns the launcher's own versionName, or an empty string if the lookup fails.
     */
    public static String getVersionName() {
        String version = "";
        try {
            version = LauncherApplication.getInstance().getPackageManager().getPackageInfo(LauncherApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
