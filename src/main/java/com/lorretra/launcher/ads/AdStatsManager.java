/*
 * Lazily created singleton; the synchronized getInstance gives concurrent first callers the same
 * object.
 */
package com.lorretra.launcher.ads;

/** Step of AdManager's refresh for the ad statistics of "cd5e" channels. */
public class AdStatsManager {
    private static AdStatsManager instance;

    public static synchronized AdStatsManager getInstance() {
        if (instance == null) {
            instance = new AdStatsManager();
        }
        return instance;
    }

    /** Called at every refresh of the ad config on "cd5e" channels. */
    public void report() {
    }
}
