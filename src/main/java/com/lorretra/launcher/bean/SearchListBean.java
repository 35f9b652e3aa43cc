/*
 * Holds a list of one-field entries; getInfos returns the stored list, null if never filled, so a
 * reader must check it before taking the first name.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of getsearchfloating: the first name is the search hint. */
public class SearchListBean {
    private List<SearchListInfo> infos;

    public List<SearchListInfo> getInfos() {
        return infos;
    }

    public static class SearchListInfo {
        private String name;

        public String getName() {
            return name;
        }
    }
}
