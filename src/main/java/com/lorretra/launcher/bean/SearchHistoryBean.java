/*
 * Serializable record pairing a search string with one AppBean.AppInfo entry, read and written
 * only through plain getters and setters.
 */
package com.lorretra.launcher.bean;

import java.io.Serializable;

public class SearchHistoryBean implements Serializable {
    private String	          fuzzyString;
    /**
     * Java serialization of this bean fails unless the referenced AppInfo is itself serializable
     * or null.
     */
    private AppBean.AppInfo content;

    public String getFuzzyString() {
        return fuzzyString;
    }

    public void setFuzzyString(String fuzzyString) {
        this.fuzzyString = fuzzyString;
    }

    public AppBean.AppInfo getContent() {
        return content;
    }

    public void setContent(AppBean.AppInfo content) {
        this.content = content;
    }
}
