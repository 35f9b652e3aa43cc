/*
 * Public native-assets ad on top of BaseAd: when a MediationCommand arrives, buildMediationAdapter
 * creates a NativeAssetsAdapter through a NativeAssetsAdFactory set up with this ad's prefetch
 * options and a listener bound to that command. The protected notify overrides turn ad events into
 * calls on the single NativeAssetsAdCallback, doing nothing while none is set. View registration
 * calls are passed to the current adapter and only logged, with the current adState, while there
 * is no adapter.
 */
package com.belbelix.sdk.nativeassets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.BaseAd;
import com.belbelix.sdk.base.BaseMediationAdapterListener;
import com.belbelix.sdk.base.MediationCommand;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;

import java.util.Collection;
import java.util.Collections;

public class NativeAssetsAdImpl extends BaseAd<NativeAssetsAdapter> implements NativeAssetsAd {

    private final NativeAssetsConfig config;

    /**
     * In the pool flow this holds the NativeAssetsAdWrapper, which installs itself here when
     * created.
     */
    private NativeAssetsAdCallback callback;

    NativeAssetsAdImpl(@NonNull Context context, @NonNull String adUnitId,
                       @NonNull NativeAssetsConfig config, @NonNull AdUnitStorage adUnitStorage) {
        // Ad type, size and the empty set are the same for every instance; only context, ad unit
        // id and storage vary.
        super(context, adUnitId, AdType.NATIVE, BannerSize.BANNER_SIZE_INTERSTITIAL,
                Collections.emptySet(), adUnitStorage);

        this.config = config;
    }

    @Nullable
    @Override
    public NativeAssetsAdCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(@Nullable NativeAssetsAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public NativeAssetsConfig getConfig() {
        return this.config;
    }

    @Override
    public void registerViewForImpression(View impressionView) {
        // With no adapter the view is not registered, so the caller has to register it again once
        // the ad is ready.
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerImpression(impressionView);
        } else {
            Logger.error(
                    "Can't registerViewForImpression(). "
                            + "Cause it's not ready. State is "
                            + adState
            );
        }
    }

    @Override
    public void registerViewsForClick(Collection<View> clickableViews) {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerClicks(clickableViews);
        } else {
            Logger.error(
                    "Can't registerViewsForClick(). "
                            + "Cause it's not ready. State is "
                            + adState
            );
        }
    }

    @Override
    public void registerAdChoiceViewForClick(View adChoiceView) {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).registerAdChoiceClick(adChoiceView);
        } else {
            Logger.error(
                    "Can't registerAdChoiceViewForClick(). "
                            + "Cause it's not ready. State is "
                            + adState
            );
        }
    }

    @Override
    public void unregisterViews() {
        if (adapter != null) {
            ((NativeAssetsAdapter) adapter).clearViews();

        } else {
            Logger.error(
                    "Can't unregisterViews(). "
                            + "Cause it's not ready. State is "
                            + adState
            );
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected MediationAdapter buildMediationAdapter(@NonNull MediationCommand mediationCommand)
            throws InvalidConfigurationException {
        return createAdapter(mediationCommand);
    }

    @SuppressWarnings("unchecked")
    protected NativeAssetsAdapter createAdapter(@NonNull MediationCommand mediationCommand) throws InvalidConfigurationException {
        // A new listener is created for each command, so adapter events are tied to the command
        // that built that adapter.
        final NativeAssetsMediationListener mediationListener = new NativeAssetsMediationListener(mediationCommand);
        final NativeAssetsAdFactory factory =
                new NativeAssetsAdFactory(context, adUnitId, config.options, adUnitStorage, mediationListener);
        // The factory carries config.options, so the prefetch flags of the NativeAssetsConfig
        // decide what the adapter loads.
        return (NativeAssetsAdapter) mediationCommand.buildMediationAdapter(factory);
    }

    @Override
    protected void notifyOnAdLoaded() {
        if (callback != null) {
            // A loaded event without an adapter or with null assets is reported to the callback as
            // onAdFailed with ERROR instead.
            final NativeAssets nativeAssets =
                    adapter != null ? ((NativeAssetsAdapter) adapter).getNativeAssets() : null;

            if (nativeAssets != null) {
                callback.onAdLoaded(this, nativeAssets);
            } else {
                Logger.error("Failed to load ");
                callback.onAdFailed(this, ResponseStatus.ERROR);
            }
        }
    }

    @Override
    protected void notifyOnAdFailed(@NonNull ResponseStatus errorCode) {
        if (callback != null) {
            callback.onAdFailed(this, errorCode);
        }
    }

    @Override
    protected void notifyOnAdOpened() {
        if (callback != null) {
            callback.onAdShown(this);
        }
    }

    @Override
    protected void notifyOnAdClicked() {
        if (callback != null) {
            callback.onAdClosed(this);
        }
    }

    @Override
    protected void notifyOnAdClosed() {
    }

    @Deprecated
    @Override
    public void reloadAd() {
        // Only logs; loading again goes through NativeAssetsAdPool.load, which reuses or replaces
        // the pooled wrapper.
        Logger.error("`reloadAd()` call is deprecated. Please use `NativeAssetsAdPool.load()` method instead");
    }

    /**
     * Adds no members; all adapter event handling comes from BaseMediationAdapterListener, bound
     * to this ad and the command.
     */
    final class NativeAssetsMediationListener extends BaseMediationAdapterListener<NativeAssetsAdapter, NativeAssetsAdImpl> implements NativeAssetsAdListener {

        private NativeAssetsMediationListener(MediationCommand mediationCommand) {
            super(NativeAssetsAdImpl.this, mediationCommand);
        }

    }
}
