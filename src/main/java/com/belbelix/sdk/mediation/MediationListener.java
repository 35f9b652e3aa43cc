/*
 * Defines the adapter events: load start, failure, load, show, click and close. The show and click
 * overloads also carry impression and click URL lists.
 */
package com.belbelix.sdk.mediation;

import java.util.List;

/**
 * Events of a mediation adapter.
 */
public interface MediationListener {

    void onStartLoad();

    void onFailedToLoad(AdapterStatus adapterStatus);

    void onBannerLoaded();

    void onBannerShow();

    void onBannerShow(List<String> impressionUrls);

    void onBannerClicked();

    void onBannerClicked(List<String> clickUrls, List<String> impressionUrls);

    void onBannerClose();
}
