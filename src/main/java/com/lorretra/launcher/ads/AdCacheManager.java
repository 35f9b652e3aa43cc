/*
 * Lazily created singleton whose refresh asks SpeedUpAdManager for new ads and SearchAdManager to
 * reload its config, in that order.
 */
package com.lorretra.launcher.ads;

/**
 * Step of AdManager's refresh for the cached ads: the floating ball's speed-up ads and the search
 * dialog's ads (SearchAdManager) are loaded again.
 */
public class AdCacheManager {
    private static AdCacheManager instance;

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /** Called at every refresh of the ad config. */
    public void refresh() {
        SpeedUpAdManager.getInstance().requestAds();
        // loadAdConfig does nothing outside "cd5e" channels, so on other channels only the
        // speed-up ads reload.
        SearchAdManager.getInstance().loadAdConfig();
    }
}
