/*
 * Holds a list wrapping one name field per entry; the getter returns the stored list, null if
 * never filled.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of getadwhitelist: app names whose ads are shown first. */
public class WhiteAppBean {
    private List<AppwhitelistBean> appwhitelist;

    public List<AppwhitelistBean> getAppwhitelist() {
        return appwhitelist;
    }

    public static class AppwhitelistBean {
        private String appname;

        public String getAppname() {
            return appname;
        }
    }
}
