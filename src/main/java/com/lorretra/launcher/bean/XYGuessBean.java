/*
 * Reuses AppBean.AppInfo, so each suggestion is also an XYBaseBean row.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of getfuzzysearchapps: apps matching the typed text. */
public class XYGuessBean {
    private List<AppBean.AppInfo> apps;

    public List<AppBean.AppInfo> getApps() {
        return apps;
    }
}
