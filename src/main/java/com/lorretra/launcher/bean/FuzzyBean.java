/*
 * Holds a list of one-field entries; getInfos returns the stored list, null if never filled.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of fuzzysearch: suggested search words. */
public class FuzzyBean {
    private List<FuzzyInfo> infos;

    public List<FuzzyInfo> getInfos() {
        return infos;
    }

    public static class FuzzyInfo {
        private String name;

        public String getName() {
            return name;
        }
    }
}
