/*
 * Three void notifications: data loaded, a click, and a click with a name.
 */
package com.lorretra.launcher.ads.listeners;

/** Told by TodayChoiceAdManager when its ads are loaded and when an ad was clicked. */
public interface AdDataListener {
    void onDataLoaded();

    void onAdClicked();

    void onAdClickedByName(String name);
}
