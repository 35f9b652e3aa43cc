/*
 * Three void notifications: a package name selected, an ad click and data loaded.
 */
package com.lorretra.launcher.ads.listener;

/** Told by SearchAdManager about the search dialog's ads: loaded, or one of them clicked. */
public interface SearchCallback {
    void onAppSelected(String pkg);

    void onAdClicked();

    void onDataLoaded();
}
