/*
 * Lazily created singleton. notifyUpdated passes control to TodayChoiceAdManager, which reloads
 * its ads from the current AdConfig.
 */
package com.lorretra.launcher.ads;

/** Step of AdManager's refresh that keeps the "lorretra" ad apps in step with their users. */
public class AppSyncManager {
    private static AppSyncManager instance;

    /**
     * synchronized so that two threads calling this at the same time do not build two instances.
     */
    public static synchronized AppSyncManager getInstance() {
        if (instance == null) {
            instance = new AppSyncManager();
        }
        return instance;
    }

    /** Called at every refresh of the ad config. */
    public void sync() {
    }

    /** Called once AdManager.adList has been rebuilt: the hotseat's ads load with the new config. */
    public void notifyUpdated() {
        TodayChoiceAdManager.getInstance().loadAdsFromConfig();
    }
}
