/*
 * Keeps static search state that lasts across dialog openings. The history list is filled once,
 * when the class first loads, from the saved prefs string. The ad list starts empty.
 */
package com.lorretra.launcher.widgets;

import android.content.Context;

import com.lorretra.launcher.LauncherApp;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.XYHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search dialog keeps between openings: its history, newest first, read back from the
 * prefs where SearchDialog keeps it ("xyw_history", joined with "&", an entry's "%" and "&" as
 * "%25" and "%26"), and its last ads.
 */
public class SearchCache {
    public static List<XYHistoryBean> historyList = loadHistory();
    public static List<AppBean.AppInfo> adCache = new ArrayList<>();

    private static List<XYHistoryBean> loadHistory() {
        List<XYHistoryBean> list = new ArrayList<>();
        String saved = LauncherApplication.getInstance().getSharedPreferences(LauncherApp.getPrefsName(),
                Context.MODE_PRIVATE).getString("xyw_history", "");
        // Splitting on the raw separator works because separators inside entries are stored
        // escaped. Empty pieces, such as those from an empty saved string or doubled separators,
        // are skipped.
        for (String input : saved.split("&")) {
            if (!input.isEmpty()) {
                XYHistoryBean bean = new XYHistoryBean();
                // The order of decoding matters. The entry "a%26" is stored as "a%2526", and
                // decoding %26 first leaves it intact before %25 gives "a%26". The reverse order
                // would yield "a&".
                bean.setHisInput(input.replace("%26", "&").replace("%25", "%"));
                list.add(bean);
            }
        }
        return list;
    }
}
