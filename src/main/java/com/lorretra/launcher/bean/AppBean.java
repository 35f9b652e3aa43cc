/*
 * Holds two lists of the same AppInfo type and no logic. A reader picks apk or apps by reply kind,
 * and the other list stays null. AppInfo is the row type shared with search history through
 * XYBaseBean, and DownloadManager uses it as the record behind a download.
 */
package com.lorretra.launcher.bean;

import android.graphics.Bitmap;

import java.util.List;

/** Market reply listing apps: "apk" (ad/index/search lists) or "apps" (recommend/fuzzy lists), with the server time. */
public class AppBean {
    private String time;
    /**
     * Null when the reply carries only "apps".
     */
    private List<AppInfo> apk;
    /**
     * Null when the reply carries only "apk".
     */
    private List<AppInfo> apps;

    public String getTime() {
        return time;
    }

    public List<AppInfo> getApk() {
        return apk;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    /** One app of the market; channel, module, displayTime and the icon bitmap are filled in by the launcher. */
    public static class AppInfo extends XYBaseBean {
        /**
         * The setters below let DownloadManager.startDownload build an AppInfo from a pop-up ad's
         * fields.
         */
        private String name;
        private String id;
        private String from;
        private String downloadUrl;
        /**
         * DownloadManager keys its tasks and status look-ups by this value, so two AppInfo objects
         * with the same package share one download.
         */
        private String packageName;
        private String iconUrl;
        private String channel;
        /**
         * Set by DownloadManager.startDownload only when it creates a new task, and sent as the
         * source of every DownloadMessageEvent for that task.
         */
        private String module;
        private String displayTime;
        /**
         * apkSize, downloadTimes, apptype, markid and download have getters only, so nothing in
         * this class sets them.
         */
        private String apkSize;
        private String downloadTimes;
        /** 1 = game. */
        private int apptype;
        /** Corner mark: 0, 1 or 2. */
        private int markid;
        private boolean download;
        /**
         * Transient, so Java serialization of this Serializable object leaves the Bitmap out;
         * after deserialization it is null and must be set again with setIconBitmap.
         */
        private transient Bitmap iconBitmap;

        public AppInfo() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public void setDisplayTime(String displayTime) {
            this.displayTime = displayTime;
        }

        public String getApkSize() {
            return apkSize;
        }

        public String getDownloadTimes() {
            return downloadTimes;
        }

        public int getApptype() {
            return apptype;
        }

        public int getMarkid() {
            return markid;
        }

        public boolean isDownload() {
            return download;
        }

        public Bitmap getIconBitmap() {
            return iconBitmap;
        }

        public void setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
        }
    }
}
