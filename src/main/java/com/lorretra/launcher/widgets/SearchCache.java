package com.lorretra.launcher.widgets;

import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.XYHistoryBean;

import java.util.ArrayList;
import java.util.List;

/** What the search dialog keeps between openings: its history, newest first, and its last ads. */
public class SearchCache {
    public static List<XYHistoryBean> historyList = new ArrayList<>();
    public static List<AppBean.AppInfo> adCache = new ArrayList<>();
}
