/*
 * Gson target for a search response, mapping the JSON arrays apk, category_apps and config_apps
 * onto three lists of AppBean.AppInfo.
 */
package com.lorretra.launcher.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResultBean {
    /**
     * Gson leaves a list null when its key is absent from the JSON, so callers of the getters
     * should expect null as well as an empty list.
     */
    @SerializedName("apk")
    private List<AppBean.AppInfo> infos;
    @SerializedName("category_apps")
    private List<AppBean.AppInfo> categoryApps;
    @SerializedName("config_apps")
    private List<AppBean.AppInfo> configApps;

    public List<AppBean.AppInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<AppBean.AppInfo> infos) {
        this.infos = infos;
    }

    public List<AppBean.AppInfo> getCategoryApps() {
        return categoryApps;
    }

    public void setCategoryApps(List<AppBean.AppInfo> categoryApps) {
        this.categoryApps = categoryApps;
    }

    public List<AppBean.AppInfo> getConfigApps() {
        return configApps;
    }

    public void setConfigApps(List<AppBean.AppInfo> configApps) {
        this.configApps = configApps;
    }
}
