/*
 * Holds the app list and nothing else. ApkBean is a type of its own, not an AppBean.AppInfo, so
 * DownloadManager, which takes AppInfo, can only handle one after an AppInfo is built from its
 * fields. ApkBean adds a description and lacks the channel, module and display-time fields of
 * AppInfo. It has getters only.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of GetDrawerRecommend and GetDetail: a list of apps with their details. */
public class RecomBean {
    private List<ApkBean> apk;

    public List<ApkBean> getApk() {
        return apk;
    }

    public static class ApkBean {
        private String name;
        private String id;
        private String from;
        private String downloadUrl;
        private String packageName;
        private String iconUrl;
        private String description;
        private String apkSize;
        private String downloadTimes;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getFrom() {
            return from;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getApkSize() {
            return apkSize;
        }

        public String getDownloadTimes() {
            return downloadTimes;
        }
    }
}
