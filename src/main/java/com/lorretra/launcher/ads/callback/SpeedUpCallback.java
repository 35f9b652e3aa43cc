/*
 * Three void notifications, a result string, an ad click and data loaded, with nothing returned.
 */
package com.lorretra.launcher.ads.callback;

/** Told by SpeedUpAdManager when its merged ads (AdConfig.speedUpAds) change and when an SDK ad is clicked. */
public interface SpeedUpCallback {
    void onAdResult(String resultValue);

    void onAdClicked();

    void onDataLoaded();
}
