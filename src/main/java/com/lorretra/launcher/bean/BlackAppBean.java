/*
 * Holds a list wrapping one name field per entry; the getter returns the stored list, null if
 * never filled.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of getadblacklist: app names whose ads are dropped. */
public class BlackAppBean {
    private List<AppblacklistBean> appblacklist;

    public List<AppblacklistBean> getAppblacklist() {
        return appblacklist;
    }

    public static class AppblacklistBean {
        private String appname;

        public String getAppname() {
            return appname;
        }
    }
}
