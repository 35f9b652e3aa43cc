package com.lorretra.launcher.bean;

import java.io.Serializable;

/** Common type of the search panel's rows: an app (AppBean.AppInfo) or a history entry (XYHistoryBean). */
public class XYBaseBean implements Serializable {
}
