/*
 * Drives one native ad through mediation: loadAd hands the ad data and prefetch options to a
 * NativeAdResourceLoader, which answers through onAdDataLoaded or onError, and the outcome is
 * passed on to the NativeAssetsAdListener. Once loaded, impressions come in through the shared
 * ViewImpressionTrackerManager and clicks through this object acting as OnClickListener, each
 * becoming a listener call carrying the URL lists from Callbacks. The one-way destroyed flag, set
 * by invalidateAd, stops every later load result, impression and click from reaching the listener.
 * Resource-fetch latency is timed from loadAd to the first loader callback.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.AdapterStatus;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.mediation.Latent;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.mediation.ViewImpressionTracker;
import com.belbelix.sdk.mediation.ViewImpressionTrackerManager;
import com.belbelix.sdk.mediation.VisibilityChecker;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.AdChoice;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.belbelix.sdk.network.parsers.Callbacks;

import java.io.IOException;
import java.util.Collection;

class NativeAdMediationAdapter implements View.OnClickListener, Latent,
        ViewImpressionTracker.Listener, NativeAssetsAdapter, NativeAdResourceLoader.Listener {

    private final AdUnitStorage adUnitStorage;
    private final Callbacks callbacks;

    private final NativeAssetsAdListener mediationListener;
    private final ViewImpressionTrackerManager impressionTrackerManager;

    private final Latency.Builder latencyBuilder;

    private final Context context;

    private final NativeAdResourceLoader resourceLoader;

    /**
     * Replaced by the loaded version on success, so getNativeAssets returns pre-load data until
     * onAdDataLoaded succeeds.
     */
    private NativeAdData nativeAdData;

    private final NativeAdResourceLoaderOptions options;

    private final VisibilityChecker visibilityChecker;

    /**
     * Set only by invalidateAd and never reset, so an invalidated adapter cannot be loaded again.
     */
    private boolean destroyed;

    NativeAdMediationAdapter(@NonNull Context context,
                             @NonNull NativeAdData nativeAdData,
                             @NonNull Callbacks callbacks,
                             @NonNull AdUnitStorage adUnitStorage,
                             @NonNull NativeAdResourceLoaderOptions options,
                             @NonNull NativeAssetsAdListener mediationListener,
                             @NonNull ViewImpressionTrackerManager impressionTrackerManager) {

        // Supplies the default loader, latency builder and standalone visibility checker; the
        // other constructor lets them be injected.
        this(context, nativeAdData, callbacks, options, new NativeAdResourceLoader(context),
                new Latency.Builder(), new StandaloneVisibilityChecker(), adUnitStorage,
                mediationListener, impressionTrackerManager
        );
    }

    NativeAdMediationAdapter(@NonNull Context context,
                             @NonNull NativeAdData nativeAdData,
                             @NonNull Callbacks callbacks,
                             @NonNull NativeAdResourceLoaderOptions options,
                             @NonNull NativeAdResourceLoader resourceLoader,
                             @NonNull Latency.Builder latency,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull AdUnitStorage adUnitStorage,
                             @NonNull NativeAssetsAdListener mediationListener,
                             @NonNull ViewImpressionTrackerManager impressionTrackerManager) {

        this.context = context;
        this.nativeAdData = nativeAdData;
        this.options = options;
        this.resourceLoader = resourceLoader;
        this.latencyBuilder = latency;
        this.visibilityChecker = visibilityChecker;
        this.adUnitStorage = adUnitStorage;
        this.callbacks = callbacks;
        this.mediationListener = mediationListener;
        this.impressionTrackerManager = impressionTrackerManager;
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityDestroyed() {
        // An Activity teardown fully invalidates the ad, which also clears tracked views and the
        // loader.
        invalidateAd();
    }

    @Override
    public void loadAd() {
        if (!destroyed) {
            mediationListener.onStartLoad();
            latencyBuilder.startCdnMeasure();
            // The loader gets a freshly built AdData from the stored one, and this object as the
            // listener for the result.
            resourceLoader.load(new NativeAdData.AdData.Builder(nativeAdData.adData).build(),
                    options, this);
        }
    }

    @Override
    public void interruptLoadAd() {
        if (!destroyed) {
            // Invalidating first sets destroyed, so a loader callback that arrives after this
            // failure report is ignored.
            invalidateAd();
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void invalidateAd() {
        // The flag is set before clearing so that any callback fired during clearing is already
        // ignored.
        destroyed = true;
        clearViews();
        resourceLoader.clear();
    }

    @Override
    public void onAdDataLoaded(@Nullable NativeAdData.AdData adData) {
        if (!destroyed) {
            latencyBuilder.stopCdnMeasure();
            // A null result from the builder, for example when the loader returned null data, is
            // treated as a load failure.
            final NativeAdData newNativeAdData =
                    nativeAdData.newBuilder().setAdData(adData).build();
            if (newNativeAdData == null) {
                Logger.error("[Belbelix] fail to load resources");
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            } else {
                // Only a successfully built NativeAdData replaces the old one, so getNativeAssets
                // never returns null from a failed load.
                nativeAdData = newNativeAdData;
                mediationListener.onBannerLoaded();
            }
        }
    }

    @Override
    public void onError(@NonNull IOException e) {
        if (!destroyed) {
            // The CDN measurement is stopped on the error path too, so getLatency covers failed
            // fetches as well.
            latencyBuilder.stopCdnMeasure();
            Logger.error("[Belbelix] fail to load resources");
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void registerImpression(View impressionView) {
        // The tracker calls back recordImpression on this object once the view meets the ad unit's
        // impression options.
        impressionTrackerManager.add(impressionView, this,
                adUnitStorage.getImpressionOptions(), visibilityChecker);
    }

    @Override
    public void registerClicks(Collection<View> clickableViews) {
        for (View clickableView : clickableViews) {
            // Each view gets this adapter as its only OnClickListener, replacing any listener set
            // before.
            clickableView.setOnClickListener(this);
        }
    }

    @Override
    public void registerAdChoiceClick(View adChoiceView) {
        final AdChoice adChoice = nativeAdData.getAdChoice();
        // Without an AdChoice in the data the view gets no click listener at all.
        if (adChoice != null) {
            adChoiceView.setOnClickListener(new OpenUrlClickListener(adChoice.getClickUrl()));
        }
    }

    @Override
    public void clearViews() {
        impressionTrackerManager.clear();
    }

    public void showImpression() {
        if (!destroyed) {
            // Impression URLs come from Callbacks; after invalidation the impression is dropped.
            mediationListener.onBannerShow(callbacks.impressionUrls);
        }
    }

    public void handleClick() {
        if (!destroyed) {
            mediationListener.onBannerClicked(callbacks.clickUrls, callbacks.impressionUrls);
            // The listener is notified before the destination URL is opened.
            nativeAdData.openDestinationUrl(context);
        }
    }

    @Nullable
    @Override
    public NativeAssets getNativeAssets() {
        return nativeAdData;
    }

    @Override
    public void recordImpression(View view) {
        showImpression();
    }

    @Override
    public void onClick(View view) {
        handleClick();
    }

    @Nullable
    @Override
    public Latency getLatency() {
        // A new Latency is built from the builder on each call, reflecting whatever measures have
        // been started or stopped so far.
        return latencyBuilder.build();
    }

}
