/*
 * Contract for a native ad. It holds a settable callback and a config, and it registers the app's
 * own views for impression, click and ad-choice tracking; unregisterViews releases those
 * registrations.
 */
package com.belbelix.sdk.nativeassets;

import android.view.View;

import com.belbelix.sdk.base.Ad;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;

import java.util.Collection;

/**
 * A native ad: its assets come to the callback, and the app shows them in its own views.
 */
public interface NativeAssetsAd extends Ad {

    NativeAssetsAdCallback getCallback();

    void setCallback(NativeAssetsAdCallback callback);

    NativeAssetsConfig getConfig();

    @Deprecated
    void reloadAd();

    /**
     * The view's first sufficient showing is reported as the impression.
     */
    void registerViewForImpression(View impressionView);

    void registerViewsForClick(Collection<View> clickableViews);

    /**
     * A click on the view opens the ad choice page.
     */
    void registerAdChoiceViewForClick(View adChoiceView);

    void unregisterViews();
}
